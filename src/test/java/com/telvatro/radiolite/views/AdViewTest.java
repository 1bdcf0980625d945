/*
 * Checks the app's AdView banner container against the ads SDK stub. There every load fails with
 * no fill through a task posted to the main looper, so each runOneTask delivers one failure.
 * Banners follow the showBannerAds setting and are hidden for a rewarded user.
 */
package com.telvatro.radiolite.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;
import com.telvatro.radiolite.TestState;
import com.telvatro.radiolite.managers.PreferenceHelper;
import com.telvatro.radiolite.managers.SettingsManager;
import com.telvatro.radiolite.models.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private Context mContext;

    @Before
    public void setUp() {
        TestState.reset();
        mContext = RuntimeEnvironment.getApplication();
    }

    private void showBannerAds(boolean show) {
        // adCount stays at 5; only showBannerAds changes between calls.
        SettingsManager.getInstance().initialize(
                new Gson().fromJson("{\"adCount\":5,\"showBannerAds\":" + show + "}", Settings.class));
    }

    private static AdSize bannerSize(AdView view) {
        // The SDK banner is the container's first and only child.
        return ((com.google.android.gms.ads.AdView) view.getChildAt(0)).getAdSize();
    }

    @Test
    public void noFillTriesAdaptiveSizeThenStandardSizeThenHides() {
        showBannerAds(true);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        AdView view = new AdView(mContext);

        // The first request uses an adaptive size as wide as the screen in dp; for example, 480 px
        // at density 1.5 gives 320.
        assertEquals((int) (metrics.widthPixels / metrics.density), bannerSize(view).getWidth());
        assertEquals(View.VISIBLE, view.getVisibility());
        // After the first no fill, the view stays visible with a fallback size.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The default test screen is narrower than a full banner.
        assertEquals(AdSize.FULL_WIDTH, bannerSize(view).getWidth());
        assertEquals(1, view.getChildCount());
        // After the second no fill, the container hides and drops the banner.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void rewardedUserOrBannersOffHideAtOnce() {
        showBannerAds(false);
        assertEquals(View.GONE, new AdView(mContext).getVisibility());

        showBannerAds(true);
        // A rewarded user gets no banner even with banners on, and no child is added.
        PreferenceHelper.setBoolean(mContext, PreferenceHelper.KEY_REWARDED_AD, true);
        AdView view = new AdView(mContext);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(0, view.getChildCount());
    }
}

package com.telvatro.radiolite.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.telvatro.radiolite.managers.AdMobManager;
import com.telvatro.radiolite.managers.SettingsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * The players' ad box: a 300x250 banner that takes the place of the main image once it loads.
 * Rewarded users and users with banner ads turned off get an empty, hidden box.
 */
public class AdPlayerView extends LinearLayout {

    public interface Listener {
        void onAdLoaded();
    }

    public AdPlayerView(Context context, final Listener listener) {
        super(context);
        if (AdMobManager.getInstance().isRewardedUser(context) ||
                !SettingsManager.getInstance().getSettings().isShowBannerAds()) {
            setVisibility(GONE);
            return;
        }
        AdView adView = new AdView(context);
        adView.setAdSize(new AdSize(300, 250));
        adView.setAdUnitId(AdMobManager.getInstance().getAdsKey().getBanner());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                setVisibility(GONE);
            }
        });
        addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}

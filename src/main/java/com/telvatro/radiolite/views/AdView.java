/*
 * Hosts an AdMob banner, or hides itself when the user has ad-free use from a reward or settings
 * turn banner ads off. Loading is a chain of attempts: setUpViews asks getAdSize for a size, then
 * builds and loads a banner, and the inner listener calls setUpViews again when a load fails. The
 * shared count field picks the size for each attempt and ends the chain: adaptive size first,
 * standard size second, then the view is hidden. After any ad has loaded, isAdShown makes later
 * load failures be ignored.
 */
package com.telvatro.radiolite.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.managers.AdMobManager;
import com.telvatro.radiolite.managers.SettingsManager;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

public class AdView extends LinearLayout {
    /**
     * Guards onFinishInflate so setup runs at most once, whether it is reached through XML
     * inflation or the one-argument constructor.
     */
    private boolean mAlreadyInflated;
    private boolean isAdShown;
    /**
     * Number of getAdSize calls so far; it is also logged with load errors to show which attempt
     * failed.
     */
    private int count = 0;

    public AdView(Context context) {

        super(context);
        // A view created in code is not inflated from XML, so the framework never calls
        // onFinishInflate for it; calling it here runs the same setup.
        onFinishInflate();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {

        if (!mAlreadyInflated) {
            mAlreadyInflated = true;
            inflate(getContext(), R.layout.view_ad, this);
            //if user has been rewarded with ad-free use or if banner ads are turned off
            if (AdMobManager.getInstance().isRewardedUser(getContext()) ||
                    !SettingsManager.getInstance().getSettings().isShowBannerAds()) {
                setVisibility(GONE);
            } else {
                setUpViews();
            }
        }
        super.onFinishInflate();
    }

    private void setUpViews() {

        // Clears all children, including the view_ad layout just inflated and any failed banner
        // from an earlier attempt, before adding the new banner.
        removeAllViews();

        AdSize adSize = getAdSize();

        // Null means both sizes have been tried, so the view hides instead of retrying again.
        if (adSize == null) {
            setVisibility(GONE);
            return;
        }

        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(getContext());
        adView.setAdSize(adSize);
        adView.setAdUnitId(AdMobManager.getInstance().getAdsKey().getBanner());

        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener(adView));
        adView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(adView);
    }

    //First attempt uses the anchored adaptive size for the current orientation.
    //On a failed load, try once more with a standard banner size,
    //otherwise hide the ad completely.
    private AdSize getAdSize() {
        // Trace: the first setUpViews makes count 1 and gets the adaptive size, one failure makes
        // it 2 and gets the standard size, and a second failure makes it 3 and returns null.
        count++;
        if(count == 1) {
            return getAdSmartSize();
        }else if(count == 2){
            return getAdSizeStandard();
        }
        return null;
    }

    private AdSize getAdSmartSize()
    {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The adaptive call takes width in dp: 1080 px at density 2.625 gives 411 dp.
        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);

        // Anchored adaptive banner size for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    private AdSize getAdSizeStandard() {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int adWidthPixels = displayMetrics.widthPixels;
        // Height in dp, used only for the full-width banner on screens narrower than a full
        // banner.
        int adHeightDp = 56;
        float density = displayMetrics.density;
        float adWidthDp = adWidthPixels / density;

        // FULL_BANNER is 468 dp wide: a 411 dp screen is narrower and gets a full-width banner 56
        // dp high, while a 600 dp screen gets the 468 by 60 full banner.
        if (adWidthDp < AdSize.FULL_BANNER.getWidth()) {
            return new AdSize(AdSize.FULL_WIDTH, adHeightDp);
        } else {
            return AdSize.FULL_BANNER;
        }
    }

    private class AdListener extends com.google.android.gms.ads.AdListener {
        private final com.google.android.gms.ads.AdView mAdView;

        public AdListener(com.google.android.gms.ads.AdView adView) {
            this.mAdView = adView;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            //Ignore the failure if an ad has already been shown earlier.
            if (isAdShown) {
                return;
            }
            // Logs which attempt failed and destroys the failed banner; setUpViews then advances
            // count to the next size or hides the view.
            AnalyticsLogger.logEventAdsLoadError(getContext(), count);
            mAdView.destroy();
            setUpViews();
        }

        @Override
        public void onAdLoaded() {
            //Remember that an ad was shown so later load failures are ignored.
            isAdShown = true;
        }
    }
}

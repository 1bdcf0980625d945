package com.telvatro.radiolite.managers;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one interstitial ad loaded for the players; a shown ad is replaced by a new load once it
 * is closed.
 */
public class FullScreenAdManager {
    private final InterstitialAd mInterstitialAd;

    public FullScreenAdManager(Activity activity) {
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(AdMobManager.getInstance().getAdsKey().getInterstitial());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }
        });
        loadAd();
    }

    private void loadAd() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial when one is loaded; does nothing otherwise.
     */
    public void showAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}

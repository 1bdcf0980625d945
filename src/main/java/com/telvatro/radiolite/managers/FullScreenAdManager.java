package com.telvatro.radiolite.managers;

import android.app.Activity;

/**
 * Keeps one interstitial ad loaded for the players (skeleton).
 */
public class FullScreenAdManager {

    public FullScreenAdManager(Activity activity) {
    }

    public void showAd() {
    }
}

package com.telvatro.radiolite.models;

/**
 * The ad unit keys read from the adMob node.
 */
public class AdsKey {
    private String banner;
    private String interstitial;

    public AdsKey() {
    }

    public String getBanner() {
        return banner;
    }

    public String getInterstitial() {
        return interstitial;
    }
}

package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's LoadAdError: why an ad did not load. With no ad server
 * here it is always "no fill".
 */
public class LoadAdError {
    LoadAdError() {
    }
}

package com.telvatro.radiolite.models;

/**
 * The remote configuration: ad frequency, banner switch and the versions of the remote lists.
 */
public class Settings {
    private int adCount;
    private boolean showBannerAds;
    private long radioVersion;
    private long podcastVersion;
    private long adMobVersion;

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public boolean isShowBannerAds() {
        return showBannerAds;
    }

    public long getRadioVersion() {
        return radioVersion;
    }

    public long getPodcastVersion() {
        return podcastVersion;
    }

    public long getAdMobVersion() {
        return adMobVersion;
    }
}

/*
 * An episode as the player and the podcast lists see it, filled by reflection-based mapping
 * through the no-argument constructor. Equality and hashing use the code alone, so list and set
 * operations find an episode by its code whatever its other fields hold.
 */
package com.telvatro.radiolite.models;

/**
 * One episode of a podcast; two episodes are the same when their codes are.
 */
public class Podcast implements Playable {
    private String code;
    private String name;
    private String imageURL;
    private String streamURL;
    private String description;
    private String podcastHeadCode;
    /**
     * When true, RadioPlayer streams the episode without CacheDataSourceFactory, unless a
     * downloaded file exists.
     */
    private boolean disableCache;
    private boolean downloadNotSupport;
    /**
     * Kept in seconds, while RadioPlayer.play and seekTo take milliseconds, so 90 here is 90000
     * there.
     */
    private int resumePositionInSec;

    public Podcast() {
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @Override
    public String getStreamURL() {
        return streamURL;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getPodcastHeadCode() {
        return podcastHeadCode;
    }

    public void setPodcastHeadCode(String podcastHeadCode) {
        this.podcastHeadCode = podcastHeadCode;
    }

    public boolean getDisableCache() {
        return disableCache;
    }

    public void setDisableCache(boolean disableCache) {
        this.disableCache = disableCache;
    }

    public boolean getDownloadNotSupport() {
        return downloadNotSupport;
    }

    public void setDownloadNotSupport(boolean downloadNotSupport) {
        this.downloadNotSupport = downloadNotSupport;
    }

    public int getResumePositionInSec() {
        return resumePositionInSec;
    }

    public void setResumePositionInSec(int resumePositionInSec) {
        this.resumePositionInSec = resumePositionInSec;
    }

    @Override
    public boolean equals(Object o) {
        // Only the code is compared, so two copies of one episode with different resume positions
        // or names are equal.
        return o instanceof Podcast && code != null && code.equals(((Podcast) o).code);
    }

    @Override
    public int hashCode() {
        // Hashes the code just as equals compares it, so equal episodes land in the same hash
        // bucket.
        return code == null ? 0 : code.hashCode();
    }
}

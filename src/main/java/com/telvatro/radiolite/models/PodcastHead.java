/*
 * A show entry that adds long text, category type, language, content version and cache and
 * download flags to the code, name and image of Selectable.
 */
package com.telvatro.radiolite.models;

/**
 * A podcast show; its episodes are kept under podcastContent/<code>.
 */
public class PodcastHead extends Selectable {
    private String descriptionLong;
    private String type;
    private String language;
    /**
     * An int, like the Integer values of PodcastsDTO's version map.
     */
    private int contentVersion;
    private boolean disableCache;
    private boolean downloadNotSupport;

    public PodcastHead() {
    }

    public String getDescriptionLong() {
        return descriptionLong;
    }

    public String getType() {
        return type;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getContentVersion() {
        return contentVersion;
    }

    public boolean getDisableCache() {
        return disableCache;
    }

    public boolean getDownloadNotSupport() {
        return downloadNotSupport;
    }
}

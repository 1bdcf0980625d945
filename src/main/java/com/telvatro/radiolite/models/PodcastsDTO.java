/*
 * Caches episode lists in preferences together with the content version each was loaded for.
 */
package com.telvatro.radiolite.models;

import java.util.List;
import java.util.Map;

/**
 * Episode lists kept in preferences, each with the content version it was loaded for.
 */
public class PodcastsDTO {
    private Map<String, List<Podcast>> podcastMap;
    /**
     * Holds the version that each entry of podcastMap was loaded for.
     */
    private Map<String, Integer> podcastHeadVersionMap;

    public Map<String, List<Podcast>> getPodcastMap() {
        return podcastMap;
    }

    public void setPodcastMap(Map<String, List<Podcast>> podcastMap) {
        this.podcastMap = podcastMap;
    }

    public Map<String, Integer> getPodcastHeadVersionMap() {
        return podcastHeadVersionMap;
    }

    public void setPodcastHeadVersionMap(Map<String, Integer> podcastHeadVersionMap) {
        this.podcastHeadVersionMap = podcastHeadVersionMap;
    }
}

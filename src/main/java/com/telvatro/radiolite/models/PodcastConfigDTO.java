/*
 * A plain Gson-serialisable holder for the podcast catalogue: show heads grouped by language, the
 * categories, the further languages and a list of recently added entries. PodcastManager writes it
 * to preferences and reads it back.
 */
package com.telvatro.radiolite.models;

import java.util.List;
import java.util.Map;

/**
 * The podcasts node as PodcastManager keeps it in preferences.
 */
public class PodcastConfigDTO {
    /**
     * Each key is a language, and its value holds that language's show heads.
     */
    private Map<String, List<PodcastHead>> podcastsByLanguage;
    private List<Category> categories;
    private List<Language> otherLanguages;
    /**
     * Recently added entries are held as plain strings, not as heads.
     */
    private List<String> recentAddedPodcasts;

    public Map<String, List<PodcastHead>> getPodcastsByLanguage() {
        return podcastsByLanguage;
    }

    public void setPodcastsByLanguage(Map<String, List<PodcastHead>> podcastsByLanguage) {
        this.podcastsByLanguage = podcastsByLanguage;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Language> getOtherLanguages() {
        return otherLanguages;
    }

    public void setOtherLanguages(List<Language> otherLanguages) {
        this.otherLanguages = otherLanguages;
    }

    public List<String> getRecentAddedPodcasts() {
        return recentAddedPodcasts;
    }

    public void setRecentAddedPodcasts(List<String> recentAddedPodcasts) {
        this.recentAddedPodcasts = recentAddedPodcasts;
    }
}

/*
 * Holds fixed node names and path pieces for addressing data in a Firebase database, shared as
 * constants so every reader uses the same keys.
 */
package com.telvatro.radiolite.util;

public class FirebaseUtil {

    public static final String DB_NODE_RADIOS = "radios";
    public static final String DB_NODE_PODCASTS = "podcasts";
    public static final String DB_NODE_PODCASTS_NEWLY_ADDED = "recentAddedPodcasts";
    public static final String DB_NODE_CONFIGURATION = "configuration";
    public static final String DB_NODE_AD_MOB = "adMob";
    public static final String DB_NODE_OTHER_LANGUAGES = "otherLanguages";
    public static final String DB_NODE_DISP_CATEGORIES = "displayCategories";
    /**
     * Ends in a slash, unlike the bare node names above, so it serves as a path prefix.
     */
    public static final String DB_NODE_NEWS_CONTENT = "news/";
    public static final String DB_NODE_PODCAST_CONTENT = "podcastContent/";
    public static final String NAME_NEWS_VIDEO = "liveTvs";
}

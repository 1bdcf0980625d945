package com.telvatro.radiolite.models;

/**
 * A podcast language: its key in the podcasts node, the name shown to the user and an image.
 */
public class Language {
    private String name;
    private String displayName;
    private String imageURL;

    public Language() {
    }

    public Language(String name, String displayName, String imageURL) {
        this.name = name;
        this.displayName = displayName;
        this.imageURL = imageURL;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }
}

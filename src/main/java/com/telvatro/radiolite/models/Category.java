package com.telvatro.radiolite.models;

/**
 * A podcast category; its name matches a PodcastHead's type.
 */
public class Category {
    private String name;

    public Category() {
    }

    public String getName() {
        return name;
    }
}

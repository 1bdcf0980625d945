package com.telvatro.radiolite.notification;

/**
 * A recommendation posted by RadioServiceUtil.createNotification: the app id it links to, a title
 * and a text.
 */
public class Notification {
    private String link;
    private String title;
    private String description;

    public Notification() {
    }

    public Notification(String link, String title, String description) {
        this.link = link;
        this.title = title;
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}

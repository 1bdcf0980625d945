/*
 * Wraps one file so the player can treat it as a Playable. The name is the file name, the stream
 * URL is its file URI, and the description is the tags joined by ", ", so tags [rock, live] give
 * "rock, live".
 */
package com.telvatro.radiolite.models;

import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * A recorded stream on local storage.
 */
public class RadioRecord implements Playable {
    /**
     * StationManager persists only this file's path, so the image URL and tags are not restored
     * with a saved selection.
     */
    private final File localFile;
    private String imageURL;
    private List<String> tag;

    public RadioRecord(File localFile) {
        this.localFile = localFile;
    }

    public File getLocalFile() {
        return localFile;
    }

    @Override
    public String getName() {
        return localFile.getName();
    }

    @Override
    public String getStreamURL() {
        return Uri.fromFile(localFile).toString();
    }

    @Override
    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @Override
    public String getDescription() {
        // With no tags set, the description is null rather than an empty string.
        return tag == null ? null : String.join(", ", tag);
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }
}

package com.telvatro.radiolite.models;

/**
 * Anything the player can play: a station, a podcast episode or a recording.
 */
public interface Playable {
    String getName();

    String getStreamURL();

    String getImageURL();

    String getDescription();
}

/*
 * A radio station: a Selectable with a stream URL, a description and a cast flag, matched by code
 * in RadioManager.
 */
package com.telvatro.radiolite.models;

public class Station extends Selectable implements Playable {
    private String streamURL;
    private String description;
    private boolean castNotSupport;

    public Station() {
    }

    @Override
    public String getStreamURL() {
        return streamURL;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public boolean getCastNotSupport() {
        return castNotSupport;
    }
}

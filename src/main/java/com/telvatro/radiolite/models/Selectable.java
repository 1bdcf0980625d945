package com.telvatro.radiolite.models;

import java.io.Serializable;

/**
 * An item of a list that can be picked: a station or a podcast head.
 */
public class Selectable implements Serializable {
    protected String code;
    protected String name;
    protected String imageURL;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }
}

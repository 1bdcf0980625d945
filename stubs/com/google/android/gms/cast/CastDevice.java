package com.google.android.gms.cast;

/**
 * Stand-in for Google Play services' CastDevice: only its name.
 */
public class CastDevice {
    private final String mFriendlyName;

    public CastDevice(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }
}

package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework's cast state constants (same values as Google Play services).
 */
public final class CastState {
    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTED = 4;

    private CastState() {
    }
}

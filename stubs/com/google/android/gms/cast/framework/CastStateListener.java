package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework's cast state listener.
 */
public interface CastStateListener {
    void onCastStateChanged(int newState);
}

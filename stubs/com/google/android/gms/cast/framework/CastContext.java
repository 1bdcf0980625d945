package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast framework's CastContext (Google Play services): no device is found here
 * until one is made available from outside with setDeviceAvailable (cast state NOT_CONNECTED), and
 * a session is started from outside on the SessionManager, as picking a device would (CONNECTED).
 */
public class CastContext {
    private static CastContext sInstance;

    private final List<CastStateListener> mListeners = new ArrayList<>();
    private final SessionManager mSessionManager = new SessionManager(this);
    private boolean mDeviceAvailable;

    public static CastContext getSharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CastContext();
        }
        return sInstance;
    }

    public void addCastStateListener(CastStateListener listener) {
        mListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        mListeners.remove(listener);
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public int getCastState() {
        if (mSessionManager.getCurrentCastSession() != null) {
            return CastState.CONNECTED;
        }
        return mDeviceAvailable ? CastState.NOT_CONNECTED : CastState.NO_DEVICES_AVAILABLE;
    }

    /** A cast device is found (true) or lost again (false), as the route scan would; listeners hear the change. */
    public void setDeviceAvailable(boolean available) {
        if (mDeviceAvailable != available) {
            mDeviceAvailable = available;
            notifyCastState();
        }
    }

    void notifyCastState() {
        for (CastStateListener listener : new ArrayList<>(mListeners)) {
            listener.onCastStateChanged(getCastState());
        }
    }
}

package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast framework's CastContext (Google Play services): no device is ever found
 * here, so the cast state stays NO_DEVICES_AVAILABLE until a session is started from outside on
 * the SessionManager, as picking a device would.
 */
public class CastContext {
    private static CastContext sInstance;

    private final List<CastStateListener> mListeners = new ArrayList<>();
    private final SessionManager mSessionManager = new SessionManager(this);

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
        return mSessionManager.getCurrentCastSession() != null
                ? CastState.CONNECTED : CastState.NO_DEVICES_AVAILABLE;
    }

    void notifyCastState() {
        for (CastStateListener listener : new ArrayList<>(mListeners)) {
            listener.onCastStateChanged(getCastState());
        }
    }
}

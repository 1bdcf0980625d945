package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast framework's SessionManager. There is no device here: startSession(name)
 * does from outside what picking a device in the route dialog would, and endCurrentSession ends it.
 */
public class SessionManager {
    private final CastContext mCastContext;
    private final List<SessionManagerListener<CastSession>> mListeners = new ArrayList<>();
    private CastSession mSession;

    SessionManager(CastContext castContext) {
        mCastContext = castContext;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        mListeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        mListeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return mSession;
    }

    /** Connects to the named device; listeners hear onSessionStarted. */
    public void startSession(String deviceName) {
        mSession = new CastSession(deviceName);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionStarted(mSession, deviceName);
        }
        mCastContext.notifyCastState();
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = mSession;
        if (session == null) {
            return;
        }
        mSession = null;
        if (stopCasting) {
            session.getRemoteMediaClient().stop();
        }
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionEnded(session, 0);
        }
        mCastContext.notifyCastState();
    }
}

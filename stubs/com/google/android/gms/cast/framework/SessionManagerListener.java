package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework's session listener: only the start and end of a session.
 */
public interface SessionManagerListener<T> {
    void onSessionStarted(T session, String sessionId);

    void onSessionEnded(T session, int error);
}

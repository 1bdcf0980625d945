package com.telvatro.radiolite.managers;

/**
 * Result of a load from the database: loaded, node empty or missing, or the read was refused.
 */
public interface FirebaseLoaderListener {
    void onSuccess();

    void onUnAvailable();

    void onUnauthorized();
}

package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics, which needs the maker's Firebase project to start. It keeps
 * the custom keys and logs recorded exceptions instead of reporting them to a crash server.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final java.util.Map<String, String> mCustomKeys = new java.util.HashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        mCustomKeys.put(key, value);
    }

    public void recordException(Throwable throwable) {
        Log.e("Crashlytics", "recorded with keys " + mCustomKeys, throwable);
    }
}

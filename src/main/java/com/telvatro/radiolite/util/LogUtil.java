/*
 * Thin logcat wrappers: debug lines are written only in debug builds, error lines always, and a
 * null message is logged as the text null.
 */
package com.telvatro.radiolite.util;

import android.util.Log;

import com.telvatro.radiolite.BuildConfig;

public class LogUtil {

    public static void d(String tag, String message) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}

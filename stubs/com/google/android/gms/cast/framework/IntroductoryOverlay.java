/*
 * Unlike the Cast framework, which draws a coach mark highlighting the given menu item, this stub
 * only toasts the title and ignores the menu item and overlay color.
 */
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * Stand-in for the Cast framework's IntroductoryOverlay (the coach mark over the cast button): it
 * shows its title as a toast; set to single time, only once per install.
 */
public class IntroductoryOverlay {
    private static final String KEY_SHOWN = "googlecast-introOverlayShown";

    private final Activity mActivity;
    private final int mTitleRes;
    private final boolean mSingleTime;

    private IntroductoryOverlay(Builder builder) {
        mActivity = builder.mActivity;
        mTitleRes = builder.mTitleRes;
        mSingleTime = builder.mSingleTime;
    }

    public void show() {
        if (mSingleTime && PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(KEY_SHOWN, false)) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean(KEY_SHOWN, true).apply();
        Toast.makeText(mActivity, mTitleRes, Toast.LENGTH_LONG).show();
    }

    public static class Builder {
        private final Activity mActivity;
        private int mTitleRes;
        private boolean mSingleTime;

        public Builder(Activity activity, MenuItem menuItem) {
            mActivity = activity;
        }

        public Builder setTitleText(int titleRes) {
            mTitleRes = titleRes;
            return this;
        }

        public Builder setOverlayColor(int colorRes) {
            return this;
        }

        public Builder setSingleTime() {
            mSingleTime = true;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(this);
        }
    }
}

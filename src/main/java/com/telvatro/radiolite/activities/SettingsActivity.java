package com.telvatro.radiolite.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.util.AnalyticsLogger;

/**
 * The settings: auto-start on launch (read by the start) and pause instead of ducking (read by
 * the player).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_fl_container, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            findPreference(getString(R.string.key_auto_start)).setOnPreferenceChangeListener((p, v) -> {
                AnalyticsLogger.logEvent(getContext(), AnalyticsLogger.SETTINGS_AUTO_START);
                return true;
            });
            findPreference(getString(R.string.ket_pause_instead_of_ducking)).setOnPreferenceChangeListener((p, v) -> {
                AnalyticsLogger.logEvent(getContext(), AnalyticsLogger.SETTINGS_PAUSE_DUCKING);
                return true;
            });
        }
    }
}

package com.telvatro.radiolite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.managers.AdMobManager;
import com.telvatro.radiolite.managers.FirebaseLoaderListener;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.PreferenceHelper;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.SettingsManager;
import com.telvatro.radiolite.models.Settings;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.FirebaseUtil;

/**
 * The start: reads the configuration, then loads the stations, the podcasts and the ad keys one
 * after another and opens the home screen. A failed load shows a retry.
 */
public class SplashScreenActivity extends AppCompatActivity implements FirebaseLoaderListener {

    private View mProgressView;
    private View mRetryView;
    private int mLoadStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mProgressView = findViewById(R.id.splash_pb);
        mRetryView = findViewById(R.id.splash_ll_retry);
        findViewById(R.id.splash_btn_retry).setOnClickListener(v -> {
            AnalyticsLogger.logEvent(this, AnalyticsLogger.SPLASH_RETRY);
            loadConfiguration();
        });
        PreferenceHelper.setAppOpenCount(this);
        loadConfiguration();
    }

    private void loadConfiguration() {
        mProgressView.setVisibility(View.VISIBLE);
        mRetryView.setVisibility(View.GONE);
        mLoadStep = 0;
        FirebaseDatabase.getInstance().getReference(FirebaseUtil.DB_NODE_CONFIGURATION)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        SettingsManager.getInstance().initialize(snapshot.getValue(Settings.class));
                        loadNext();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // The defaults apply.
                        AnalyticsLogger.logEvent(SplashScreenActivity.this,
                                AnalyticsLogger.SPLASH_CONFIG_LOAD_FAILED);
                        SettingsManager.getInstance().initialize(null);
                        loadNext();
                    }
                });
    }

    private void loadNext() {
        Settings settings = SettingsManager.getInstance().getSettings();
        switch (mLoadStep++) {
            case 0:
                RadioManager.getInstance().loadRadios(this, settings.getRadioVersion(), this);
                break;
            case 1:
                PodcastManager.getInstance().loadPodcasts(this, settings.getPodcastVersion(), this);
                break;
            case 2:
                AdMobManager.getInstance().loadAdsKeys(this, settings.getAdMobVersion(), this);
                break;
            default:
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra(HomeActivity.EXTRA_AUTO_START,
                        PreferenceHelper.getBoolean(this, getString(R.string.key_auto_start)));
                startActivity(intent);
                finish();
        }
    }

    @Override
    public void onSuccess() {
        loadNext();
    }

    @Override
    public void onUnAvailable() {
        mProgressView.setVisibility(View.GONE);
        mRetryView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUnauthorized() {
        onUnAvailable();
    }
}

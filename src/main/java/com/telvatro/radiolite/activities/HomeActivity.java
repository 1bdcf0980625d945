/*
 * Hosts three tabs (radios, podcasts, live TV) in a view pager and connects to RadioService
 * through a MediaBrowserCompat to keep the mini player in step with playback. onStart connects the
 * browser, and on connection a MediaControllerCompat is built from the session token, registered
 * with controllerCallback and used to refresh the UI, starting playback once if the launching
 * intent asked for it. onStop unregisters the callback and disconnects, so session updates arrive
 * only between start and stop. Session extras drive the cast and alarm display, and a cast
 * introductory overlay is gated by a shared preference. Tab changes log the screen to Firebase
 * Analytics and hide the mini player on the video tab.
 */
package com.telvatro.radiolite.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.fragments.RadiosFragment;
import com.telvatro.radiolite.fragments.SimplePodcastFragment;
import com.telvatro.radiolite.fragments.VideosFragment;
import com.telvatro.radiolite.managers.PreferenceHelper;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.LogUtil;
import com.telvatro.radiolite.views.NonSwipeViewPager;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The home screen with radio, podcast and live TV tabs.
 */
public class HomeActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Boolean intent extra read in onCreate; when true, playback starts once after the media
     * browser first connects.
     */
    public static final String EXTRA_AUTO_START = "should_auto_start";
    /**
     * Tab positions must match TabPageAdapter.getItem and the tab titles set in onCreate.
     */
    private static final int RADIO_FRAGMENT_POSITION = 0;
    private static final int PODCAST_FRAGMENT_POSITION = 1;
    private static final int VIDEOS_FRAGMENT_POSITION = 2;
    private static final String LOG_TAG = "HomeActivity";

    private NonSwipeViewPager mViewPager;
    private MediaBrowserCompat mMediaBrowser;
    /**
     * Cleared after its first use in onConnected, so reconnecting in a later onStart does not
     * start playback again.
     */
    private boolean mShouldAutoStart;
    /**
     * Registered in onCreateOptionsMenu when the route item is not yet visible; any state other
     * than NO_DEVICES_AVAILABLE, with a visible route item, triggers the overlay.
     */
    private final CastStateListener mCastStateListener = state -> {
        if (state != CastState.NO_DEVICES_AVAILABLE) {
            if (mMediaRouteMenuItem != null && mMediaRouteMenuItem.isVisible()) {
                showOverlay();
            }
        }
    };

    /**
     * Writes false to the preference before showing, so later onCreateOptionsMenu calls skip the
     * coach mark; setSingleTime also has the cast framework show it only once.
     */
    private void showOverlay() {
        new Handler().post(() -> {
            PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).edit()
                    .putBoolean(PreferenceHelper.KEY_FIRST_IS_CAST_SHOWN, false).apply();
            new IntroductoryOverlay.Builder(HomeActivity.this, mMediaRouteMenuItem)
                    .setTitleText(R.string.introducing_cast)
                    .setOverlayColor(R.color.colorPrimaryLight)
                    .setSingleTime()
                    .build()
                    .show();
        });
    }

    /**
     * Receives session updates while registered, that is between onConnected and onStop.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    updateUiWithPlayBackState(state);
                }

                @Override
                public void onExtrasChanged(Bundle extras) {
                    // The cast-session key is checked first, so an alarm-status key in the same
                    // bundle is ignored; true passes the device name, false passes null.
                    if (extras.containsKey("com.telvatro.radiolite.cast-session")) {
                        if (extras.getBoolean("com.telvatro.radiolite.cast-session")) {
                            updatePlayerViewWithPlayerSession(true,
                                    extras.getString("com.telvatro.radiolite.cast-device-name"));
                        } else {
                            updatePlayerViewWithPlayerSession(false, null);
                        }
                    } else if (extras.containsKey("com.telvatro.radiolite.alarm-status")) {
                        long nextAlarmTime = extras.getLong("com.telvatro.radiolite.alarm-status");
                        handleAlarmBlack(nextAlarmTime);
                    }
                }
            };

    private final MediaBrowserCompat.ConnectionCallback mConnectionCallbacks =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    // The session token is only available once the browser is connected, which is
                    // why the controller is built here.
                    MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();
                    try {
                        MediaControllerCompat mediaController =
                                new MediaControllerCompat(HomeActivity.this, token);
                        MediaControllerCompat.setMediaController(HomeActivity.this,
                                mediaController);
                        mediaController.registerCallback(controllerCallback);
                        mediaController.getTransportControls()
                                .sendCustomAction("com.telvatro.radiolite.media-registered", null);

                        // The callback only reports later changes, so the current state is applied
                        // here once.
                        updateUiWithPlayBackState(mediaController.getPlaybackState());
                        if (mShouldAutoStart) {
                            mShouldAutoStart = false;
                            handlePlayWithAdWithoutNavigation();
                        }

                    } catch (Exception e) {
                        LogUtil.e(LOG_TAG, e.getMessage());
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mShouldAutoStart = getIntent().getBooleanExtra(EXTRA_AUTO_START, false);
        // Created here but connected only in onStart and disconnected in onStop.
        mMediaBrowser =
                new MediaBrowserCompat(this, new ComponentName(this, RadioService.class),
                        mConnectionCallbacks, null);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up button is shown with a settings icon; onOptionsItemSelected opens
        // SettingsActivity for it.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(
                ContextCompat.getColor(this, R.color.station_colorAccent));
        mViewPager = findViewById(R.id.station_vp_container);
        mViewPager.setAdapter(new TabPageAdapter(getSupportFragmentManager()));
        // With only three pages, a limit of 3 keeps every tab's fragment alive beside the current
        // one.
        mViewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = findViewById(R.id.station_tab_layout);
        tabLayout.setupWithViewPager(mViewPager);
        TabLayout.Tab radioTab = tabLayout.getTabAt(RADIO_FRAGMENT_POSITION);
        radioTab.setText(R.string.radios);
        TabLayout.Tab podcastTab = tabLayout.getTabAt(PODCAST_FRAGMENT_POSITION);
        podcastTab.setText(R.string.podcasts);
        TabLayout.Tab videosTab = tabLayout.getTabAt(VIDEOS_FRAGMENT_POSITION);
        videosTab.setText(R.string.live_tv);
        tabLayout.addOnTabSelectedListener(this);
        // The radio tab is the first selection and is not reported to the listener, so its screen
        // is logged here.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, AnalyticsLogger.RADIO_FRAGMENT, null);
        setUpPlayerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Defaults to true, so the coach mark is considered until showOverlay writes false.
        boolean shouldShowCoachMark = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(PreferenceHelper.KEY_FIRST_IS_CAST_SHOWN, true);
        if (shouldShowCoachMark) {
            try {
                if (mMediaRouteMenuItem != null && mMediaRouteMenuItem.isVisible()) {
                    showOverlay();
                } else {
                    // If the route item is not visible yet, the overlay waits for
                    // mCastStateListener; exceptions from getting the cast context are swallowed
                    // so the menu is still created.
                    CastContext.getSharedInstance(this)
                            .addCastStateListener(mCastStateListener);
                }
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the settings icon set in onCreate.
        if (item.getItemId() == android.R.id.home) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivity(settingsIntent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the player view from local state before the session connects and supplies its
        // own state.
        updatePlayerView();
        mMediaBrowser.connect();
    }

    @Override
    public void onStop() {
        // The controller is null if the browser never connected, for example when creating it
        // failed.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this)
                    .unregisterCallback(controllerCallback);
        }
        mMediaBrowser.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The shared cast context would otherwise keep this activity through the listener that
        // onCreateOptionsMenu may have added.
        try {
            // Exceptions from getting the cast context are swallowed so destruction still
            // completes.
            CastContext.getSharedInstance(this).removeCastStateListener(mCastStateListener);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps one tab to the left, e.g. live TV (2) to podcasts (1) to radios (0), and only
        // leaves the activity from the radio tab.
        if (mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tagCurrentScreen(tab.getPosition());
    }

    /**
     * Maps a tab position to its analytics screen name; "Unknown" is logged only for positions
     * outside 0–2.
     */
    private void tagCurrentScreen(int position) {
        String screenName = "Unknown";
        switch (position) {
            case RADIO_FRAGMENT_POSITION:
                updatePlayBackState();
                screenName = AnalyticsLogger.RADIO_FRAGMENT;
                break;
            case PODCAST_FRAGMENT_POSITION:
                updatePlayBackState();
                screenName = AnalyticsLogger.PODCAST_FRAGMENT;
                break;
            case VIDEOS_FRAGMENT_POSITION:
                // Hidden on the video tab; updatePlayBackState shows it again when a radio or
                // podcast tab is selected and something is playing.
                getMiniPlayerView().setVisibility(View.GONE);
                screenName = AnalyticsLogger.VIDEOS_FRAGMENT;
                break;
        }
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, screenName, null);
    }

    private void updatePlayBackState() {
        // With nothing playing, the mini player's visibility is left as it was.
        if (StationManager.getInstance().getNowPlaying(this) == null) {
            return;
        }
        getMiniPlayerView().setVisibility(View.VISIBLE);
        if (MediaControllerCompat.getMediaController(this) != null) {
            updateUiWithPlayBackState(
                    MediaControllerCompat.getMediaController(this).getPlaybackState());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    class TabPageAdapter extends FragmentPagerAdapter {

        TabPageAdapter(FragmentManager fm) {
            // Only the visible tab's fragment reaches the resumed state; the other kept fragments
            // stay started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case RADIO_FRAGMENT_POSITION:
                    return new RadiosFragment();
                case PODCAST_FRAGMENT_POSITION: return new SimplePodcastFragment();
                case VIDEOS_FRAGMENT_POSITION: return new VideosFragment();
                // This branch is unreachable while getCount returns 3.
                default: return new VideosFragment();
            }
        }

        @Override
        public int getCount() {
            // Must equal the number of position constants, since onCreate calls getTabAt for
            // positions 0–2.
            return 3;
        }
    }
}

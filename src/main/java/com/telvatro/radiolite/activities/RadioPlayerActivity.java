/*
 * Displays the station that StationManager reports as now playing and controls its playback
 * through RadioService, which it reaches via a MediaBrowserCompat. The browser connects in onStart
 * and disconnects in onStop. On connection, a MediaControllerCompat registers controllerCallback,
 * and every playback state or extras change from the session is rendered into the buttons,
 * progress bar, live label and cast row. Button clicks read the playback state stored in each
 * button's tag and send the matching transport control, so updateUiWithPlayBackState must run
 * before a click can be handled. A record panel and a delayed ad view share the screen,
 * coordinated through mIsDestroyed and the player_main_ad_view container.
 */
package com.telvatro.radiolite.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.fragments.NextFromFavoriteDialog;
import com.telvatro.radiolite.fragments.RecordDialogFragment;
import com.telvatro.radiolite.managers.AdMobManager;
import com.telvatro.radiolite.managers.FullScreenAdManager;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.player.CacheUtil;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.LogUtil;
import com.telvatro.radiolite.util.StationUtil;
import com.telvatro.radiolite.views.AdPlayerView;
import com.telvatro.radiolite.views.VolumeTooltip;

public class RadioPlayerActivity extends BaseActivity
        implements RecordDialogFragment.Listener, AdPlayerView.Listener {

    private static final String LOG_TAG = "RadioPlayerActivity";

    private ImageView mMainImage;
    private TextView mStationName;
    private TextView mDescriptionTV;
    private LinearLayout mCastContainer;
    private ImageButton mPlayStopMainIB;
    private ImageButton mPauseStopSecIB;
    private ImageButton mLikeIB;
    private ImageButton mVolumeIB;
    private ProgressBar mProgressBar;
    private TextView mDotTV;
    private TextView mLiveTV;
    /**
     * Station currently shown; it is replaced in setUpViews and read by the like, record and
     * playback-state code.
     */
    private Station mNowPlayingRadio;
    /**
     * Lazily created color-cycling animator for the "go live" label, reused across calls and
     * cancelled in onDestroy.
     */
    private ValueAnimator mValueAnimator;
    /**
     * Set in onDestroy and also in showRecordDialog; in both cases it stops the delayed task in
     * onCreate from inserting the ad view.
     */
    private boolean mIsDestroyed;

    /**
     * Created in onCreate but connected only in onStart, so the media controller exists only
     * between onStart and onStop.
     */
    private MediaBrowserCompat mMediaBrowser;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_radio_player);

        getSupportActionBar().setTitle(R.string.now_playing);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mMediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, RadioService.class),
                mConnectionCallbacks,
                null);

        // Views must be found before setUpViews runs, because setUpViews writes into them and sets
        // the button tags that the click listeners cast to int.
        initializeViews();
        setUpViews();

        mVolumeIB = findViewById(R.id.player_volume_ib);
        // mVolumeIB is assigned after setUpViews, which is fine because only managePlayerSessionUI
        // reads it, and that runs from session extras after connection.
        mVolumeIB.setOnClickListener(v -> new VolumeTooltip(this, v));


        // The no-argument Handler posts to the creating thread's looper, here the main thread, so
        // after 3000 ms the ad view is added on the UI thread unless the activity was destroyed or
        // the record panel was opened in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout adContainer = findViewById(R.id.player_main_ad_view);
                if (adContainer != null && !mIsDestroyed) {
                    adContainer.removeAllViews();
                    adContainer.addView(new AdPlayerView(RadioPlayerActivity.this, RadioPlayerActivity.this));
                }
            }
        }, 3000);


        // A full-screen ad manager is created only for users who are not rewarded; otherwise the
        // inherited field is left unassigned.
        if (!AdMobManager.getInstance().isRewardedUser(this)) {
            mFullScreenAdManager = new FullScreenAdManager(this);
        }
    }


    @Override
    public void onAdLoaded() {
        // Once an ad has loaded, the station artwork is hidden to make room for it;
        // showRecordDialog makes the artwork visible again.
        mMainImage.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Raised before teardown so that a still-pending delayed ad task sees it and does nothing.
        mIsDestroyed = true;
        if (mValueAnimator != null) {
            // The animator repeats infinitely and its listener writes to mLiveTV, so it is
            // cancelled here to stop updates after destruction.
            mValueAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is a reference comparison: the views are rebuilt only when StationManager hands
        // back a different object than the one shown, for example after another screen changed the
        // station while this one was stopped.
        if (mNowPlayingRadio != StationManager.getInstance().getNowPlaying(this)) {
            setUpViews();
        }
        mMediaBrowser.connect();
    }

    /**
     * Invoked when the activity may not be visible.
     * Registered callbacks should be unregistered at this point.
     */
    @Override
    public void onStop() {
        // getMediaController is null when onConnected never ran or failed, so the callback is
        // unregistered only when a controller exists, and this happens before the browser
        // disconnects.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }
        mMediaBrowser.disconnect();
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass call is expected to populate the menu; both items are then looked up by
        // id, so a menu without them would fail here.
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.menu_alarm).setIcon(R.drawable.ic_alarm_add_white);
        menu.findItem(R.id.menu_record).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_record) {
            showRecordDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The tag matches the one used in showRecordDialog. Back is blocked with a toast while
        // recording, closes the record panel when idle, and falls through to normal back handling
        // when no panel is open.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("RecordDialogFragment");
        if (fragment != null) {
            if (((RecordDialogFragment) fragment).isCurrentlyRecording()) {
                Toast.makeText(this, R.string.recording_in_progress, Toast.LENGTH_LONG).show();
            } else {
                onRecViewClose();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRecViewClose() {
        // Removes the panel added by showRecordDialog, hides its frame and puts a fresh ad view
        // back into the container that showRecordDialog emptied.
        getSupportFragmentManager().beginTransaction()
                .remove(getSupportFragmentManager().findFragmentByTag("RecordDialogFragment"))
                .commit();
        findViewById(R.id.radio_player_fl_frame).setVisibility(View.GONE);
        LinearLayout adContainer = findViewById(R.id.player_main_ad_view);
        adContainer.removeAllViews();
        adContainer.addView(new AdPlayerView(this, this));
    }

    @Override
    public void onFinishActivity() {
        finish();
    }

    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    // state is used without a null check, so the session is expected to always
                    // deliver a non-null PlaybackStateCompat.
                    LogUtil.d(LOG_TAG, "controllerCallback#onPlaybackStateChanged() - " + state.getState());
                    updateUiWithPlayBackState(state.getState());
                }

                @Override
                public void onExtrasChanged(Bundle extras) {
                    LogUtil.d(LOG_TAG, "controllerCallback#onExtrasChanged()");
                    // Keys are tested in a fixed order and only the first one present is handled.
                    // For example, a bundle holding both alarm-status and cast-session updates
                    // only the alarm.
                    if (extras.containsKey("com.telvatro.radiolite.alarm-status")) {
                        handleAlarmWhite(extras.getLong("com.telvatro.radiolite.alarm-status"));
                    } else if (extras.containsKey("com.telvatro.radiolite.player-timeout")) {
                        // The timeout key carries an error code string that handleMediaPlayerError
                        // compares with the RadioService cast error constants.
                        handleMediaPlayerError(extras.getString("com.telvatro.radiolite.player-timeout"));
                    } else if (extras.containsKey("com.telvatro.radiolite.cast-session")) {
                        if (extras.getBoolean("com.telvatro.radiolite.cast-session")) {
                            // While casting, the device name from the same bundle is shown; when
                            // casting ends, the name is ignored and null is passed.
                            managePlayerSessionUI(true,
                                    extras.getString("com.telvatro.radiolite.cast-device-name"));
                        } else {
                            managePlayerSessionUI(false, null);
                        }
                    } else if (extras.containsKey("com.telvatro.radiolite.current_stream_time")) {
                        // Both stream positions arrive together in one bundle; updateStreamStatus
                        // uses their difference to decide between "live" and "go live".
                        updateStreamStatus(extras.getInt("com.telvatro.radiolite.current_stream_time"),
                                extras.getInt("com.telvatro.radiolite.total_time_from_play"));
                    } else if (extras.containsKey("com.telvatro.radiolite.stream_casting")) {
                        // While casting, the bar is shown full instead of tracking stream
                        // position.
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setProgress(100);
                    } else if (extras.getBoolean("com.telvatro.radiolite.STATION_CHANGED", false)) {
                        setUpViews();
                    }
                }
            };


    private final MediaBrowserCompat.ConnectionCallback mConnectionCallbacks =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();

                    try {
                        // The controller is built from the session token; attaching it to the
                        // activity is what lets the click handlers reach it later through
                        // getMediaController.
                        MediaControllerCompat mediaController = new MediaControllerCompat(
                                RadioPlayerActivity.this, token);
                        MediaControllerCompat.setMediaController(
                                RadioPlayerActivity.this, mediaController);
                        mediaController.registerCallback(controllerCallback);

                        // Tells the service a controller is now listening, before the UI is synced
                        // with the current playback state.
                        mediaController.getTransportControls().sendCustomAction(
                                "com.telvatro.radiolite.media-registered", null);
                        // A station without a stream URL is shown as an error whatever the session
                        // reports; otherwise the session's current state is rendered. Any
                        // exception in this block is logged, and the UI keeps whatever setUpViews
                        // last drew.
                        if (TextUtils.isEmpty(mNowPlayingRadio.getStreamURL())) {
                            updateUiWithPlayBackState(PlaybackStateCompat.STATE_ERROR);
                        } else {
                            updateUiWithPlayBackState(mediaController.getPlaybackState().getState());
                        }
                    } catch (Exception e) {
                        LogUtil.e(LOG_TAG, e.getMessage());
                    }
                }
            };

    private void initializeViews() {
        mMainImage = findViewById(R.id.player_main_iv);
        mStationName = findViewById(R.id.player_station_name_tv);
        mDescriptionTV = findViewById(R.id.player_station_description_tv);
        // The description TextView must be selected for its marquee to scroll.
        mDescriptionTV.setSelected(true); // Set focus to textView to enable scrolling
        mCastContainer = findViewById(R.id.player_ll_cast);

        mPlayStopMainIB = findViewById(R.id.player_play_stop_ib);
        mPlayStopMainIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the last PlaybackStateCompat state drawn by
                // updateUiWithPlayBackState, so the click acts on what the button currently shows.
                controlMediaStateMainButton((int) v.getTag());
            }
        });
        mPauseStopSecIB = findViewById(R.id.player_pause_stop_ib);
        mPauseStopSecIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlMediaStateSecButton((int) v.getTag());
            }
        });
        mProgressBar = findViewById(R.id.player_loading_pb);
        mDotTV = findViewById(R.id.player_live_dot_tv);
        mLiveTV = findViewById(R.id.player_live_tv);
        mLiveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text doubles as state: only animateTapToGoLive sets it to go_live, so
                // taps while it reads "live" do nothing.
                if (mLiveTV.getText().toString().equals(getString(R.string.go_live))) {
                    AnalyticsLogger.logEventTapToGoLive(RadioPlayerActivity.this);
                    MediaControllerCompat.getMediaController(RadioPlayerActivity.this).getTransportControls()
                            .sendCustomAction("com.telvatro.radiolite.stream_go_live", null);
                }
            }
        });
        findViewById(R.id.player_next_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the next-from-favorites dialog is shown instead, the skip is abandoned and
                // the user must tap again after the dialog.
                if (handleFirstTimeShowNextDialog()) {
                    return;
                }
                AnalyticsLogger.logEventPlayNextStation(RadioPlayerActivity.this);
                Station nextRadio = StationManager.getInstance().getNextStation(RadioPlayerActivity.this);
                handleNewStation(nextRadio);
            }
        });

        findViewById(R.id.player_previous_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handleFirstTimeShowNextDialog()) {
                    return;
                }

                AnalyticsLogger.logEventPlayPreviousStation(RadioPlayerActivity.this);
                Station previousRadio = StationManager.getInstance().getPreviousStation(RadioPlayerActivity.this);
                handleNewStation(previousRadio);
            }
        });

        mLikeIB = findViewById(R.id.player_like_ib);
        mLikeIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favorite flag is read before it is flipped: the icon and toast reflect the
                // new value, and setRadioAsFavorite stores the inverse of the old one.
                boolean isFav = RadioManager.getInstance()
                        .isRadioSetAsFavorite(v.getContext(), mNowPlayingRadio);
                if (isFav) {
                    ((ImageButton) v).setImageResource(R.drawable.ic_like);
                    Toast.makeText(v.getContext(), R.string.removed_from_your_list, Toast.LENGTH_LONG).show();
                } else {
                    ((ImageButton) v).setImageResource(R.drawable.ic_liked);
                    Toast.makeText(v.getContext(), R.string.added_to_your_fav_list, Toast.LENGTH_LONG).show();
                }
                AnalyticsLogger.logEventStationFavoriteSetTo(RadioPlayerActivity.this);
                RadioManager.getInstance().setRadioAsFavorite(v.getContext(), mNowPlayingRadio, !isFav);

                int currentTotal = RadioManager.getInstance().getAllFavoritesToDisplay(v.getContext()).size();
                // The dialog is offered only when more than one favorite exists after the change,
                // for example after adding a second station.
                if (currentTotal > 1) {
                    handleFirstTimeShowNextDialog();
                }
            }
        });

    }

    /**
     * Returns true only when the dialog was actually shown, which callers use to skip their own
     * action for that tap.
     */
    private boolean handleFirstTimeShowNextDialog() {
        if (StationManager.getInstance().canShowNextSelectionConfigDialog(RadioPlayerActivity.this)) {
            NextFromFavoriteDialog.newInstance(false).show(getSupportFragmentManager(), "NextFromFavoriteDialog");
            return true;
        }
        return false;
    }

    private void setUpViews() {
        Playable playable = StationManager.getInstance().getNowPlaying(this);
        // A now-playing item that is not a Station, including null, closes the screen, and
        // mNowPlayingRadio keeps its previous value.
        if (!(playable instanceof Station)) {
            finish();
            return;
        }
        mNowPlayingRadio = (Station) playable;
        // DiskCacheStrategy.DATA caches the downloaded image bytes; the placeholder shows until
        // the image loads or if it fails.
        Glide.with(this)
                .load(mNowPlayingRadio.getImageURL())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.bg_player_default_image)
                        .diskCacheStrategy(DiskCacheStrategy.DATA))
                .into(mMainImage);
        mStationName.setText(mNowPlayingRadio.getName());
        // The UI starts in buffering, or in error when there is no URL; the real state replaces it
        // once the controller connects or reports a change.
        if (TextUtils.isEmpty(mNowPlayingRadio.getStreamURL())) {
            updateUiWithPlayBackState(PlaybackStateCompat.STATE_ERROR);
        } else {
            updateUiWithPlayBackState(PlaybackStateCompat.STATE_BUFFERING);
        }

        mLikeIB.setImageResource(
                RadioManager.getInstance().isRadioSetAsFavorite(this, mNowPlayingRadio)
                        ? R.drawable.ic_liked : R.drawable.ic_like);
    }

    private void showRecordDialog() {
        // Recording needs writable external storage, and streams whose URL contains ".m3u8" are
        // refused before any UI changes.
        if (!CacheUtil.isExternalStorageWritable()) {
            Toast.makeText(this, R.string.insufficient_storage_to_record, Toast.LENGTH_LONG).show();
        } else if (mNowPlayingRadio.getStreamURL().contains(".m3u8")) {
            Toast.makeText(this, R.string.radio_recording_not_supported, Toast.LENGTH_LONG).show();
        } else {
            // Setting the flag keeps the pending delayed task from putting an ad view into the
            // container that the record panel now displaces.
            mIsDestroyed = true;
            findViewById(R.id.radio_player_fl_frame).setVisibility(View.VISIBLE);

            LinearLayout adContainer = findViewById(R.id.player_main_ad_view);
            adContainer.removeAllViews();
            // The artwork is restored because onAdLoaded may have hidden it while the ad occupied
            // the container.
            mMainImage.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.radio_player_fl_frame, new RecordDialogFragment(), "RecordDialogFragment")
                    .commit();
        }
    }

    private void handleNewStation(Station radio) {
        // The chosen station becomes the temporary selection first, so setUpViews reads it back
        // through getNowPlaying.
        StationManager.getInstance().setTemporaryPlayableSelected(radio);
        setUpViews();
        // A warning is shown when the new station cannot be cast during an active cast session,
        // but playback is still attempted afterwards.
        if (!StationUtil.isRadioSupportsCasting(radio) && isCastSession()) {
            Toast.makeText(this, R.string.disconnect_from_chromecast, Toast.LENGTH_LONG).show();
        }
        handlePlayWithAdWithoutNavigation();
    }

    @Override
    protected void controlMediaStateMainButton(int currentState) {
        AnalyticsLogger.logEventPlayerMainControl(this);
        // The main button plays from none, stopped or error, stops while playing, and resumes
        // while paused; buffering matches no case because the button is disabled in that state.
        switch (currentState) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_ERROR: {
                MediaControllerCompat.getMediaController(RadioPlayerActivity.this).getTransportControls()
                        .play();
                break;
            }
            case PlaybackStateCompat.STATE_PLAYING: {
                MediaControllerCompat.getMediaController(RadioPlayerActivity.this).getTransportControls()
                        .stop();
                break;
            }
            // This is the last case, so having no break does not fall into another branch.
            case PlaybackStateCompat.STATE_PAUSED: {
                MediaControllerCompat.getMediaController(RadioPlayerActivity.this).getTransportControls()
                        .sendCustomAction("com.telvatro.radiolite.resume", null);
            }
        }

    }

    private void controlMediaStateSecButton(int currentState) {
        AnalyticsLogger.logEventPlayerSecondaryControl(this);
        // The secondary button pauses while playing and stops while paused or buffering; in the
        // error and default states it is disabled.
        switch (currentState) {

            case PlaybackStateCompat.STATE_PLAYING: {
                MediaControllerCompat.getMediaController(RadioPlayerActivity.this).getTransportControls()
                        .pause();
                break;
            }
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_BUFFERING: {
                MediaControllerCompat.getMediaController(RadioPlayerActivity.this).getTransportControls()
                        .stop();
            }

        }
    }

    private void updateUiWithPlayBackState(int currentState) {
        switch (currentState) {
            // States with no case of their own, such as stopped or none, get an idle layout: play
            // enabled, stop disabled and the station description restored.
            default: {
                mDotTV.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
                cancelAnimateToLive();
                mProgressBar.setIndeterminate(false);
                mProgressBar.setProgress(0);
                mDescriptionTV.setTextColor(ContextCompat.getColor(this, R.color.player_action_enabled_bg));
                mDescriptionTV.setText(mNowPlayingRadio.getDescription());

                mPlayStopMainIB.setEnabled(true);
                mPlayStopMainIB.setImageResource(R.drawable.ic_play_enabled);
                mPlayStopMainIB.setTag(currentState);
                mPauseStopSecIB.setEnabled(false);
                mPauseStopSecIB.setImageResource(R.drawable.ic_stop_disabled);
                mPauseStopSecIB.setTag(currentState);
                break;
            }
            // The live indicator is not reset here. It is left to the stream-status reply
            // requested below, which arrives in onExtrasChanged and goes to updateStreamStatus.
            case PlaybackStateCompat.STATE_PLAYING: {
                mProgressBar.setIndeterminate(false);
                mDescriptionTV.setTextColor(ContextCompat.getColor(this, R.color.player_action_enabled_bg));
                mDescriptionTV.setText(mNowPlayingRadio.getDescription());
                mPlayStopMainIB.setEnabled(true);
                mPlayStopMainIB.setImageResource(R.drawable.ic_stop_enabled);
                mPlayStopMainIB.setTag(currentState);
                mPauseStopSecIB.setEnabled(true);
                mPauseStopSecIB.setImageResource(R.drawable.ic_pause_enabled);
                mPauseStopSecIB.setTag(currentState);
                // get info from custom action to update the stream info UI
                MediaControllerCompat.getMediaController(RadioPlayerActivity.this).getTransportControls()
                        .sendCustomAction("com.telvatro.radiolite.stream-status", null);
                // Math.random returns a value in [0, 1), so the rate-us dialog is requested on
                // about 80% of the times playing is reached.
                if (Math.random() > 0.2) {
                    showRateUsDialog();
                }
                break;
            }
            case PlaybackStateCompat.STATE_PAUSED: {
                // Pausing a live stream leaves the listener behind live, so the pulsing "go live"
                // prompt is started and the progress is cleared.
                mDotTV.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
                animateTapToGoLive();
                mProgressBar.setProgress(0);
                mPlayStopMainIB.setEnabled(true);
                mPlayStopMainIB.setImageResource(R.drawable.ic_play_enabled);
                mPlayStopMainIB.setTag(currentState);
                mPauseStopSecIB.setEnabled(true);
                mPauseStopSecIB.setImageResource(R.drawable.ic_stop_enabled);
                mPauseStopSecIB.setTag(currentState);
                break;
            }
            case PlaybackStateCompat.STATE_ERROR: {
                mDotTV.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
                cancelAnimateToLive();
                mProgressBar.setIndeterminate(false);
                mProgressBar.setProgress(0);
                // The description switches to an error text and color; play stays enabled so the
                // user can retry, which goes through the STATE_ERROR case of
                // controlMediaStateMainButton.
                mDescriptionTV.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                mDescriptionTV.setText(R.string.station_not_reachable);
                mPlayStopMainIB.setEnabled(true);
                mPlayStopMainIB.setImageResource(R.drawable.ic_play_enabled);
                mPlayStopMainIB.setTag(currentState);
                mPauseStopSecIB.setEnabled(false);
                mPauseStopSecIB.setImageResource(R.drawable.ic_stop_disabled);
                mPauseStopSecIB.setTag(currentState);
                break;
            }
            case PlaybackStateCompat.STATE_BUFFERING: {
                mDotTV.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
                cancelAnimateToLive();
                // While buffering, the main button is disabled and the indeterminate bar spins;
                // only the secondary stop is available.
                mProgressBar.setIndeterminate(true);
                mDescriptionTV.setTextColor(ContextCompat.getColor(this, R.color.player_action_enabled_bg));
                mDescriptionTV.setText(R.string.connecting_buffering);
                mPlayStopMainIB.setEnabled(false);
                mPlayStopMainIB.setImageResource(R.drawable.ic_pause_disabled);
                mPlayStopMainIB.setTag(currentState);
                mPauseStopSecIB.setEnabled(true);
                mPauseStopSecIB.setImageResource(R.drawable.ic_stop_enabled);
                mPauseStopSecIB.setTag(currentState);
                break;
            }
        }
    }

    private void animateTapToGoLive() {
        // The label is hidden during casting by managePlayerSessionUI, so no animation starts
        // then.
        if (mLiveTV.getVisibility() != View.VISIBLE) {
            return;
        }
        if (mValueAnimator == null) {
            // Created once, the animator cycles between the two primary colors, reversing every
            // 1200 ms without end.
            mValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                    ContextCompat.getColor(this, R.color.colorPrimaryDark),
                    ContextCompat.getColor(this, R.color.colorPrimaryLight));
            mValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mValueAnimator.setDuration(1200);
        } else {
            // On reuse, the old run is cancelled and its listeners removed so repeated calls do
            // not stack several listeners writing the same color.
            mValueAnimator.cancel();
            mValueAnimator.removeAllUpdateListeners();
        }
        mLiveTV.setText(R.string.go_live);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mLiveTV.setTextColor((Integer) valueAnimator.getAnimatedValue());
            }
        });
        mValueAnimator.start();
    }


    private void cancelAnimateToLive() {
        // Returns early while casting, when the label is hidden.
        if (mLiveTV.getVisibility() != View.VISIBLE) {
            return;
        }
        if (mValueAnimator != null) {
            // The animator is stopped before the fixed accent color is applied, so no later frame
            // overwrites it.
            mValueAnimator.end();
        }
        mLiveTV.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        mLiveTV.setText(R.string.live);
    }


    private void updateStreamStatus(int time, int totalTime) {
        // Example: time 30 and totalTime 50 give diff 20, which shows a grey dot, "go live" and
        // progress 0. Time 45 and totalTime 50 give diff 5, which shows a green dot, "live" and
        // progress 100. A diff of exactly 10 shows "live" but progress 0, because neither
        // comparison is strict on that side.
        int diff = totalTime - time;
        if (time > 0 && diff > 10) {
            mDotTV.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
            animateTapToGoLive();
        } else {
            mDotTV.setTextColor(ContextCompat.getColor(this, R.color.green));
            cancelAnimateToLive();
        }
        mProgressBar.setIndeterminate(false);
        if (diff < 10) {
            mProgressBar.setProgress(100);
        } else {
            mProgressBar.setProgress(0);
        }
    }

    private void managePlayerSessionUI(boolean casting, String deviceName) {
        if (casting) {
            // INVISIBLE rather than GONE keeps the layout space of the live row while the cast row
            // is shown; volume is disabled because local volume does not apply.
            mLiveTV.setVisibility(View.INVISIBLE);
            mDotTV.setVisibility(View.INVISIBLE);
            mCastContainer.setVisibility(View.VISIBLE);
            mVolumeIB.setEnabled(false);
            mVolumeIB.setImageResource(R.drawable.ic_baseline_volume_up_24_disable);
            TextView tv = findViewById(R.id.player_cast_tv);
            tv.setText(getString(R.string.casting_to, deviceName));
        } else {
            mLiveTV.setVisibility(View.VISIBLE);
            mDotTV.setVisibility(View.VISIBLE);
            mCastContainer.setVisibility(View.GONE);
            mVolumeIB.setEnabled(true);
            mVolumeIB.setImageResource(R.drawable.ic_baseline_volume_up_24);
        }
    }

    private void handleMediaPlayerError(String errorCode) {
        // The description changes only for the two cast error codes; other codes, including null,
        // leave it as is. The error dialog is shown in every case.
        if (RadioService.PLAYER_ERROR_CAST.equals(errorCode) ||
                RadioService.PLAYER_ERROR_TIMEOUT_CAST.equals(errorCode)) {
            mDescriptionTV.setText(R.string.casting_failed);
        }
        showPlayerErrorDialog();
    }
}

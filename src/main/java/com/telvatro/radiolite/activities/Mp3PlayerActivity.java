/*
 * Shows the selected podcast and controls its playback through a MediaBrowserCompat connection to
 * RadioService. onStart connects the browser; onConnected builds a MediaControllerCompat,
 * registers controllerCallback, tells the service it is registered, and starts a one-second loop
 * that asks the service for stream status. The service answers through session extras, which
 * onExtrasChanged sends to the time and seek bar display, the cast bar, alarm handling or error
 * handling. updateUiWithPlayBackState turns each playback state into button, text and polling
 * changes and stores that state in the play/pause button's tag, which the button's click handler
 * reads back. onStop stops polling, unregisters the callback and disconnects, in that order.
 */
package com.telvatro.radiolite.activities;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.managers.AdMobManager;
import com.telvatro.radiolite.managers.FullScreenAdManager;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.LogUtil;
import com.telvatro.radiolite.views.AdPlayerView;
import com.telvatro.radiolite.views.VolumeTooltip;

import java.util.Locale;

/**
 * Implements AdPlayerView.Listener so that onAdLoaded can hide the main image when the ad view
 * added in onCreate reports a loaded ad.
 */
public class Mp3PlayerActivity extends BaseActivity implements AdPlayerView.Listener {

    private static final String LOG_TAG = "Mp3PlayerActivity";

    /**
     * Podcast currently shown; setUpViews reloads it from StationManager, and onStart compares it
     * by reference to spot a selection made while the activity was stopped.
     */
    private Podcast mNowPlaying;

    private ImageView mMainImage;
    private ImageButton mPlayPauseMainIB;
    private TextView mStationName;
    private TextView mDescriptionTV;

    private ProgressBar mProgressBar;

    private ImageButton mPreviousIB;
    private ImageButton mStopSecIB;
    private ImageButton mNextIB;

    // about SeekBar contents
    private RelativeLayout mSeekBarContainer;
    private SeekBar mSeekBar;
    private TextView mTotalTimeTV;
    private TextView mCurrentTimeTV;
    /**
     * Last seek bar progress, treated as a percentage of the total time by updateTheProgress.
     */
    private int mProgress;
    // --------------------

    // cast UI
    private LinearLayout mCastContainer;

    private ImageButton mVolumeIB;

    /**
     * Chooses between the "connecting" and plain buffering texts; it is cleared on the first
     * PLAYING state and nothing here sets it back to true.
     */
    private boolean mIsConnecting = true;
    /**
     * Set in onDestroy so the delayed ad insertion in onCreate does nothing once the activity is
     * gone.
     */
    private boolean mIsDestroyed;

    private Handler mStatusHandler = new Handler();
    /**
     * Each run asks the service for stream status and posts itself again one second later, so it
     * loops until stopStatusUpdateTimer removes it; the replies come back as extras in
     * onExtrasChanged.
     */
    private Runnable mStatusRunnable = new Runnable() {
        @Override
        public void run() {
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(Mp3PlayerActivity.this);
            mediaController.getTransportControls().sendCustomAction("com.telvatro.radiolite.stream-status", null);
            startStatusUpdateTimer();
        }
    };

    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
                    LogUtil.d(LOG_TAG, "controllerCallback#onPlaybackStateChanged() - " + playbackState.getState());
                    updateUiWithPlayBackState(playbackState.getState());
                }

                @Override
                public void onExtrasChanged(Bundle extras) {
                    LogUtil.d(LOG_TAG, "controllerCallback#onExtrasChanged()");
                    // Keys are checked in this fixed order, so a bundle carrying several keys is
                    // handled only by the first match. The status branch fires on either the time
                    // key or the casting key; missing longs read as 0, which updateTimeToView
                    // shows as "--:--".
                    if (extras.containsKey("com.telvatro.radiolite.alarm-status")) {
                        handleAlarmWhite(extras.getLong("com.telvatro.radiolite.alarm-status"));
                    } else if (extras.containsKey("com.telvatro.radiolite.player-timeout")) {
                        handleMediaPlayerError(extras.getString("com.telvatro.radiolite.player-timeout"));
                    } else if (extras.containsKey("com.telvatro.radiolite.cast-session")) {
                        if (extras.getBoolean("com.telvatro.radiolite.cast-session")) {
                            managePlayerSessionUI(true, extras.getString("com.telvatro.radiolite.cast-device-name"));
                        } else {
                            managePlayerSessionUI(false, null);
                        }
                    } else if (extras.containsKey("com.telvatro.radiolite.current_stream_time") || extras.containsKey("com.telvatro.radiolite.stream_casting")) {
                        updateStreamStatus(
                                extras.getLong("com.telvatro.radiolite.current_stream_time"),
                                extras.getLong("com.telvatro.radiolite.total_time_from_play"),
                                extras.getInt("com.telvatro.radiolite.buffered_percentage")
                        );
                    } else if (extras.getBoolean("com.telvatro.radiolite.STATION_CHANGED", false)) {
                        // We need to load new now playing podcast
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
                        // Attaching the controller to the activity is what lets every click
                        // handler here fetch it with getMediaController.
                        MediaControllerCompat mediaController = new MediaControllerCompat(Mp3PlayerActivity.this, token);
                        MediaControllerCompat.setMediaController(Mp3PlayerActivity.this, mediaController);
                        mediaController.registerCallback(controllerCallback);

                        /*
                         * Tell the service that this controller is registered
                         */
                        mediaController.getTransportControls().sendCustomAction("com.telvatro.radiolite.media-registered", null);

                        // An empty stream URL shows the error state without polling. Otherwise the
                        // service's current state is shown, and polling is stopped before it
                        // starts, so only one status request is ever pending.
                        if (TextUtils.isEmpty(mNowPlaying.getStreamURL())) {
                            updateUiWithPlayBackState(PlaybackStateCompat.STATE_ERROR);
                        } else {
                            updateUiWithPlayBackState(mediaController.getPlaybackState().getState());
                            stopStatusUpdateTimer();
                            startStatusUpdateTimer();
                        }
                    } catch (Exception e) {
                        LogUtil.e(LOG_TAG, e.getMessage());
                    }
                }
            };


    private MediaBrowserCompat mMediaBrowser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_player);
        getSupportActionBar().setTitle(R.string.now_playing);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Created once here; onStart connects it and onStop disconnects it, so the controller is
        // rebuilt on every start.
        mMediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, RadioService.class), mConnectionCallbacks, null);

        initializeViews();
        setUpViews();

        // volume
        mVolumeIB = findViewById(R.id.mp3_volume_ib);
        mVolumeIB.setOnClickListener(view -> new VolumeTooltip(Mp3PlayerActivity.this, view));

        // The ad view is inserted three seconds after creation into a cleared container, and only
        // if the activity has not been destroyed by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout adContainer = findViewById(R.id.mp3_main_ad_view);
                if (adContainer != null && !mIsDestroyed) {
                    adContainer.removeAllViews();
                    AdPlayerView adPlayerView = new AdPlayerView(Mp3PlayerActivity.this, Mp3PlayerActivity.this);
                    adContainer.addView(adPlayerView);
                }
            }
        }, 3000);

        // The full-screen ad manager is created only when AdMobManager does not report a rewarded
        // user.
        if (!AdMobManager.getInstance().isRewardedUser(this)) {
            mFullScreenAdManager = new FullScreenAdManager(this);
        }
    }

    @Override
    protected void onDestroy() {
        mIsDestroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reference comparison: if another playable was selected while this screen was stopped,
        // the views are rebuilt before reconnecting.
        if (mNowPlaying != StationManager.getInstance().getNowPlaying(this)) {
            setUpViews();
        }

        mMediaBrowser.connect();
    }

    @Override
    public void onStop() {
        // Polling stops first so the runnable cannot fire against a controller whose callback is
        // gone and whose browser is disconnected.
        stopStatusUpdateTimer();

        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }
        mMediaBrowser.disconnect();
        super.onStop();
    }

    // region Options menu related
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Replaces the alarm item's icon after the base class has built the menu.
        menu.findItem(R.id.menu_alarm).setIcon(R.drawable.ic_alarm_add_white);
        return true;
    }
    // endregion

    // region Ads related
    @Override
    public void onAdLoaded() {
        mMainImage.setVisibility(View.GONE);
    }
    // endregion

    // region Views
    private void initializeViews() {
        mMainImage = findViewById(R.id.mp3_main_iv);
        mStationName = findViewById(R.id.mp3_station_name_tv);
        mDescriptionTV = findViewById(R.id.mp3_station_description_tv);
        // Selection is what lets a marquee-ellipsized TextView scroll a long description.
        mDescriptionTV.setSelected(true);
        mCastContainer = findViewById(R.id.mp3_ll_cast);

        mPlayPauseMainIB = findViewById(R.id.mp3_play_pause_ib);
        mPlayPauseMainIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the last state set by updateUiWithPlayBackState, so the click acts
                // on what the button currently shows.
                controlMediaStateMainButton((Integer) v.getTag());
            }
        });

        mStopSecIB = findViewById(R.id.mp3_stop_ib);
        mStopSecIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaControllerCompat.getMediaController(Mp3PlayerActivity.this).getTransportControls().stop();
            }
        });

        mProgressBar = findViewById(R.id.mp3_loading_pb);

        // about SeekBar contents
        mSeekBarContainer = findViewById(R.id.mp3_seek_control_rl);
        // Seek controls stay hidden until a PLAYING or PAUSED state reveals them.
        mSeekBarContainer.setVisibility(View.INVISIBLE);
        SeekBar dummySeekBar = findViewById(R.id.mp3_dummy_sb);
        // mutate() gives this thumb its own drawable state, so making it transparent does not
        // change other views that share the drawable.
        dummySeekBar.getThumb().mutate().setAlpha(0);
        mSeekBar = findViewById(R.id.mp3_seek_to_sb);
        mTotalTimeTV = findViewById(R.id.mp3_total_time_tv);
        // A starting total of 0 lets updateTheProgress compute before the first status reply: any
        // progress then gives 0, which shows "--:--".
        mTotalTimeTV.setTag(0L);
        mCurrentTimeTV = findViewById(R.id.mp3_current_time_tv);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgress = progress;
                // A status reply sets the bar after it has shown the exact current time.
                if (fromUser) {
                    updateTheProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling pauses during a drag so status replies cannot move the thumb under the
                // finger. Releasing it does not restart polling; that happens on the next PLAYING
                // state or reconnection.
                stopStatusUpdateTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The raw progress value of the bar is passed as the seek position.
                MediaControllerCompat.getMediaController(Mp3PlayerActivity.this).getTransportControls().seekTo(seekBar.getProgress());
            }

            private void updateTheProgress() {
                Object obj = mTotalTimeTV.getTag();
                if (obj == null) {
                    return;
                }
                // Example: a total tag of 3600 s at progress 25 gives 3600*25/100 = 900 s, shown
                // as "15:00"; this also stores 900 in the current-time tag.
                updateTimeToView(mCurrentTimeTV, ((long) obj) * mProgress / 100);
            }
        });

        findViewById(R.id.mp3_forward_30_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaControllerCompat.getMediaController(Mp3PlayerActivity.this).getTransportControls().sendCustomAction("com.telvatro.radiolite.stream_forward_30", null);
                // The label moves at once, before the service replies. With a tag of 100 it shows
                // 130 as "02:10"; with no tag yet, nothing changes.
                updateCurrentTimeBy30(30L);
            }
        });

        findViewById(R.id.mp3_reply_30_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaControllerCompat.getMediaController(Mp3PlayerActivity.this).getTransportControls().sendCustomAction("com.telvatro.radiolite.stream_reverse_30", null);
                updateCurrentTimeBy30(-30L);
            }
        });
        // --------------------


        mPreviousIB = findViewById(R.id.mp3_player_previous_ib);
        mPreviousIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Podcast previousPodcast = PodcastManager.getInstance().getPreviousPodcastToPlay(mNowPlaying);

                // With no previous podcast the button disables itself. After switching, it stays
                // enabled only if the new podcast has a previous one too.
                if (previousPodcast == null) {
                    mPreviousIB.setEnabled(false);
                } else {
                    mPreviousIB.setEnabled(PodcastManager.getInstance().getPreviousPodcastToPlay(previousPodcast) != null);
                    StationManager.getInstance().setSelectedPlayable(Mp3PlayerActivity.this, previousPodcast);
                    setUpViews();
                    handlePlayWithAdWithoutNavigation();
                }
            }
        });

        mNextIB = findViewById(R.id.mp3_player_next_ib);
        mNextIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Podcast nextPodcast = PodcastManager.getInstance().getNextPodcastToPlay(mNowPlaying);

                // Same as the previous button, walking forward through PodcastManager's order.
                if (nextPodcast == null) {
                    mNextIB.setEnabled(false);
                } else {
                    mNextIB.setEnabled(PodcastManager.getInstance().getNextPodcastToPlay(nextPodcast) != null);
                    StationManager.getInstance().setSelectedPlayable(Mp3PlayerActivity.this, nextPodcast);
                    setUpViews();
                    handlePlayWithAdWithoutNavigation();
                }
            }
        });

    }

    private void setUpViews() {

        // The now-playing item is cast to Podcast, so this screen expects only podcasts to be
        // selected.
        mNowPlaying = (Podcast) StationManager.getInstance().getNowPlaying(this);

        try {
            // Image errors are swallowed; the placeholder stays in place until an image loads.
            Glide.with(this)
                    .load(mNowPlaying.getImageURL())
                    .apply(new RequestOptions().placeholder(R.drawable.bg_player_default_image).diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(mMainImage);
        } catch (Exception e) {
            // Image loading failures are ignored
        }

        mStationName.setText(mNowPlaying.getName());

        // Buffering is shown before the service reports a state, so a new selection looks busy
        // right away; an empty URL goes straight to the error state.
        if (TextUtils.isEmpty(mNowPlaying.getStreamURL())) {
            updateUiWithPlayBackState(PlaybackStateCompat.STATE_ERROR);
        } else {
            updateUiWithPlayBackState(PlaybackStateCompat.STATE_BUFFERING);
        }

        // Previous and next are enabled only when PodcastManager has a neighbour for the current
        // podcast.
        mPreviousIB.setEnabled(PodcastManager.getInstance().getPreviousPodcastToPlay(mNowPlaying) != null);
        mNextIB.setEnabled(PodcastManager.getInstance().getNextPodcastToPlay(mNowPlaying) != null);
    }

    @Override
    protected void controlMediaStateMainButton(int state) {
        AnalyticsLogger.logEventMp3MainControl(this);

        switch (state) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                MediaControllerCompat.getMediaController(Mp3PlayerActivity.this).getTransportControls().play();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                MediaControllerCompat.getMediaController(Mp3PlayerActivity.this).getTransportControls().sendCustomAction("com.telvatro.radiolite.resume", null);
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                MediaControllerCompat.getMediaController(Mp3PlayerActivity.this).getTransportControls().pause();
                break;
            case PlaybackStateCompat.STATE_ERROR:
                MediaControllerCompat.getMediaController(Mp3PlayerActivity.this).getTransportControls().play();
                break;
        }
    }

    /**
     * Each case sets the progress bar, the description, the play/pause icon, enabled flag and tag,
     * and the stop button, and decides whether status polling runs.
     */
    private void updateUiWithPlayBackState(int state) {

        switch (state) {
            case PlaybackStateCompat.STATE_BUFFERING:

                mProgressBar.setIndeterminate(true);
                mProgressBar.setVisibility(View.VISIBLE);

                mDescriptionTV.setTextColor(ContextCompat.getColor(this, R.color.player_action_enabled_bg));
                mDescriptionTV.setText(mIsConnecting ? R.string.connecting_buffering : R.string.buffering);

                mPlayPauseMainIB.setEnabled(false);
                mPlayPauseMainIB.setImageResource(R.drawable.ic_pause_disabled);
                mPlayPauseMainIB.setTag(state);

                mStopSecIB.setEnabled(true);
                mStopSecIB.setImageResource(R.drawable.ic_stop_enabled);

                // No status polling while buffering; the PLAYING case starts it again.
                stopStatusUpdateTimer();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                mIsConnecting = false;

                mProgressBar.setVisibility(View.INVISIBLE);

                mSeekBarContainer.setVisibility(View.VISIBLE);

                mDescriptionTV.setTextColor(ContextCompat.getColor(this, R.color.player_action_enabled_bg));
                mDescriptionTV.setText(mNowPlaying.getDescription());

                mPlayPauseMainIB.setEnabled(true);
                mPlayPauseMainIB.setImageResource(R.drawable.ic_pause_enabled);
                mPlayPauseMainIB.setTag(state);

                mStopSecIB.setEnabled(true);
                mStopSecIB.setImageResource(R.drawable.ic_stop_enabled);

                // Stopping before starting keeps a single pending status request even when PLAYING
                // arrives repeatedly.
                stopStatusUpdateTimer();
                startStatusUpdateTimer();

                // Math.random() is above 0.2 about 80% of the time, so most PLAYING updates call
                // showRateUsDialog.
                if (Math.random() > 0.2) {
                    showRateUsDialog();
                }

                break;
            // Pause leaves the description text and any running status polling unchanged.
            case PlaybackStateCompat.STATE_PAUSED:
                mProgressBar.setVisibility(View.INVISIBLE);

                mSeekBarContainer.setVisibility(View.VISIBLE);

                mPlayPauseMainIB.setEnabled(true);
                mPlayPauseMainIB.setImageResource(R.drawable.ic_play_enabled);
                mPlayPauseMainIB.setTag(state);

                mStopSecIB.setEnabled(true);
                mStopSecIB.setImageResource(R.drawable.ic_stop_enabled);
                break;
            case PlaybackStateCompat.STATE_ERROR:
                mProgressBar.setIndeterminate(false);
                mProgressBar.setVisibility(View.VISIBLE);

                // Seek controls are hidden again, since an errored stream has no position to show.
                mSeekBarContainer.setVisibility(View.INVISIBLE);

                mDescriptionTV.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                mDescriptionTV.setText(R.string.podcast_error_try_again_later);

                mPlayPauseMainIB.setEnabled(true);
                mPlayPauseMainIB.setImageResource(R.drawable.ic_play_enabled);
                mPlayPauseMainIB.setTag(state);

                mStopSecIB.setEnabled(false);
                mStopSecIB.setImageResource(R.drawable.ic_stop_disabled);

                stopStatusUpdateTimer();
                break;
            // Stopped and unknown states leave the visibility of the seek bar and the progress bar
            // as it was, and only stop polling.
            case PlaybackStateCompat.STATE_STOPPED:
            default:
                mProgressBar.setIndeterminate(false);
                mDescriptionTV.setText(mNowPlaying.getDescription());

                mPlayPauseMainIB.setEnabled(true);
                mPlayPauseMainIB.setImageResource(R.drawable.ic_play_enabled);
                mPlayPauseMainIB.setTag(state);

                mStopSecIB.setEnabled(false);
                mStopSecIB.setImageResource(R.drawable.ic_stop_disabled);

                stopStatusUpdateTimer();
                break;
        }
    }

    /**
     * Posts the status request one second ahead; the runnable posts itself again each time it
     * runs.
     */
    private void startStatusUpdateTimer() {
        mStatusHandler.postDelayed(mStatusRunnable, 1000);
    }

    private void stopStatusUpdateTimer() {
        mStatusHandler.removeCallbacks(mStatusRunnable);
    }

    /**
     * While casting, the bar names the device and local volume is disabled. Ending the session
     * hides the bar and enables the volume button again.
     */
    private void managePlayerSessionUI(boolean castSession, String deviceName) {
        if (castSession) {
            mCastContainer.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mp3_cast_tv)).setText(getString(R.string.casting_to, deviceName));
            mVolumeIB.setEnabled(false);
            mVolumeIB.setImageResource(R.drawable.ic_baseline_volume_up_24_disable);
        } else {
            mCastContainer.setVisibility(View.GONE);
            mVolumeIB.setEnabled(true);
            mVolumeIB.setImageResource(R.drawable.ic_baseline_volume_up_24);
        }
    }

    private void handleMediaPlayerError(String errorTag) {
        // A cast failure first gets the normal error state, then its message replaces the generic
        // error text. Calling equals on the constants also handles a null tag.
        updateUiWithPlayBackState(PlaybackStateCompat.STATE_ERROR);

        if (RadioService.PLAYER_ERROR_CAST.equals(errorTag) || RadioService.PLAYER_ERROR_TIMEOUT_CAST.equals(errorTag)) {
            mDescriptionTV.setText(R.string.casting_failed);
        }
    }

    /**
     * Times are in seconds. Example: current 90 and total 360 give progress 90*100/360 = 25. A
     * total of 0 or less sets progress to 0, which avoids division by zero.
     */
    private void updateStreamStatus(long currentStreamTime, long totalStreamTime, int bufferedPercentage) {
        updateTimeToView(mTotalTimeTV, totalStreamTime);
        updateTimeToView(mCurrentTimeTV, currentStreamTime);

        if (totalStreamTime > 0) {
            mSeekBar.setProgress((int) (currentStreamTime * 100 / totalStreamTime));
        } else {
            mSeekBar.setProgress(0);
        }

        // The buffered percentage is used directly as the secondary progress.
        mSeekBar.setSecondaryProgress(bufferedPercentage);
    }

    /**
     * Example: 3725 s gives hour 1, minute 2, second 5, shown as "01:02:05"; 125 s has no hour
     * part and shows "02:05". Zero or negative times show "--:--" and return before the tag is
     * set, so the last positive time stays stored.
     */
    private void updateTimeToView(TextView textView, long time) {
        if (time <= 0) {
            textView.setText("--:--");
            return;
        }
        int sec = (int) (time % 60);
        int min = (int) (time % (60 * 60)) / 60;
        int hour = (int) (time / (60 * 60));
        if (hour <= 0) {
            textView.setText(String.format(Locale.US, "%02d:%02d", min, sec));
        }else {
            textView.setText(String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec));
        }
        textView.setTag(time);
    }

    /**
     * Works from the current-time tag, which exists only after a positive time has been shown. An
     * adjusted value of 0 or less shows "--:--" without changing the tag.
     */
    private void updateCurrentTimeBy30(long second) {
        Object obj = mCurrentTimeTV.getTag();
        if (obj == null) {
            return;
        }
        long time = (long) obj;
        updateTimeToView(mCurrentTimeTV, time + second);
    }

    // endregion

}

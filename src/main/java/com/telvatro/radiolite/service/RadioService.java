/*
 * Plays one current item either through the local RadioPlayer or on a cast device, whichever a
 * cast session currently decides, and keeps a single state for it. Commands arrive from media
 * session callbacks, start intents, audio focus changes and cast session events. Playback changes
 * go through setState or reportError, which update the session, the notification and foreground
 * status, and arm or clear a buffering watchdog. Other results reach the screens as session
 * extras, and each send replaces the previous bundle. Podcast positions are saved from the local
 * player before the current item or the output changes.
 */
package com.telvatro.radiolite.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.player.RadioPlayer;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.LogUtil;
import com.telvatro.radiolite.util.RadioServiceUtil;
import com.telvatro.radiolite.util.StationUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Plays the now-playing item of StationManager, locally through RadioPlayer or on a cast device
 * while a cast session runs. Screens drive it through the media session and read its state and
 * its extras; the alarm and the notification start it with intents.
 */
public class RadioService extends MediaBrowserServiceCompat implements RadioPlayer.Listener {

    private static final String LOG_TAG = "RadioService";
    private static final String PREFIX = "com.telvatro.radiolite.";
    public static final String ACTION_PLAY = PREFIX + "service.play";
    public static final String ACTION_STOP = PREFIX + "service.stop";
    /**
     * reportError puts these codes under one extras key; the _CAST variants are used when the
     * failure happened while a cast session was held.
     */
    public static final String PLAYER_ERROR = "PLAYER_ERROR";
    public static final String PLAYER_ERROR_TIMEOUT = "PLAYER_ERROR_TIMEOUT";
    public static final String PLAYER_ERROR_CAST = "PLAYER_ERROR_CAST";
    public static final String PLAYER_ERROR_TIMEOUT_CAST = "PLAYER_ERROR_TIMEOUT_CAST";
    /** Buffering longer than this ends in an error. */
    static final long BUFFERING_TIMEOUT_MS = 30000;
    /**
     * One id is used by startForeground, notify and the cancel on ACTION_STOP, so the same
     * notification is replaced rather than stacked.
     */
    private static final int NOTIFICATION_ID = 101;
    /**
     * Every state built by buildState advertises this same set, whatever the current state or item
     * type.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY_PAUSE
            | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;

    private MediaSessionCompat mMediaSession;
    private RadioPlayer mPlayer;
    /**
     * The item that play() last read from StationManager; it stays after stop, so cast handover,
     * go-live and skip can reuse it. It is null until the first play().
     */
    private Playable mPlaying;
    private int mState = PlaybackStateCompat.STATE_NONE;
    /**
     * elapsedRealtime at the last local start; sendStreamStatus reports the seconds since then for
     * stations.
     */
    private long mPlayStartedAt;
    /**
     * Allows a single player retry per play() call; playLocally leaves it as it is.
     */
    private boolean mRetried;
    /**
     * Set only when a transient loss pauses playback that was PLAYING, and consumed by the next
     * focus gain.
     */
    private boolean mResumeOnFocusGain;
    /**
     * True once startForegroundService has been sent since the state last left PLAYING/BUFFERING,
     * so the self-start happens once per active stretch.
     */
    private boolean mForeground;
    private AudioFocusRequestCompat mFocusRequest;
    private CastSession mCastSession;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted by setState on BUFFERING and removed by every setState, so it runs only if the state
     * stays BUFFERING for the whole BUFFERING_TIMEOUT_MS.
     */
    private final Runnable mBufferingTimeout = new Runnable() {
        @Override
        public void run() {
            AnalyticsLogger.logEventPlayerFailure(RadioService.this);
            if (mCastSession != null) {
                mCastSession.getRemoteMediaClient().stop();
            } else {
                mPlayer.stop();
            }
            // reportError goes through setState(STATE_ERROR), which also removes this runnable.
            reportError(mCastSession != null ? PLAYER_ERROR_TIMEOUT_CAST : PLAYER_ERROR_TIMEOUT);
        }
    };

    /**
     * The cast client has no player listener, so this is what moves a cast load from BUFFERING to
     * PLAYING; other remote status changes are ignored.
     */
    private final RemoteMediaClient.Callback mRemoteCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            if (mCastSession != null && mState == PlaybackStateCompat.STATE_BUFFERING
                    && mCastSession.getRemoteMediaClient().isPlaying()) {
                setState(PlaybackStateCompat.STATE_PLAYING);
            }
        }
    };

    private final SessionManagerListener<CastSession> mCastListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            AnalyticsLogger.logEventCastConnected(RadioService.this);
            AnalyticsLogger.setPlayerType(RadioService.this, true);
            // State and position are read before the local player is stopped, so they describe the
            // local playback being handed over.
            boolean active = isActive();
            long position = mPlayer.getCurrentPosition();
            // This must run before mCastSession is assigned, because savePodcastPosition skips
            // saving while a cast session is held.
            savePodcastPosition();
            mPlayer.stop();
            mCastSession = session;
            session.getRemoteMediaClient().registerCallback(mRemoteCallback);
            sendCastSession();
            if (active) {
                // Podcasts continue on the cast device at the local position, while stations
                // restart live from 0.
                playOnCast(mPlaying instanceof Podcast ? position : 0);
            } else if (mState != PlaybackStateCompat.STATE_NONE) {
                setState(PlaybackStateCompat.STATE_STOPPED);
            }
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            AnalyticsLogger.setPlayerType(RadioService.this, false);
            boolean active = isActive();
            // The remote position is read before the callback is removed and the session cleared.
            long position = session.getRemoteMediaClient().getApproximateStreamPosition();
            session.getRemoteMediaClient().unregisterCallback(mRemoteCallback);
            // playLocally refuses to run while mCastSession is set, so it is cleared first.
            mCastSession = null;
            sendCastSession();
            if (active) {
                playLocally(mPlaying instanceof Podcast ? position : 0);
            } else if (mState != PlaybackStateCompat.STATE_NONE) {
                setState(PlaybackStateCompat.STATE_STOPPED);
            }
        }
    };

    private final AudioManager.OnAudioFocusChangeListener mFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Restores full volume after a duck, then resumes only if a transient
                            // loss paused active playback.
                            mPlayer.setVolume(1f);
                            if (mResumeOnFocusGain) {
                                mResumeOnFocusGain = false;
                                resume();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            // Ducks to 20% unless the user setting asks to pause, in which case it
                            // falls into the transient-loss branch.
                            if (!RadioServiceUtil.isPlayerPauseInsteadDucking(RadioService.this)) {
                                mPlayer.setVolume(0.2f);
                                break;
                            }
                            // fall through: pause instead of ducking
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // Only PLAYING counts as something to resume, so BUFFERING at loss
                            // time is not resumed on gain.
                            mResumeOnFocusGain = mState == PlaybackStateCompat.STATE_PLAYING;
                            pause();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // A permanent loss pauses and cancels any pending resume.
                            mResumeOnFocusGain = false;
                            pause();
                            break;
                    }
                }
            };

    private final MediaSessionCompat.Callback mSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            play();
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onStop() {
            stop();
        }

        @Override
        public void onSeekTo(long percent) {
            // The podcast bar sends its 0-100 value.
            mPlayer.seekTo(mPlayer.getDuration() * percent / 100);
        }

        @Override
        public void onSkipToNext() {
            // Only podcasts have a next item, and for stations or the last episode nothing
            // changes.
            if (!(mPlaying instanceof Podcast)) {
                return;
            }
            Podcast next = PodcastManager.getInstance().getNextPodcastToPlay((Podcast) mPlaying);
            if (next == null) {
                return;
            }
            // The selection is stored before play(), which reads its item from StationManager.
            StationManager.getInstance().setSelectedPlayable(RadioService.this, next);
            play();
            Bundle extras = new Bundle();
            // This flag is sent after play(), so it replaces any extras that play() set.
            extras.putBoolean(PREFIX + "STATION_CHANGED", true);
            mMediaSession.setExtras(extras);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            switch (action) {
                // A newly connected screen gets the current state, then the alarm and cast extras;
                // each setExtras replaces the bundle, so the cast bundle is the one left
                // afterwards.
                case PREFIX + "media-registered":
                    mMediaSession.setPlaybackState(buildState());
                    sendAlarmStatus();
                    sendCastSession();
                    break;
                case PREFIX + "stream-status":
                    sendStreamStatus();
                    break;
                case PREFIX + "resume":
                    resume();
                    break;
                case PREFIX + "stream_go_live":
                    // This restarts the current item from position 0 on the local player; while
                    // casting, playLocally returns without doing anything.
                    playLocally(0);
                    break;
                case PREFIX + "stream_forward_30":
                    // Seeks 30 s forward or back from the local player's current position.
                    mPlayer.seekTo(mPlayer.getCurrentPosition() + 30000);
                    break;
                case PREFIX + "stream_reverse_30":
                    mPlayer.seekTo(mPlayer.getCurrentPosition() - 30000);
                    break;
                default:
                    LogUtil.d(LOG_TAG, "unknown action " + action);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The player and session are created before the cast listener is registered, because the
        // cast callbacks use both.
        mPlayer = new RadioPlayer(this, this);
        mMediaSession = new MediaSessionCompat(this, LOG_TAG);
        mMediaSession.setCallback(mSessionCallback);
        mMediaSession.setPlaybackState(buildState());
        setSessionToken(mMediaSession.getSessionToken());
        CastContext.getSharedInstance(this).getSessionManager()
                .addSessionManagerListener(mCastListener, CastSession.class);
        // This picks up a cast session that was already running, so the first play goes to the
        // cast device.
        mCastSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        if (mCastSession != null) {
            mCastSession.getRemoteMediaClient().registerCallback(mRemoteCallback);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null, and the null case falls through to MediaButtonReceiver, as does
        // the action-less self-start sent from setState.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            play();
            // The alarm start also refreshes the alarm extras, because a fired alarm may change
            // what getAlarmTime reports.
            sendAlarmStatus();
        } else if (ACTION_STOP.equals(action)) {
            stop();
            // ACTION_STOP ends everything: the foreground notification, the posted notification
            // and the service itself.
            stopForeground(true);
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
            stopSelf();
        } else {
            MediaButtonReceiver.handleIntent(mMediaSession, intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The position is saved while the player still exists, and the watchdog is removed so it
        // cannot run against a released player.
        savePodcastPosition();
        mHandler.removeCallbacks(mBufferingTimeout);
        CastContext.getSharedInstance(this).getSessionManager()
                .removeSessionManagerListener(mCastListener, CastSession.class);
        if (mCastSession != null) {
            mCastSession.getRemoteMediaClient().unregisterCallback(mRemoteCallback);
        }
        abandonFocus();
        mPlayer.release();
        mMediaSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every caller gets a non-null root, which is what lets any client connect.
        return new BrowserRoot(getPackageName(), null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The screens only drive the session; there is nothing to browse.
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    // region playback

    private void play() {
        // Saves the outgoing podcast's position before mPlaying is replaced.
        savePodcastPosition();
        mPlaying = StationManager.getInstance().getNowPlaying(this);
        mRetried = false;
        // With nothing selected, play() leaves the state as it is.
        if (mPlaying == null) {
            return;
        }
        if (TextUtils.isEmpty(mPlaying.getStreamURL())) {
            // Nothing to play: the player screens show such a station as not reachable.
            reportError(PLAYER_ERROR);
            return;
        }
        // The session is activated only when there is a stream to play.
        mMediaSession.setActive(true);
        if (mCastSession != null) {
            // The local player is stopped so that only the cast device plays.
            mPlayer.stop();
            playOnCast(mPlaying instanceof Podcast
                    ? PodcastManager.getInstance().getResumePosition(this, (Podcast) mPlaying) * 1000L : 0);
        } else if (requestFocus()) {
            mPlayer.play(mPlaying, mPlaying instanceof Podcast
                    ? PodcastManager.getInstance().getResumePosition(this, (Podcast) mPlaying) * 1000L : 0);
            mPlayStartedAt = SystemClock.elapsedRealtime();
            setState(PlaybackStateCompat.STATE_BUFFERING);
        }
    }

    private void playLocally(long positionMs) {
        // Used for cast handover and go-live; it keeps mPlaying and mRetried as they are.
        if (mPlaying == null || mCastSession != null || !requestFocus()) {
            return;
        }
        mPlayer.play(mPlaying, positionMs);
        mPlayStartedAt = SystemClock.elapsedRealtime();
        setState(PlaybackStateCompat.STATE_BUFFERING);
    }

    private void playOnCast(long positionMs) {
        // Podcasts are always sent to the cast device, and stations only when not flagged as
        // unsupported.
        boolean castable = mPlaying instanceof Podcast
                || (mPlaying instanceof Station && StationUtil.isRadioSupportsCasting((Station) mPlaying));
        if (!castable) {
            reportError(PLAYER_ERROR_CAST);
            return;
        }
        MediaInfo mediaInfo = new MediaInfo.Builder(mPlaying.getStreamURL())
                .setStreamType(mPlaying instanceof Station ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("audio/mpeg")
                .build();
        // BUFFERING is set before load, so the watchdog runs and the remote callback can later
        // promote the state to PLAYING.
        setState(PlaybackStateCompat.STATE_BUFFERING);
        mCastSession.getRemoteMediaClient().load(mediaInfo, true, positionMs);
    }

    private void pause() {
        // Pausing from any other state does nothing, so a repeated pause or a pause after stop
        // leaves the player alone.
        if (mState != PlaybackStateCompat.STATE_PLAYING && mState != PlaybackStateCompat.STATE_BUFFERING) {
            return;
        }
        savePodcastPosition();
        if (mCastSession != null) {
            mCastSession.getRemoteMediaClient().pause();
        } else {
            mPlayer.pause();
        }
        setState(PlaybackStateCompat.STATE_PAUSED);
    }

    private void resume() {
        // From any state other than PAUSED, this is a full play() that re-reads the item.
        if (mState != PlaybackStateCompat.STATE_PAUSED) {
            play();
        } else if (mCastSession != null) {
            mCastSession.getRemoteMediaClient().play();
            setState(PlaybackStateCompat.STATE_PLAYING);
        } else if (requestFocus()) {
            // The local PLAYING state arrives later through onPlayerStateChanged, whereas the cast
            // branch above sets it at once.
            mPlayer.resume();
        }
    }

    private void stop() {
        savePodcastPosition();
        if (mCastSession != null) {
            mCastSession.getRemoteMediaClient().stop();
        }
        // The local player is stopped even while casting, and the state becomes STOPPED even if
        // nothing was playing.
        mPlayer.stop();
        abandonFocus();
        setState(PlaybackStateCompat.STATE_STOPPED);
    }

    @Override
    public void onPlayerStateChanged(int state) {
        if (state == PlaybackStateCompat.STATE_STOPPED && mPlaying instanceof Podcast) {
            // Played to the end: the next play starts from the beginning.
            ((Podcast) mPlaying).setResumePositionInSec(0);
            PodcastManager.getInstance().setResumePosition(this, (Podcast) mPlaying);
        }
        // An unchanged state is skipped, so the notification is not rebuilt and the watchdog is
        // not restarted.
        if (state != mState) {
            setState(state);
        }
    }

    @Override
    public void onPlayerError() {
        AnalyticsLogger.logEventPlayError(this);
        // The first error after a play() retries once and the second reports PLAYER_ERROR; only
        // play() resets the flag.
        if (!mRetried) {
            mRetried = true;
            mPlayer.retry();
            return;
        }
        AnalyticsLogger.logEventPlayerFailure(this);
        reportError(PLAYER_ERROR);
    }

    private boolean isActive() {
        return mState == PlaybackStateCompat.STATE_PLAYING || mState == PlaybackStateCompat.STATE_BUFFERING;
    }

    private void savePodcastPosition() {
        // Saves only from a prepared local player; positions are truncated to whole seconds, so
        // 95900 ms is stored as 95.
        if (mPlaying instanceof Podcast && mCastSession == null && mPlayer.isPrepared()) {
            ((Podcast) mPlaying).setResumePositionInSec((int) (mPlayer.getCurrentPosition() / 1000));
            PodcastManager.getInstance().setResumePosition(this, (Podcast) mPlaying);
        }
    }

    // endregion

    // region session state, extras and notification

    private void reportError(String code) {
        // Every code, not only the timeouts, goes under the player-timeout key.
        setState(PlaybackStateCompat.STATE_ERROR);
        Bundle extras = new Bundle();
        extras.putString(PREFIX + "player-timeout", code);
        mMediaSession.setExtras(extras);
    }

    private void setState(int state) {
        mState = state;
        // The watchdog is always removed first, so at most one is pending, and only BUFFERING
        // posts a new one.
        mHandler.removeCallbacks(mBufferingTimeout);
        if (state == PlaybackStateCompat.STATE_BUFFERING) {
            mHandler.postDelayed(mBufferingTimeout, BUFFERING_TIMEOUT_MS);
        }
        mMediaSession.setPlaybackState(buildState());
        mMediaSession.setMetadata(RadioServiceUtil.getStationMetaData(this, state));
        android.app.Notification notification = RadioServiceUtil.buildNotification(
                !(mPlaying instanceof Podcast), mPlaying instanceof Podcast, state, mMediaSession, this);
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
            if (!mForeground) {
                // Started as well as bound, so that playback outlives the screens.
                ContextCompat.startForegroundService(this, new Intent(this, RadioService.class));
                mForeground = true;
            }
            startForeground(NOTIFICATION_ID, notification);
        } else {
            mForeground = false;
            // Outside active states the service leaves the foreground but keeps its notification,
            // which notify then re-posts with the new state.
            stopForeground(false);
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification);
        }
    }

    private PlaybackStateCompat buildState() {
        return new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(mState, mPlayer.getCurrentPosition(), 1f)
                .build();
    }

    private void sendStreamStatus() {
        Bundle extras = new Bundle();
        if (mCastSession != null) {
            // While casting, only the casting flag is sent.
            extras.putBoolean(PREFIX + "stream_casting", true);
        } else if (mPlaying instanceof Podcast) {
            // Podcast times are sent as longs in seconds and station times as ints, so readers
            // must use the getter of the matching type.
            extras.putLong(PREFIX + "current_stream_time", mPlayer.getCurrentPosition() / 1000);
            extras.putLong(PREFIX + "total_time_from_play", mPlayer.getDuration() / 1000);
            extras.putInt(PREFIX + "buffered_percentage", mPlayer.getBufferedPercentage());
        } else {
            extras.putInt(PREFIX + "current_stream_time", (int) (mPlayer.getCurrentPosition() / 1000));
            extras.putInt(PREFIX + "total_time_from_play",
                    (int) ((SystemClock.elapsedRealtime() - mPlayStartedAt) / 1000));
        }
        mMediaSession.setExtras(extras);
    }

    private void sendAlarmStatus() {
        Calendar alarmTime = AlarmReceiver.getAlarmTime(this);
        Bundle extras = new Bundle();
        extras.putLong(PREFIX + "alarm-status",
                alarmTime != null && AlarmReceiver.isAlarmExists(this) ? alarmTime.getTimeInMillis() : 0);
        mMediaSession.setExtras(extras);
    }

    private void sendCastSession() {
        Bundle extras = new Bundle();
        extras.putBoolean(PREFIX + "cast-session", mCastSession != null);
        if (mCastSession != null) {
            // The device name is added only while a session exists.
            extras.putString(PREFIX + "cast-device-name", mCastSession.getCastDevice().getFriendlyName());
        }
        mMediaSession.setExtras(extras);
    }

    // endregion

    // region audio focus

    private boolean requestFocus() {
        if (mFocusRequest == null) {
            // The request is built once and reused, so that abandonFocus releases the same request
            // that was granted.
            mFocusRequest = new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributesCompat.Builder()
                            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                            .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                            .build())
                    .setOnAudioFocusChangeListener(mFocusListener)
                    .build();
        }
        // Only an immediate grant counts; any other result means play() and resume() do nothing.
        return AudioManagerCompat.requestAudioFocus(getAudioManager(), mFocusRequest)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void abandonFocus() {
        // Before the first request there is nothing to abandon.
        if (mFocusRequest != null) {
            AudioManagerCompat.abandonAudioFocusRequest(getAudioManager(), mFocusRequest);
        }
    }

    private AudioManager getAudioManager() {
        return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    // endregion
}

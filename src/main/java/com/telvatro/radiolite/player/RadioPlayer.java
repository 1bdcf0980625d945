/*
 * Builds one SimpleExoPlayer on the first play and reuses it for every later item. After release,
 * the next play builds a fresh one. Every control and query method does nothing, or returns 0,
 * while no player exists. Player events return through the Player.Listener callbacks at the end,
 * which map them to PlaybackStateCompat codes for the Listener, so callers follow playback only
 * through that interface.
 */
package com.telvatro.radiolite.player;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;

import java.io.File;

/**
 * The local ExoPlayer behind RadioService. A station streams from its URL, a recording from its
 * file, a podcast from its downloaded file when there is one, else through CacheDataSourceFactory
 * unless the podcast disables the cache. The player's states reach Listener as
 * PlaybackStateCompat states.
 */
public class RadioPlayer implements Player.Listener {

    /**
     * Gets PlaybackStateCompat codes from dispatchState, and onPlayerError when playback fails.
     */
    public interface Listener {
        void onPlayerStateChanged(int state);

        void onPlayerError();
    }

    private final Context mContext;
    private final Listener mListener;
    /**
     * One HTTP factory serves every source, and it follows redirects that switch between http and
     * https.
     */
    private final DefaultHttpDataSource.Factory mHttpFactory;
    private SimpleExoPlayer mExoPlayer;

    public RadioPlayer(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
        mHttpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent("RadioLite")
                .setAllowCrossProtocolRedirects(true);
    }

    public void play(Playable playable, long startPositionMs) {
        // The player is built only when none exists, which is on the first play and after release.
        if (mExoPlayer == null) {
            mExoPlayer = new SimpleExoPlayer.Builder(mContext).build();
            // Registering this object is what routes the player's state and error events to
            // mListener.
            mExoPlayer.addListener(this);
        }
        // Replaces whatever was loaded before and starts the new item at startPositionMs.
        mExoPlayer.setMediaSource(createMediaSource(playable), startPositionMs);
        mExoPlayer.prepare();
        // Playback starts by itself once enough is buffered.
        mExoPlayer.setPlayWhenReady(true);
    }

    private MediaSource createMediaSource(Playable playable) {
        // This factory opens file and content URIs directly and uses mHttpFactory for network
        // URLs.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, mHttpFactory);
        if (playable instanceof Podcast) {
            Podcast podcast = (Podcast) playable;
            File downloaded = CacheUtil.getDownloadedPodcastFile(mContext, podcast.getCode());
            // A downloaded file takes precedence over the network even when the episode disables
            // the cache.
            if (downloaded.isFile()) {
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(Uri.fromFile(downloaded)));
            }
            if (!podcast.getDisableCache()) {
                // The episode is passed to the cache factory along with the shared bandwidth meter
                // and HTTP factory.
                return new ProgressiveMediaSource.Factory(new CacheDataSourceFactory(mContext,
                        DefaultBandwidthMeter.getSingletonInstance(mContext), mHttpFactory, podcast))
                        .createMediaSource(MediaItem.fromUri(podcast.getStreamURL()));
            }
        }
        // Stations, recordings and podcasts with neither a download nor the cache end here, and
        // the factory chooses the source type from the item.
        return new DefaultMediaSourceFactory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(playable.getStreamURL()));
    }

    /** Prepares the current source again after an error, from where it stood. */
    public void retry() {
        if (mExoPlayer != null) {
            // Calling prepare again with no new media source reloads the current one.
            mExoPlayer.prepare();
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(false);
        }
    }

    public void resume() {
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    public void stop() {
        if (mExoPlayer != null) {
            // Stopping keeps the instance, so isPrepared turns false and a later play reuses it.
            mExoPlayer.stop();
        }
    }

    public void release() {
        if (mExoPlayer != null) {
            // Clearing the field makes later calls do nothing until play builds a new player.
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    public boolean isPrepared() {
        // The idle state covers the time before the first play, after stop and after an error.
        return mExoPlayer != null && mExoPlayer.getPlaybackState() != Player.STATE_IDLE;
    }

    public void seekTo(long positionMs) {
        if (mExoPlayer != null) {
            // A negative position is clamped to the start.
            mExoPlayer.seekTo(Math.max(0, positionMs));
        }
    }

    public void setVolume(float volume) {
        if (mExoPlayer != null) {
            mExoPlayer.setVolume(volume);
        }
    }

    public long getCurrentPosition() {
        return mExoPlayer == null ? 0 : mExoPlayer.getCurrentPosition();
    }

    /** @return the duration in ms, or 0 while it is unknown (a live stream) */
    public long getDuration() {
        // ExoPlayer reports an unknown duration as a negative constant, which the next line turns
        // into 0.
        long duration = mExoPlayer == null ? 0 : mExoPlayer.getDuration();
        return duration < 0 ? 0 : duration;
    }

    public int getBufferedPercentage() {
        return mExoPlayer == null ? 0 : mExoPlayer.getBufferedPercentage();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        dispatchState();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        dispatchState();
    }

    /**
     * Both callbacks land here, so a pause or resume that leaves the playback state unchanged is
     * still reported. For example, READY with playWhenReady false maps to STATE_PAUSED.
     */
    private void dispatchState() {
        switch (mExoPlayer.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                mListener.onPlayerStateChanged(mExoPlayer.getPlayWhenReady()
                        ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_PAUSED);
                break;
            case Player.STATE_READY:
                mListener.onPlayerStateChanged(mExoPlayer.getPlayWhenReady()
                        ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
                break;
            case Player.STATE_ENDED:
                mListener.onPlayerStateChanged(PlaybackStateCompat.STATE_STOPPED);
                break;
            // Idle is not forwarded, so errors reach the listener only through onPlayerError.
            default:
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The exception itself is dropped; the listener only learns that playback failed and can
        // call retry.
        mListener.onPlayerError();
    }
}

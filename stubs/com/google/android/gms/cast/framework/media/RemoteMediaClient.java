/*
 * Unlike the Cast framework, commands here change state at once and call callbacks synchronously,
 * and the approximate position stays at the load position instead of advancing during playback.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast framework's RemoteMediaClient: it keeps what was loaded and whether it
 * plays, as a device that accepts every stream would report, and tells its callbacks.
 */
public class RemoteMediaClient {
    private final List<Callback> mCallbacks = new ArrayList<>();
    private MediaInfo mMediaInfo;
    private boolean mPlaying;
    private long mPositionMs;

    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        mMediaInfo = mediaInfo;
        mPositionMs = playPosition;
        mPlaying = autoplay;
        notifyStatus();
    }

    public void play() {
        mPlaying = mMediaInfo != null;
        notifyStatus();
    }

    public void pause() {
        mPlaying = false;
        notifyStatus();
    }

    public void stop() {
        mMediaInfo = null;
        mPlaying = false;
        notifyStatus();
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getApproximateStreamPosition() {
        return mPositionMs;
    }

    private void notifyStatus() {
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onStatusUpdated();
        }
    }
}

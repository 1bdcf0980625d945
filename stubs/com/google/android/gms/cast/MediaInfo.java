/*
 * Keeps only the content id that a cast device is asked to play, which the cast test reads back.
 */
package com.google.android.gms.cast;

/**
 * Stand-in for Google Play services' MediaInfo: what a cast device is asked to play.
 */
public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public static class Builder {
        private final String mContentId;

        public Builder(String contentId) {
            mContentId = contentId;
        }

        /**
         * Ignores the stream type, as setContentType below ignores its argument, unlike the Cast
         * SDK, whose built MediaInfo reports both.
         */
        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setContentType(String contentType) {
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(mContentId);
        }
    }
}

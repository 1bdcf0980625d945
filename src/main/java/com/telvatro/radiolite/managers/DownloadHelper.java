/*
 * Downloads podcast episodes to files given by CacheUtil, one thread per episode, keyed by episode
 * code so the same one is not fetched twice at once. initialize claims the code and starts the
 * thread; download streams into a part file and renames it into place; the result is posted to the
 * main thread, which releases the code and calls the single listener, if one is set.
 */
package com.telvatro.radiolite.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.player.CacheUtil;
import com.telvatro.radiolite.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads podcast episodes into CacheUtil.getDownloadedPodcastFile on background threads and
 * reports each result on the main thread.
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";
    private static DownloadHelper sHelper;
    /**
     * Codes of episodes in flight; added in initialize and removed on the main thread when the
     * download thread ends.
     */
    private final Set<String> mDownloading = new HashSet<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One listener for all downloads; a later setListener replaces it, and null drops the results.
     */
    private Listener mListener;

    public interface Listener {
        void onDownloadComplete(Podcast podcast);

        void onDownloadFailed(Podcast podcast);
    }

    private DownloadHelper() {
    }

    public static DownloadHelper getInstance() {
        if (sHelper == null) {
            sHelper = new DownloadHelper();
        }
        return sHelper;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public boolean isCurrentlyDownloading(Podcast podcast) {
        return mDownloading.contains(podcast.getCode());
    }

    /**
     * Starts downloading the episode; returns -1 when it is already downloading, else 0.
     */
    public int initialize(Context context, final Podcast podcast) {
        // Set.add returns false for a code already present, which is how a repeated request gets
        // -1.
        if (!mDownloading.add(podcast.getCode())) {
            return -1;
        }
        final File file = CacheUtil.getDownloadedPodcastFile(context, podcast.getCode());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean done = download(podcast.getStreamURL(), file);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The code is released before the listener runs, so a listener can start
                        // the same episode again straight away.
                        mDownloading.remove(podcast.getCode());
                        if (mListener == null) {
                            return;
                        }
                        if (done) {
                            mListener.onDownloadComplete(podcast);
                        } else {
                            mListener.onDownloadFailed(podcast);
                        }
                    }
                });
            }
        }).start();
        return 0;
    }

    /**
     * Writes to a part file first, so that the episode's file exists only when it is complete.
     */
    private boolean download(String streamUrl, File file) {
        // For an episode file x.mp3 the bytes go to x.mp3.part until the download is complete.
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(streamUrl).openConnection();
            // getInputStream throws for HTTP error statuses, so a 404 lands in the catch and no
            // episode file is made.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                // read returns -1 at the end of the stream, which ends the loop; data is copied in
                // chunks of up to 16 KiB.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                connection.disconnect();
            }
            // A failed rename counts as a failure, and the part file is deleted below.
            if (part.renameTo(file)) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Download failed for " + streamUrl + ": " + e);
        }
        // Reached on every failure; deleting the part file removes the partial bytes.
        part.delete();
        return false;
    }
}

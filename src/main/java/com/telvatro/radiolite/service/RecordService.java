/*
 * Records the currently playing station's stream to a file for a set number of minutes and reports
 * progress to one Listener. Binding starts the work: onBind reads the minutes, file name and user
 * agent from the intent, starts a one-second CountUpTimer and a background thread that copies the
 * stream into the file, and posts a notification. The timer, stopDownload and a download failure
 * all end recording by setting the volatile mStopDownload flag, which the copy loop checks after
 * each buffer. mTickTime keeps the elapsed time, so a listener attached after the timer has
 * finished still gets recordCompleted.
 */
package com.telvatro.radiolite.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.telvatro.radiolite.exception.RecordingException;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.player.CacheUtil;
import com.telvatro.radiolite.util.LogUtil;
import com.telvatro.radiolite.util.RadioServiceUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RecordService extends Service {

    private static final String TAG = RecordService.class.getSimpleName();
    public static final String SERVICE_EXTRA_TIME = "service_extra_timer_time";
    public static final String SERVICE_EXTRA_USER_AGENT = "service_extra_user_agent";
    public static final String SERVICE_EXTRA_FILE_NAME = "service_extra_name";

    public interface Listener {
        void updateRecordTime(String time);

        void updateRecordSize(String size);

        void recordCompleted(String time);

        void recordStopped();

        void recordFailed();
    }

    public class LocalBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    private static final int NOTIFICATION_ID = 201;

    private NotificationManager mNotificationManager;

    private final IBinder mBinder = new LocalBinder();

    private CountUpTimer mCountUpTimer;
    private Listener mListener;
    private volatile boolean mStopDownload;
    private long mTickTime;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it. Recording is driven by
        // binding, not by start commands.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        String time = intent.getStringExtra(SERVICE_EXTRA_TIME);
        String name = intent.getStringExtra(SERVICE_EXTRA_FILE_NAME);
        String userAgent = intent.getStringExtra(SERVICE_EXTRA_USER_AGENT);

        // The time extra is a whole number of minutes held as a string. Recording starts here on
        // bind, before the binder is returned.
        progressDownload(Long.parseLong(time), name, userAgent);
        showNotification(name);
        return mBinder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, recording stops and the notification is cleared before
        // the service stops itself.
        stopDownload();
        mNotificationManager.cancel(NOTIFICATION_ID);
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    public void stopDownload() {
        // The field is volatile so the download thread sees the change; the copy loop stops after
        // writing at most one more buffer.
        mStopDownload = true;
        if (mCountUpTimer != null) {
            mCountUpTimer.cancel();
        }
        if (mListener != null) {
            mListener.recordStopped();
        }
        // Resetting to 0 keeps setListener from later reporting this stopped recording as
        // completed.
        mTickTime = 0;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
        // If recording finished while no listener was attached, onFinish left mTickTime set. The
        // new listener then gets the missed recordCompleted once, and the time is cleared.
        if (listener != null && mStopDownload && mTickTime > 0) {
            listener.recordCompleted(getTime(mTickTime));
            mTickTime = 0;
        }
    }

    private void showNotification(String name) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = RadioServiceUtil.buildRecorderNotification(this, name);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void progressDownload(long minutes, String name, String userAgent) {
        // The duration is in milliseconds, ticking once per second. For example, 5 minutes gives 5
        // * 60 * 1000 = 300000 ms.
        mCountUpTimer = new CountUpTimer(minutes * 60L * 1000L) {
            public void onTickCount(long elapsedMillis) {
                mTickTime = elapsedMillis;
                if (mListener == null) {
                    return;
                }

                mListener.updateRecordTime(getTime(mTickTime));
            }

            public void onFinish() {
                // Setting the flag ends the download loop when time is up. mTickTime is kept when
                // no listener is attached, so setListener can report completion later.
                mStopDownload = true;
                if (mListener != null) {
                    mListener.recordCompleted(getTime(mTickTime));
                    mTickTime = 0;
                }
            }
        };
        mCountUpTimer.start();

        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadAudioInBackground(name, userAgent);
                } catch (Exception e) {
                    // Any exception, including a connection error, cancels the timer, reports
                    // recordFailed and sets the stop flag.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    LogUtil.e(TAG, e.getMessage());
                    if (mCountUpTimer != null) {
                        mCountUpTimer.cancel();
                    }
                    if (mListener != null) {
                        mListener.recordFailed();
                    }
                    mStopDownload = true;
                    mTickTime = 0;
                }
            }
        });
        downloadThread.start();
        // Cleared so that an earlier recording's elapsed time is not reported before the first
        // tick.
        mTickTime = 0;
    }

    private String getTime(long elapsedTime) {
        // Only minutes within the hour and seconds are shown, each zero-padded to two digits. For
        // example, 125000 ms gives 2 and 5, so 02:05.
        String minute = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(elapsedTime) % 60);
        String second = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(elapsedTime) % 60);
        if (Long.parseLong(minute) < 10) {
            minute = "0" + minute;
        }
        if (Long.parseLong(second) < 10) {
            second = "0" + second;
        }
        return minute + ":" + second;
    }

    private void downloadAudioInBackground(String name, String userAgent) throws Exception {
        String streamUrl = ((Station) StationManager.getInstance().getNowPlaying(this)).getStreamURL();

        URL url = new URL(streamUrl);
        URLConnection urlConnection = url.openConnection();
        urlConnection.setRequestProperty("User-Agent", userAgent);
        // Asks the server for an uncompressed body, so the bytes written are the stream itself.
        urlConnection.setRequestProperty("Accept-Encoding", "identity");
        urlConnection.connect();

        InputStream inputStream = urlConnection.getInputStream();
        if (inputStream == null) {
            throw new RecordingException("RECORD: input stream is null for the url: " + streamUrl);
        } else {
            // The output file is closed by try-with-resources and the input stream by the finally
            // block, even when a read or write throws.
            try (FileOutputStream outputStream = new FileOutputStream(CacheUtil.getFileToRecordRadio(this, name))) {
                long totalBytes = 0;
                int bufferSize = 16 * 1024; // 16K
                byte[] buffer = new byte[bufferSize];
                int bytesRead;

                // Read bytes from the input stream and write them to the output stream
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                    totalBytes += bytesRead;
                    postTotalBytesRead(totalBytes);
                    // Checked after each write, so a stop takes effect at the next buffer
                    // boundary. A read returning -1 at the end of the stream also ends the loop.
                    if (mStopDownload) {
                        break;
                    }
                }
            } finally {
                inputStream.close();
            }
        }
    }

    private void postTotalBytesRead(long totalBytesRead) {
        // Sizes under 1024 bytes are not reported, which keeps exp at 1 or more for the unit
        // lookup below.
        if (mListener == null || totalBytesRead < 1024) {
            return;
        }

        // exp is the largest power of 1024 not above the size. For 1536 bytes, log 1536 / log 1024
        // ≈ 1.06, so exp is 1, the unit is k, and 1536 / 1024 = 1.5, shown as 1.5 kB.
        int exp = (int) (Math.log(totalBytesRead) / Math.log(1024));
        String pre = "" + "kMGTPE".charAt(exp - 1);
        String totalStringBytes = String.format(Locale.US, "%.1f %sB", totalBytesRead / Math.pow(1024, exp), pre);
        mListener.updateRecordSize(totalStringBytes);
    }

    private abstract class CountUpTimer extends CountDownTimer {
        private static final long INTERVAL_MS = 1000;
        private final long duration;

        CountUpTimer(long duration) {
            super(duration, INTERVAL_MS);
            this.duration = duration;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // CountDownTimer reports time remaining, so elapsed time is duration minus remaining.
            // With 60000 ms in total and 59000 left, 1000 ms have passed.
            onTickCount(duration - millisUntilFinished);
        }

        abstract void onTickCount(long elapsedMillis);
    }
}

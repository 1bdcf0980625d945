/*
 * Drives a recording panel: the user picks 1 to 120 minutes, Start binds RecordService with the
 * now-playing station's name, the duration and a user agent, and the service reports time, size
 * and the end back through RecordService.Listener. Those callbacks are posted to the main thread,
 * and the end ones reset the panel and unbind. The host activity must implement Listener so the
 * panel can close it or finish it, and isCurrentlyRecording tells callers whether a recording is
 * in progress.
 */
package com.telvatro.radiolite.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.util.Util;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.RecordsActivity;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.service.RecordService;
import com.telvatro.radiolite.util.AnalyticsLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the now-playing station through RecordService for a chosen number of minutes. Binding
 * starts the recording; unbinding once it has ended lets the service go.
 */
public class RecordDialogFragment extends Fragment implements RecordService.Listener {

    public interface Listener {
        void onRecViewClose();

        void onFinishActivity();
    }

    /**
     * Main-thread handler that moves service callbacks onto the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    private RecordService mService;
    /**
     * Holds bindService's result so unbindService is called only for a binding that was made, and
     * only once.
     */
    private boolean mIsBound;
    private boolean mIsRecording;

    private NumberPicker mMinutesPicker;
    private TextView mTimeTV;
    private TextView mSizeTV;
    private TextView mStatusTV;
    private View mStartButton;
    private View mStopButton;
    private View mRecordsButton;
    private View mCloseButton;

    /**
     * mService stays null until the service connects, so Stop pressed before then does nothing; on
     * connect this fragment becomes the service's listener.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((RecordService.LocalBinder) binder).getService();
            mService.setListener(RecordDialogFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity does not implement Listener.
        mListener = (Listener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_dialog, container, false);
        mMinutesPicker = view.findViewById(R.id.record_np_minutes);
        mMinutesPicker.setMinValue(1);
        mMinutesPicker.setMaxValue(120);
        mMinutesPicker.setValue(5);
        mTimeTV = view.findViewById(R.id.record_tv_time);
        mSizeTV = view.findViewById(R.id.record_tv_size);
        mStatusTV = view.findViewById(R.id.record_tv_status);
        mStartButton = view.findViewById(R.id.record_btn_start);
        mStopButton = view.findViewById(R.id.record_btn_stop);
        mRecordsButton = view.findViewById(R.id.record_btn_records);
        mCloseButton = view.findViewById(R.id.record_ib_close);

        mStartButton.setOnClickListener(v -> startRecording());
        // Stop only asks the service; the panel itself is reset only by a later service callback.
        mStopButton.setOnClickListener(v -> {
            if (mService != null) {
                mService.stopDownload();
            }
        });
        mRecordsButton.setOnClickListener(v -> {
            AnalyticsLogger.logEventViewRecordedFiles(requireContext());
            startActivity(new Intent(requireContext(), RecordsActivity.class));
            mListener.onFinishActivity();
        });
        mCloseButton.setOnClickListener(v -> mListener.onRecViewClose());
        // Starts idle: picker enabled, Start, records and close shown, Stop hidden.
        showRecording(false);
        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the binding if the fragment goes away mid-recording; endBinding tolerates being
        // called again after endRecording.
        endBinding();
        super.onDestroy();
    }

    public boolean isCurrentlyRecording() {
        return mIsRecording;
    }

    private void startRecording() {
        // Locale.US keeps the timestamp's digits the same whatever the device locale.
        String name = StationManager.getInstance().getNowPlaying(requireContext()).getName() + " "
                + new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US).format(new Date());
        Intent intent = new Intent(requireContext(), RecordService.class);
        // The duration goes to the service as a string of minutes, such as "5" for the picker's
        // default.
        intent.putExtra(RecordService.SERVICE_EXTRA_TIME, String.valueOf(mMinutesPicker.getValue()));
        intent.putExtra(RecordService.SERVICE_EXTRA_FILE_NAME, name);
        intent.putExtra(RecordService.SERVICE_EXTRA_USER_AGENT,
                Util.getUserAgent(requireContext(), getString(R.string.app_name)));
        AnalyticsLogger.logEventStartRecording(requireContext());
        mTimeTV.setText(R.string.record_zero_time);
        mSizeTV.setText("");
        mStatusTV.setText(R.string.recording);
        // The panel switches to recording before the bind, so Start is hidden and cannot be
        // pressed again while the service connects.
        showRecording(true);
        // Binds through the application context; endBinding unbinds through the same one, since a
        // connection is registered with the context that bound it.
        mIsBound = requireContext().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void showRecording(boolean recording) {
        mIsRecording = recording;
        mMinutesPicker.setEnabled(!recording);
        mStartButton.setVisibility(recording ? View.GONE : View.VISIBLE);
        mStopButton.setVisibility(recording ? View.VISIBLE : View.GONE);
        mRecordsButton.setVisibility(recording ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the close button's space, so the layout does not shift
        // while recording.
        mCloseButton.setVisibility(recording ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Called when a recording has ended one way or another; the service goes once unbound.
     */
    private void endRecording(String status) {
        endBinding();
        // The service can end a recording after the view is gone; the binding is still released
        // and only the view updates are skipped.
        if (getView() != null) {
            mStatusTV.setText(status);
            showRecording(false);
        }
    }

    private void endBinding() {
        if (mService != null) {
            // Clearing the listener first stops further callbacks from reaching this fragment
            // before the service reference is dropped.
            mService.setListener(null);
            mService = null;
        }
        if (mIsBound) {
            mIsBound = false;
            requireContext().getApplicationContext().unbindService(mConnection);
        }
    }

    // RecordService calls these from its download thread too, so each one runs on the main thread.

    @Override
    public void updateRecordTime(String time) {
        mHandler.post(() -> {
            if (getView() != null) {
                mTimeTV.setText(time);
            }
        });
    }

    @Override
    public void updateRecordSize(String size) {
        mHandler.post(() -> {
            if (getView() != null) {
                mSizeTV.setText(size);
            }
        });
    }

    @Override
    public void recordCompleted(String time) {
        mHandler.post(() -> {
            // isAdded is checked because getString, and requireContext in endBinding, need an
            // attached fragment, and the post may run after it detaches.
            if (isAdded()) {
                mTimeTV.setText(time);
                endRecording(getString(R.string.record_completed));
            }
        });
    }

    @Override
    public void recordStopped() {
        mHandler.post(() -> {
            if (isAdded()) {
                endRecording(getString(R.string.record_stopped));
            }
        });
    }

    @Override
    public void recordFailed() {
        mHandler.post(() -> {
            if (isAdded()) {
                endRecording(getString(R.string.record_failed));
            }
        });
    }
}

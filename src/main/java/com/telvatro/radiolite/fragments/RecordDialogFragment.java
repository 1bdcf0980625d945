package com.telvatro.radiolite.fragments;

import androidx.fragment.app.Fragment;

/**
 * Records the now-playing station through RecordService for a chosen number of minutes.
 */
public class RecordDialogFragment extends Fragment {

    public interface Listener {
        void onRecViewClose();

        void onFinishActivity();
    }

    private boolean mIsRecording;

    public boolean isCurrentlyRecording() {
        return mIsRecording;
    }
}

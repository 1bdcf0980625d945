package com.telvatro.radiolite.fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Asks whether next and previous go round the favourites or all stations.
 */
public class NextFromFavoriteDialog extends DialogFragment {

    private static final String ARG_CANCELABLE = "ARG_CANCELABLE";

    public static NextFromFavoriteDialog newInstance(boolean cancelable) {
        NextFromFavoriteDialog dialog = new NextFromFavoriteDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CANCELABLE, cancelable);
        dialog.setArguments(args);
        return dialog;
    }
}

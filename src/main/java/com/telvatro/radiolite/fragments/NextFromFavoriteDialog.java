package com.telvatro.radiolite.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.managers.PreferenceHelper;

/**
 * Asks whether next and previous go round the favourites or all stations. The answer is saved
 * under KEY_NEXT_VALUE (true for favourites) and KEY_NEXT_DIALOG_VALUE marks it as asked.
 */
public class NextFromFavoriteDialog extends DialogFragment {

    private static final String ARG_CANCELABLE = "ARG_CANCELABLE";

    /**
     * @param cancelable whether the dialog may be left without an answer
     */
    public static NextFromFavoriteDialog newInstance(boolean cancelable) {
        NextFromFavoriteDialog dialog = new NextFromFavoriteDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CANCELABLE, cancelable);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(requireArguments().getBoolean(ARG_CANCELABLE));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext(), android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(R.string.next_from_favorite_title)
                .setMessage(R.string.next_from_favorite_message)
                .setPositiveButton(R.string.next_from_favorite_favorites, (dialog, which) -> saveChoice(true))
                .setNegativeButton(R.string.next_from_favorite_all, (dialog, which) -> saveChoice(false))
                .create();
    }

    private void saveChoice(boolean favorites) {
        PreferenceHelper.setBoolean(requireContext(), PreferenceHelper.KEY_NEXT_VALUE, favorites);
        PreferenceHelper.setBoolean(requireContext(), PreferenceHelper.KEY_NEXT_DIALOG_VALUE, true);
    }
}

/*
 * Opens a popup under the anchor as soon as it is constructed; the popup holds a bar bound to the
 * music stream volume.
 */
package com.telvatro.radiolite.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.telvatro.radiolite.R;

/**
 * A popup under the anchor with a bar that sets the media volume.
 */
public class VolumeTooltip {

    public VolumeTooltip(Context context, View anchor) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        SeekBar seekBar = new SeekBar(context);
        // The bar's range is the stream's own volume steps, and it starts at the current level.
        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags write the volume, so the initial setProgress does not echo back.
                if (fromUser) {
                    // Flags 0 change the volume without showing the system volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        // 200 dp in pixels, so a density of 2.0 gives 400.
        int width = (int) (200 * context.getResources().getDisplayMetrics().density);
        PopupWindow popupWindow = new PopupWindow(seekBar, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimaryDark)));
        popupWindow.showAsDropDown(anchor);
    }
}

package com.telvatro.radiolite.views;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The players' ad box (skeleton).
 */
public class AdPlayerView extends LinearLayout {

    public interface Listener {
        void onAdLoaded();
    }

    public AdPlayerView(Context context, final Listener listener) {
        super(context);
    }
}

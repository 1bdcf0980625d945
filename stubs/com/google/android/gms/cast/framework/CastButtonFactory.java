package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the Cast framework's CastButtonFactory: with no media router here the route item
 * stays a plain menu item, handed back as the real factory does. Like a route button, it is shown
 * while the cast state is not NO_DEVICES_AVAILABLE and hidden otherwise, following later changes.
 */
public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        CastContext castContext = CastContext.getSharedInstance(context);
        WeakReference<MenuItem> itemReference = new WeakReference<>(item);
        CastStateListener visibility = new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
                MenuItem routeItem = itemReference.get();
                if (routeItem == null) {
                    castContext.removeCastStateListener(this);
                } else {
                    routeItem.setVisible(newState != CastState.NO_DEVICES_AVAILABLE);
                }
            }
        };
        castContext.addCastStateListener(visibility);
        visibility.onCastStateChanged(castContext.getCastState());
        return item;
    }
}

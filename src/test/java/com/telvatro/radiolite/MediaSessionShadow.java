package com.telvatro.radiolite;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part that Robolectric lacks: it keeps a MediaSession's metadata and extras from its
 * MediaControllers. This shadow hands them over as Android does: a controller reads the session's
 * latest metadata and extras, and its callbacks hear each change (onMetadataChanged,
 * onExtrasChanged) on their handlers. Registered with {@link Controller} in robolectric.properties.
 */
@Implements(MediaSession.class)
public class MediaSessionShadow extends ShadowMediaSession {
    private static final List<MediaSessionShadow> SESSIONS = new ArrayList<>();

    @RealObject
    private MediaSession mSession;
    private MediaMetadata mMetadata;
    private Bundle mExtras;

    @Implementation
    @Override
    protected void __constructor__(Context context, String tag) {
        super.__constructor__(context, tag);
        SESSIONS.add(this);
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        mMetadata = metadata;
        dispatch("MSG_UPDATE_METADATA", metadata);
    }

    @Implementation
    protected void setExtras(Bundle extras) {
        mExtras = extras;
        dispatch("MSG_UPDATE_EXTRAS", extras);
    }

    private void dispatch(String message, Object value) {
        int what = ReflectionHelpers.getStaticField(MediaController.class, message);
        for (Controller controller : new ArrayList<>(Controller.LISTENING)) {
            if (controller.session() == this) {
                ReflectionHelpers.callInstanceMethod(MediaController.class, controller.mController, "postMessage",
                        ClassParameter.from(int.class, what),
                        ClassParameter.from(Object.class, value),
                        ClassParameter.from(Bundle.class, null));
            }
        }
    }

    private static MediaSessionShadow forToken(MediaSession.Token token) {
        for (MediaSessionShadow session : SESSIONS) {
            MediaSession.Token own = session.mSession.getSessionToken();
            if (own == token || (own != null && token != null && ReflectionHelpers.getField(own, "mBinder")
                    == ReflectionHelpers.getField(token, "mBinder"))) {
                return session;
            }
        }
        return null;
    }

    @Resetter
    public static void resetSessions() {
        SESSIONS.clear();
        Controller.LISTENING.clear();
        ShadowMediaSession.reset();
    }

    /** The controller side: reads its session's metadata and extras, and listens for changes. */
    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        static final List<Controller> LISTENING = new ArrayList<>();

        @RealObject
        private MediaController mController;

        MediaSessionShadow session() {
            return forToken(mController.getSessionToken());
        }

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            MediaSessionShadow session = session();
            return session != null ? session.mMetadata : super.getMetadata();
        }

        @Implementation
        @Override
        protected Bundle getExtras() {
            MediaSessionShadow session = session();
            return session != null ? session.mExtras : super.getExtras();
        }

        @Filter
        @Override
        protected void registerCallback(MediaController.Callback callback, Handler handler) {
            super.registerCallback(callback, handler);
            if (!LISTENING.contains(this)) {
                LISTENING.add(this);
            }
        }
    }
}

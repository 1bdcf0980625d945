/*
 * Robolectric shadows that connect framework media sessions to their controllers within one test
 * process. A session enters a static list when its callback is set, and a controller finds its
 * session by matching the session token. Metadata and extras set on a session are stored and
 * posted through MediaController's own message path to each controller that registered a callback.
 * Transport controls and media buttons call the session's private dispatch methods by reflection,
 * with a caller built from the session. resetSessions clears both static lists between tests.
 */
package com.telvatro.radiolite;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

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
 * The host's part that Robolectric lacks: it joins a MediaSession to its MediaControllers only
 * for playback state. These shadows join them as Android does: a controller's transport controls
 * and media buttons reach the session's callback, the controller reads the session's latest
 * metadata and extras, and its callbacks hear each change (onMetadataChanged, onExtrasChanged) on
 * their handlers. Registered with {@link Controller} and {@link Controls} in robolectric.properties.
 */
@Implements(MediaSession.class)
public class MediaSessionShadow extends ShadowMediaSession {
    /**
     * Static, so it outlives a single session and is cleared by the resetter.
     */
    private static final List<MediaSessionShadow> SESSIONS = new ArrayList<>();

    @RealObject
    private MediaSession mSession;
    private MediaMetadata mMetadata;
    private Bundle mExtras;

    @Filter
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        // As a filter this runs alongside the framework's setCallback and only records the
        // session; the contains check keeps a second setCallback from adding it twice.
        if (!SESSIONS.contains(this)) {
            SESSIONS.add(this);
        }
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        // The value is stored before dispatch, so a controller reading getMetadata inside its
        // callback sees the new value.
        mMetadata = metadata;
        dispatch("MSG_UPDATE_METADATA", metadata);
    }

    @Implementation
    protected void setExtras(Bundle extras) {
        mExtras = extras;
        dispatch("MSG_UPDATE_EXTRAS", extras);
    }

    private void dispatch(String message, Object value) {
        // Looks up the message code by name on MediaController and uses its private postMessage,
        // so callbacks run on their own handlers as they would on a device.
        int what = ReflectionHelpers.getStaticField(MediaController.class, message);
        // Iterates over a copy, so callbacks that register more controllers do not disturb the
        // loop, and only controllers whose token resolves to this session are reached.
        for (Controller controller : new ArrayList<>(Controller.LISTENING)) {
            if (controller.session() == this) {
                ReflectionHelpers.callInstanceMethod(MediaController.class, controller.mController, "postMessage",
                        ClassParameter.from(int.class, what),
                        ClassParameter.from(Object.class, value),
                        ClassParameter.from(Bundle.class, null));
            }
        }
    }

    /** Runs the session's dispatchX(caller, args...) as a command from a controller would. */
    void command(String method, Object... args) {
        Class<?>[] types = new Class<?>[args.length + 1];
        Object[] values = new Object[args.length + 1];
        // The first parameter is always the caller, built from the session's toString with pid and
        // uid 0.
        types[0] = MediaSessionManager.RemoteUserInfo.class;
        values[0] = new MediaSessionManager.RemoteUserInfo(mSession.toString(), 0, 0);
        for (int i = 0; i < args.length; i++) {
            // Long maps to primitive long and any other argument type to Bundle; for example,
            // command("dispatchSeekTo", 5000L) finds dispatchSeekTo(RemoteUserInfo, long).
            types[i + 1] = args[i] instanceof Long ? long.class : args[i] instanceof String ? String.class
                    : args[i] instanceof Intent ? Intent.class : Bundle.class;
            values[i + 1] = args[i];
        }
        try {
            java.lang.reflect.Method dispatch = MediaSession.class.getDeclaredMethod(method, types);
            dispatch.setAccessible(true);
            dispatch.invoke(mSession, values);
        } catch (ReflectiveOperationException e) {
            // A lookup or invoke failure fails the test with its cause.
            throw new AssertionError(e);
        }
    }

    private static MediaSessionShadow forToken(MediaSession.Token token) {
        for (MediaSessionShadow session : SESSIONS) {
            MediaSession.Token own = session.mSession.getSessionToken();
            // Tokens match by identity or equals; with no match the result is null, and the
            // controller getters then fall back to Robolectric's own values.
            if (own == token || (own != null && own.equals(token))) {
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
        /**
         * Only controllers that registered a callback receive dispatched updates.
         */
        static final List<Controller> LISTENING = new ArrayList<>();

        @RealObject
        private MediaController mController;

        MediaSessionShadow session() {
            // The session is looked up on each call, because a session may register after the
            // controller exists.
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
            // Calling super keeps Robolectric's own callback list as well.
            super.registerCallback(callback, handler);
            if (!LISTENING.contains(this)) {
                LISTENING.add(this);
            }
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
            // The key event is wrapped in an ACTION_MEDIA_BUTTON intent, the form the session's
            // media button dispatch receives, and the method always returns true.
            session().command("dispatchMediaButton",
                    new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent));
            return true;
        }
    }

    /** A controller's transport controls: each reaches the session's callback. */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls mControls;

        private MediaSessionShadow session() {
            // this$0 is the outer MediaController that the inner TransportControls instance
            // belongs to.
            MediaController controller = ReflectionHelpers.getField(mControls, "this$0");
            return forToken(controller.getSessionToken());
        }

        @Implementation
        protected void play() {
            session().command("dispatchPlay");
        }

        @Implementation
        protected void pause() {
            session().command("dispatchPause");
        }

        @Implementation
        protected void stop() {
            session().command("dispatchStop");
        }

        @Implementation
        protected void seekTo(long position) {
            session().command("dispatchSeekTo", position);
        }

        @Implementation
        protected void skipToNext() {
            session().command("dispatchNext");
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            // A null argument bundle is replaced with an empty one, so the session's custom action
            // callback receives a Bundle rather than null.
            session().command("dispatchCustomAction", action, args == null ? new Bundle() : args);
        }
    }
}

/*
 * Drives RadioService end to end through a MediaControllerCompat from ServiceHost, with stations
 * and episodes streamed from a LocalHttpServer. The controller callback records every playback
 * state and extras bundle the service publishes, in order. The reaches and extras helpers run the
 * looper through ServiceHost.runUntil and then read those records. The tests cover play, pause,
 * resume and stop, audio focus, stream errors, podcast resume and seeking, skipping episodes,
 * alarms, cast sessions and the recommendation notification.
 */
package com.telvatro.radiolite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.support.v4.media.session.PlaybackStateCompat.*;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.gson.Gson;
import com.telvatro.radiolite.LocalHttpServer;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.ServiceHost;
import com.telvatro.radiolite.TestState;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.notification.Notification;
import com.telvatro.radiolite.util.RadioServiceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {
    /**
     * Prefix of the service's custom action names and of its extras keys.
     */
    private static final String P = "com.telvatro.radiolite.";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<Bundle> mExtras = new ArrayList<>();
    private final List<Integer> mStates = new ArrayList<>();
    private LocalHttpServer mServer;
    private ServiceController<RadioService> mService;
    private MediaControllerCompat mController;
    /**
     * Read when the test object is made, so tearDown can put it back whatever a test did to it.
     */
    private final String mDatabase = System.getProperty("firebase.database.json");

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // about 52 s of MP3 frames
        mServer = new LocalHttpServer().serve("/live", LocalHttpServer.mp3(2000)).serve("/ep1", LocalHttpServer.mp3(2000));
        mService = ServiceHost.bind();
        mController = ServiceHost.connect();
        // Order matters: mStates is later searched to show that buffering came before playing.
        mController.registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onExtrasChanged(Bundle extras) {
                mExtras.add(extras);
            }

            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                mStates.add(state.getState());
            }
        });
    }

    @After
    public void tearDown() {
        mService.destroy();
        mServer.close();
        System.setProperty("firebase.database.json", mDatabase);
    }

    private <T> T model(Class<T> type, String json) {
        // HOST marks where the server's base URL goes; Gson's lenient parsing accepts the
        // single-quoted JSON with unquoted names used here.
        return new Gson().fromJson(json.replace("HOST", mServer.url("")), type);
    }

    private Station station(String code, String path) {
        return model(Station.class, "{code:'" + code + "',name:'Radio " + code + "',streamURL:'HOST" + path + "'}");
    }

    private MediaControllerCompat.TransportControls controls() {
        return mController.getTransportControls();
    }

    private void select(com.telvatro.radiolite.models.Playable playable) {
        StationManager.getInstance().setSelectedPlayable(mApp, playable);
    }

    private boolean reaches(int state, long maxMillis) {
        // Polls the controller's current state until it equals state or maxMillis runs out,
        // returning what runUntil reports.
        return ServiceHost.runUntil(() -> mController.getPlaybackState().getState() == state, maxMillis);
    }

    private Bundle extras(String key) {
        // The condition is never true, so this only runs the looper for 100 ms to let pending
        // extras arrive. The newest bundle holding the key then wins, and null comes back if none
        // has it.
        ServiceHost.runUntil(() -> false, 100);
        for (int i = mExtras.size() - 1; i >= 0; i--) {
            if (mExtras.get(i).containsKey(P + key)) {
                return mExtras.get(i);
            }
        }
        return null;
    }

    @Test
    public void stationPlaysPausesResumesAndStops() {
        select(station("s1", "/live"));
        controls().play();
        assertTrue(reaches(STATE_PLAYING, 10000));
        int buffering = mStates.indexOf(STATE_BUFFERING);
        // Buffering must appear, and before the first PLAYING.
        assertTrue(buffering >= 0 && buffering < mStates.indexOf(STATE_PLAYING));
        assertEquals("Radio s1", mController.getMetadata().getDescription().getTitle().toString());

        controls().pause();
        assertTrue(reaches(STATE_PAUSED, 1000));
        // Stays paused for 12 s so that the live stream gets ahead of the playback position.
        ServiceHost.runUntil(() -> false, 12000);
        controls().sendCustomAction(P + "stream-status", null);
        Bundle status = extras("current_stream_time");
        // paused 12 s behind: the player screen offers "go live"
        assertTrue(status.getInt(P + "total_time_from_play") - status.getInt(P + "current_stream_time") > 10);

        // Resuming goes through the custom action rather than through play.
        controls().sendCustomAction(P + "resume", null);
        assertTrue(reaches(STATE_PLAYING, 5000));
        controls().stop();
        assertTrue(reaches(STATE_STOPPED, 1000));
    }

    @Test
    public void focusLossDucksOrPausesAsTheSettingSays() {
        select(station("s1", "/live"));
        controls().play();
        assertTrue(reaches(STATE_PLAYING, 10000));
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(mApp.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // By default a duckable loss only lowers the volume, so no pause comes within 500 ms. With
        // the pause-instead-of-ducking setting on, the same loss pauses, and regaining focus plays
        // again.
        assertTrue(!reaches(STATE_PAUSED, 500));
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mApp.getString(R.string.ket_pause_instead_of_ducking), true).apply();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(reaches(STATE_PAUSED, 500));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(reaches(STATE_PLAYING, 5000));
    }

    @Test
    public void unreachableStreamEndsInErrorWithCode() {
        select(station("s1", "/missing"));
        controls().play();
        // Up to 40 s is allowed for the failure on a path the server does not serve. The error
        // code is then sent under the player-timeout extra.
        assertTrue(reaches(STATE_ERROR, 40000));
        assertTrue(extras("player-timeout").getString(P + "player-timeout").startsWith("PLAYER_ERROR"));
    }

    @Test
    public void podcastResumesAtSavedPositionAndSeeksByPercent() {
        Podcast podcast = model(Podcast.class, "{code:'e1',name:'Show',streamURL:'HOST/ep1'}");
        podcast.setResumePositionInSec(20);
        // The position is saved from one object, and the selected Podcast is a fresh one with the
        // same code, so the service must find the position through PodcastManager.
        PodcastManager.getInstance().setResumePosition(mApp, podcast);
        select(model(Podcast.class, "{code:'e1',streamURL:'HOST/ep1'}"));
        controls().play();
        assertTrue(reaches(STATE_PLAYING, 10000));
        controls().sendCustomAction(P + "stream-status", null);
        // Playback starts at the saved 20 s or later.
        assertTrue(extras("current_stream_time").getLong(P + "current_stream_time") >= 20);

        // Taken as a percentage: 50 percent of the 52 s episode is 26 s, which is checked below to
        // within one second.
        controls().seekTo(50);
        assertTrue(reaches(STATE_PLAYING, 10000));
        controls().sendCustomAction(P + "stream-status", null);
        Bundle status = extras("current_stream_time");
        assertEquals(52, status.getLong(P + "total_time_from_play"));
        assertEquals(26, status.getLong(P + "current_stream_time"), 1);
    }

    @Test
    public void skipToNextPlaysNextEpisodeAndSaysStationChanged() {
        // Show h1 with two episodes, e1 and e2, both on the same served file.
        TestState.useDatabase("{podcastContent:{h1:{a:{code:'e1',streamURL:'HOST/ep1'},b:{code:'e2',streamURL:'HOST/ep1'}}}}"
                .replace("HOST", mServer.url("")));
        PodcastManager.getInstance().loadPodcastByKey(mApp, model(PodcastHead.class, "{code:'h1'}"), "h1", null);
        // loadPodcastByKey answers later, so the looper runs for up to 1 s until the list exists.
        ServiceHost.runUntil(() -> PodcastManager.getInstance().getPodcastList(null, "h1") != null, 1000);
        select(PodcastManager.getInstance().getPodcastList(null, "h1").get(0));
        controls().play();
        controls().skipToNext();
        // skipToNext moves the selection to e2, reports that with STATION_CHANGED, and then plays
        // it.
        assertTrue(extras("STATION_CHANGED").getBoolean(P + "STATION_CHANGED"));
        assertEquals("e2", ((Podcast) StationManager.getInstance().getNowPlaying(mApp)).getCode());
        assertTrue(reaches(STATE_PLAYING, 10000));
    }

    @Test
    public void alarmPlaysItsStation() {
        select(station("s1", "/live"));
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR, 1);
        // Sets an alarm an hour ahead for s2 while s1 is selected, then fires the receiver
        // directly instead of waiting.
        AlarmReceiver.setAlarm(mApp, station("s2", "/live"), time);
        new AlarmReceiver().onReceive(mApp, new Intent(AlarmReceiver.ACTION_ALARM));
        Intent start = shadowOf(mApp).getNextStartedService();
        // Robolectric only records started services, so the one with the play action is picked out
        // and handed to the service by hand.
        while (start != null && !(P + "service.play").equals(start.getAction())) {
            start = shadowOf(mApp).getNextStartedService();
        }
        assertNotNull(start);
        mService.withIntent(start).startCommand(0, 1);
        assertTrue(reaches(STATE_PLAYING, 10000));
        // The alarm's station is playing, not the one that was selected.
        assertEquals("Radio s2", mController.getMetadata().getDescription().getTitle().toString());
        assertEquals(0, extras("alarm-status").getLong(P + "alarm-status"));
    }

    @Test
    public void castSessionTakesPlaybackAndGivesItBack() {
        select(station("s1", "/live"));
        controls().play();
        assertTrue(reaches(STATE_PLAYING, 10000));
        SessionManager sessions = CastContext.getSharedInstance(mApp).getSessionManager();
        // Starts a session from outside with this device name, as picking a device would.
        sessions.startSession("Living room");
        Bundle cast = extras("cast-session");
        assertTrue(cast.getBoolean(P + "cast-session"));
        assertEquals("Living room", cast.getString(P + "cast-device-name"));
        // The cast device is given the station's stream URL, and the controller still reports
        // PLAYING.
        assertEquals(mServer.url("/live"),
                sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getContentId());
        assertTrue(reaches(STATE_PLAYING, 100));

        // a station that can't be cast
        StationManager.getInstance().setSelectedPlayable(mApp,
                model(Station.class, "{code:'s3',streamURL:'HOST/live',castNotSupport:true}"));
        controls().play();
        // During a session, a station marked castNotSupport fails with PLAYER_ERROR_CAST.
        assertTrue(reaches(STATE_ERROR, 100));
        assertEquals("PLAYER_ERROR_CAST", extras("player-timeout").getString(P + "player-timeout"));

        select(station("s1", "/live"));
        controls().play();
        // Ending the session reports cast-session false, and playback comes back to the local
        // player.
        sessions.endCurrentSession(true);
        assertTrue(!extras("cast-session").getBoolean(P + "cast-session"));
        assertTrue(reaches(STATE_PLAYING, 10000));
    }

    @Test
    public void createNotificationPostsRecommendationWithStoreLink() {
        // The store link checked below is built from the notification's package name.
        RadioServiceUtil.createNotification(mApp, null, new Notification("com.example.app", "New app", "Try it"));
        List<android.app.Notification> posted =
                shadowOf((NotificationManager) mApp.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New app", posted.get(0).extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Try it", posted.get(0).extras.getString(NotificationCompat.EXTRA_TEXT));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", open.getDataString());
    }
}

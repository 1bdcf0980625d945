/*
 * Drives the app's activities against a bound RadioService. Before each test, a local HTTP server
 * serves an MP3 at /one and a one-station tree pointing at it is written. The service is then
 * bound and that station is loaded, before any activity opens. Tests act through clicks, menu
 * items or a MediaControllerCompat. They wait with ServiceHost.runUntil, which advances the main
 * looper in 20 ms steps, until the playback state or a view's tag settles. Singletons are reset
 * first, so no manager carries stations or a selection over from an earlier test.
 */
package com.telvatro.radiolite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.cast.framework.CastContext;
import com.google.gson.Gson;
import com.telvatro.radiolite.LocalHttpServer;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.ServiceHost;
import com.telvatro.radiolite.TestState;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.AlarmReceiver;
import com.telvatro.radiolite.service.RadioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Holds the server for the whole test; one test adds the /later path partway through, to turn
     * a failing stream into a working one.
     */
    private LocalHttpServer mServer;
    /**
     * Kept so tearDown can destroy the same service instance that bind() registered for binding.
     */
    private ServiceController<RadioService> mService;
    private Station mStation;

    @Before
    public void setUp() throws IOException {
        // Must run before loadRadios; otherwise getInstance() would return managers still holding
        // an earlier test's stations and selection.
        TestState.reset();
        mServer = new LocalHttpServer().serve("/one", LocalHttpServer.mp3(2000));
        // Written with single quotes and turned into valid JSON by swapping every ' for ", so the
        // Java string needs no escapes. The tree holds an adMob entry and one radio, code r1,
        // whose streamURL is the server's /one.
        TestState.useDatabase(("{'adMob':{'banner':'b','interstitial':'i'},'radios':{'a':{'code':'r1',"
                + "'name':'Radio One','description':'Songs','streamURL':'" + mServer.url("/one") + "'}}}")
                .replace('\'', '"'));
        // Binding comes before anything connects, so MediaBrowserCompat connections from
        // activities and from ServiceHost.connect() find the service's binder.
        mService = ServiceHost.bind();
        RadioManager.getInstance().loadRadios(mApp, 1, null);
        // Loading is not finished when loadRadios returns, so the clock is advanced until
        // StationManager reports it is initialized. The false result on timeout is ignored; get(0)
        // then fails if nothing loaded.
        ServiceHost.runUntil(StationManager.getInstance()::isInitialized, 1000);
        mStation = RadioManager.getInstance().getAllStations().get(0);
    }

    @After
    public void tearDown() {
        // Destroys the service before closing the server, so the player is not left reading from a
        // closed socket.
        mService.destroy();
        mServer.close();
    }

    /** The station grid, as the home screen's "see all" opens it. */
    private SelectableListActivity openStationList() {
        // The wrapped context swallows the intent. The activity is then built without it, so this
        // relies on openActivity keeping the "Radios" title and the stations somewhere the
        // activity reads without intent extras.
        SelectableListActivity.openActivity(new ContextWrapper(mApp) {
            @Override
            public void startActivity(Intent intent) {
            }
        }, "Radios", RadioManager.getInstance().getAllStations());
        return Robolectric.buildActivity(SelectableListActivity.class).setup().get();
    }

    /**
     * The state is null until the session has published one, so a null state counts as not in any
     * state instead of throwing.
     */
    private static boolean isInState(MediaControllerCompat controller, int state) {
        return controller.getPlaybackState() != null && controller.getPlaybackState().getState() == state;
    }

    @Test
    public void selectingAStationOpensItsPlayerPlayingIt() {
        SelectableListActivity list = openStationList();
        // Selecting before the activity's browser has connected would leave it with no
        // MediaControllerCompat. The test waits up to 1000 ms for that connection.
        ServiceHost.runUntil(() -> MediaControllerCompat.getMediaController(list) != null, 1000);

        list.onSelectableListItemSelected(mStation);

        // Robolectric records started activities without launching them, so the player is built by
        // hand from the recorded intent.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(RadioPlayerActivity.class.getName(), next.getComponent().getClassName());
        RadioPlayerActivity player = Robolectric.buildActivity(RadioPlayerActivity.class, next).setup().get();
        assertEquals("Radio One", ((TextView) player.findViewById(R.id.player_station_name_tv)).getText().toString());
        MediaControllerCompat controller = ServiceHost.connect();
        // A separate controller watches the session. It gets 10000 ms for the player to fetch and
        // decode the stream from the local server.
        assertTrue(ServiceHost.runUntil(() -> isInState(controller, PlaybackStateCompat.STATE_PLAYING), 10000));
        assertEquals("r1", ((Station) StationManager.getInstance().getNowPlaying(mApp)).getCode());
    }

    @Test
    public void miniPlayerShowsNowPlayingAndItsButtonStopsPlayback() {
        // Selects and plays without any UI, so the list opens with playback already running.
        StationManager.getInstance().setSelectedPlayable(mApp, mStation);
        MediaControllerCompat controller = ServiceHost.connect();
        controller.getTransportControls().play();
        assertTrue(ServiceHost.runUntil(() -> isInState(controller, PlaybackStateCompat.STATE_PLAYING), 10000));

        SelectableListActivity list = openStationList();
        View button = list.findViewById(R.id.mini_player_play_stop_ib);
        // The mini player stores the playback state int in its button's tag. It is boxed to
        // Integer because the tag is an Object and equals needs the same type.
        assertTrue(ServiceHost.runUntil(() -> Integer.valueOf(PlaybackStateCompat.STATE_PLAYING).equals(button.getTag()), 1000));
        assertEquals(View.VISIBLE, list.findViewById(R.id.mini_player).getVisibility());
        assertEquals("Radio One", ((TextView) list.findViewById(R.id.mini_player_name_tv)).getText().toString());

        // Clicking while the tag says PLAYING must stop playback, which the test then waits to see
        // in the session state.
        button.performClick();
        assertTrue(ServiceHost.runUntil(() -> isInState(controller, PlaybackStateCompat.STATE_STOPPED), 2000));
    }

    @Test
    public void alarmItemSetsAWakeUpStationAndTimeThenCancelsIt() {
        SelectableListActivity list = openStationList();
        shadowOf(list).clickMenuItem(R.id.menu_alarm);

        // The station picker answers with the station its search hands over.
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        // The search screen is built from the pick intent. Its chosen result is fed back to the
        // list, which should then open a TimePickerDialog.
        SearchStationsActivity search = Robolectric.buildActivity(SearchStationsActivity.class, pick.intent).setup().get();
        search.handleSelectedPlayable(mStation);
        shadowOf(list).receiveResult(pick.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AlarmReceiver.isAlarmExists(mApp));
        assertEquals("r1", AlarmReceiver.getAlarmStation(mApp).getCode());
        Calendar time = AlarmReceiver.getAlarmTime(mApp);
        assertEquals(6, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));
        // Must hold whenever the test runs. So a 6:30 already past today, for example at 10:00,
        // has to be moved to 6:30 on the next day.
        assertTrue(time.after(Calendar.getInstance()));
        AlarmManager alarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        assertEquals(time.getTimeInMillis(), shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime);

        // With an alarm set, the item offers to cancel it.
        shadowOf(list).clickMenuItem(R.id.menu_alarm);
        // With an alarm present, the same menu item shows an AlertDialog instead, and its positive
        // button confirms the cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AlarmReceiver.isAlarmExists(mApp));
        assertEquals(null, shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void playerCastItemShowsWhileADeviceIsFoundOrASessionRuns() {
        StationManager.getInstance().setSelectedPlayable(mApp, mStation);
        // Built without an intent; the player reads the station from the selection made just
        // before.
        RadioPlayerActivity player = Robolectric.buildActivity(RadioPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem cast = ((Toolbar) player.findViewById(androidx.appcompat.R.id.action_bar)).getMenu()
                .findItem(R.id.media_route_menu_item);
        CastContext castContext = CastContext.getSharedInstance(player);
        assertFalse(cast.isVisible());

        // No looper idle follows these calls, so each visibility assert needs the activity to
        // update the item directly inside the cast callbacks.
        castContext.setDeviceAvailable(true);
        assertTrue(cast.isVisible());
        castContext.getSessionManager().startSession("Living room");
        castContext.setDeviceAvailable(false);
        // The running session keeps the item visible even after the device is gone; ending the
        // session hides it.
        assertTrue(cast.isVisible());
        castContext.getSessionManager().endCurrentSession(true);
        assertFalse(cast.isVisible());
    }

    @Test
    public void playerPlayRestartsPlaybackAfterAnErrorAndAStationWithNoStreamEndsInError() {
        // /later is not served yet, so this station's playback must end in ERROR. The tag wait
        // allows up to 60000 ms.
        Station later = new Gson().fromJson("{\"code\":\"r2\",\"streamURL\":\"" + mServer.url("/later") + "\"}", Station.class);
        StationManager.getInstance().setSelectedPlayable(mApp, later);
        View play = Robolectric.buildActivity(RadioPlayerActivity.class).setup().get().findViewById(R.id.player_play_stop_ib);
        MediaControllerCompat controller = ServiceHost.connect();
        controller.getTransportControls().play();
        assertTrue(ServiceHost.runUntil(() -> Integer.valueOf(PlaybackStateCompat.STATE_ERROR).equals(play.getTag()), 60000));

        // Once the path is served, clicking play on the same screen must start playback again.
        mServer.serve("/later", LocalHttpServer.mp3(2000));
        play.performClick();
        assertTrue(ServiceHost.runUntil(() -> isInState(controller, PlaybackStateCompat.STATE_PLAYING), 10000));

        // r3 has no streamURL, so playing it must reach ERROR within 1000 ms.
        StationManager.getInstance().setSelectedPlayable(mApp, new Gson().fromJson("{\"code\":\"r3\"}", Station.class));
        controller.getTransportControls().play();
        assertTrue(ServiceHost.runUntil(() -> isInState(controller, PlaybackStateCompat.STATE_ERROR), 1000));
    }
}

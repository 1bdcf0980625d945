/*
 * Robolectric tests cover recording a live stream from the player's record dialog, listing,
 * playing and deleting that recording, stopping a recording early, and stepping to the next
 * favourite station. setUp serves a stream at /live, seeds three stations that all point at it,
 * loads them through RadioManager and selects the first, One FM. The two recording tests turn on
 * Robolectric's binding of real services through a system property that tearDown clears, while the
 * favourites test binds through ServiceHost instead.
 */
package com.telvatro.radiolite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;


import com.google.android.gms.cast.framework.CastContext;
import com.telvatro.radiolite.LocalHttpServer;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.ServiceHost;
import com.telvatro.radiolite.TestState;
import com.telvatro.radiolite.fragments.RecordDialogFragment;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.player.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordAndNextStationTest {
    /**
     * Application context used by the managers and for reading the activities it was asked to
     * start.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private LocalHttpServer mServer;
    /**
     * Stations in the order getAllStations returns them after the load; the tests treat index 0 as
     * One FM and index 2 as Three FM.
     */
    private List<Station> mStations;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mServer = new LocalHttpServer().stream("/live", 5000);
        String url = mServer.url("/live");
        TestState.useDatabase("{\"radios\":{\"0\":{\"code\":\"s1\",\"name\":\"One FM\",\"streamURL\":\"" + url + "\"},"
                + "\"1\":{\"code\":\"s2\",\"name\":\"Two FM\",\"streamURL\":\"" + url + "\"},"
                + "\"2\":{\"code\":\"s3\",\"name\":\"Three FM\",\"streamURL\":\"" + url + "\"}}}");
        // Loads with version 1 and no listener; idling lets the load finish so getAllStations is
        // filled before it is read.
        RadioManager.getInstance().loadRadios(mApp, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        mStations = RadioManager.getInstance().getAllStations();
        // One FM becomes the selected playable, so the player opens on it.
        StationManager.getInstance().setSelectedPlayable(mApp, mStations.get(0));
    }

    @After
    public void tearDown() {
        // The property is cleared so later test classes in the same JVM return to the default
        // binding behaviour.
        System.clearProperty("robolectric.bindRealServices");
        mServer.close();
    }

    /**
     * Finds a view inside the fragment's own layout; requireView throws if the fragment has no
     * view yet.
     */
    private static View view(RecordDialogFragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    private static View row(RecordsActivity activity, int id) {
        return TestState.firstRow(activity.findViewById(R.id.records_rv), id);
    }

    @Test
    public void recordsAMinuteThatRecordingsListsPlaysAndDeletes() {
        // The host binds the app's own services as Android does, each with the intent it was bound with.
        System.setProperty("robolectric.bindRealServices", "true");
        // The cached CastContext instance is set to null through reflection, so this test starts
        // without one.
        ReflectionHelpers.setStaticField(CastContext.class, "sInstance", null);
        // The decoder is added before the player is built; the playback check further down waits
        // for STATE_PLAYING on the recorded file.
        ServiceHost.addMp3Decoder();
        RadioPlayerActivity player = Robolectric.buildActivity(RadioPlayerActivity.class).setup().get();

        // The menu item opens the record dialog; idling commits the fragment transaction so
        // findFragmentByTag can find it.
        shadowOf(player).clickMenuItem(R.id.menu_record);
        shadowOf(Looper.getMainLooper()).idle();
        RecordDialogFragment record = (RecordDialogFragment) player.getSupportFragmentManager()
                .findFragmentByTag("RecordDialogFragment");
        ((NumberPicker) view(record, R.id.record_np_minutes)).setValue(1);
        // With one minute picked, recording starts; a non-empty size label within 3000 ms shows
        // bytes have arrived from /live.
        view(record, R.id.record_btn_start).performClick();
        TextView size = (TextView) view(record, R.id.record_tv_size);
        assertTrue(ServiceHost.runUntil(() -> size.getText().length() > 0, 3000));
        assertTrue(record.isCurrentlyRecording());

        // Advancing the main looper 61 seconds passes the one-minute limit by one second, so the
        // dialog's timer ends the recording as completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Recording completed", ((TextView) view(record, R.id.record_tv_status)).getText().toString());
        assertFalse(record.isCurrentlyRecording());

        // The records button finishes the player and starts RecordsActivity; that started intent
        // is read back and used to build the screen.
        view(record, R.id.record_btn_records).performClick();
        assertTrue(player.isFinishing());
        Intent next = shadowOf(mApp).getNextStartedActivity();
        RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class, next).setup().get();
        // The recording made above is the first listed; its name starts with the station name
        // followed by a space.
        RadioRecord recorded = CacheUtil.getAllRecordedFile(mApp).get(0);
        assertTrue(recorded.getName().startsWith("One FM "));
        assertTrue(recorded.getLocalFile().length() > 0);

        // Playing the row makes the recording the now-playing item, and playback is awaited
        // through the activity's media controller for up to 5000 ms.
        row(records, R.id.item_local_source_ib_play).performClick();
        assertEquals(recorded.getName(), StationManager.getInstance().getNowPlaying(mApp).getName());
        assertTrue(ServiceHost.runUntil(() -> MediaControllerCompat.getMediaController(records).getPlaybackState()
                .getState() == PlaybackStateCompat.STATE_PLAYING, 5000));

        // Deleting and confirming removes the file; with no recordings left the empty label is
        // shown.
        row(records, R.id.item_local_source_ib_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recorded.getLocalFile().exists());
        assertEquals(View.VISIBLE, records.findViewById(R.id.records_tv_empty).getVisibility());
    }

    @Test
    public void stoppingARecordingKeepsWhatWasRecorded() {
        // No minute value is set here, so start uses the picker's initial value; stop is pressed
        // as soon as bytes show, before any limit.
        System.setProperty("robolectric.bindRealServices", "true");
        RadioPlayerActivity player = Robolectric.buildActivity(RadioPlayerActivity.class).setup().get();
        shadowOf(player).clickMenuItem(R.id.menu_record);
        shadowOf(Looper.getMainLooper()).idle();
        RecordDialogFragment record = (RecordDialogFragment) player.getSupportFragmentManager()
                .findFragmentByTag("RecordDialogFragment");
        view(record, R.id.record_btn_start).performClick();
        assertTrue(ServiceHost.runUntil(() -> ((TextView) view(record, R.id.record_tv_size)).length() > 0, 3000));

        view(record, R.id.record_btn_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An early stop reports "Recording stopped" and still keeps a non-empty file.
        assertEquals("Recording stopped", ((TextView) view(record, R.id.record_tv_status)).getText().toString());
        assertFalse(record.isCurrentlyRecording());
        assertTrue(CacheUtil.getAllRecordedFile(mApp).get(0).getLocalFile().length() > 0);
    }

    /**
     * One FM and Three FM are favourites, Two FM is not. The first next press keeps One FM playing
     * and raises a dialog; after its positive button the second press moves to Three FM, passing
     * over Two FM.
     */
    @Test
    public void nextGoesRoundTheFavouritesOnceAnsweredSo() {
        // This test binds through ServiceHost rather than the real-service property used by the
        // recording tests.
        ServiceHost.bind();
        RadioManager.getInstance().setRadioAsFavorite(mApp, mStations.get(0), true);
        RadioManager.getInstance().setRadioAsFavorite(mApp, mStations.get(2), true);
        RadioPlayerActivity player = Robolectric.buildActivity(RadioPlayerActivity.class).setup().get();

        player.findViewById(R.id.player_next_ib).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("One FM", StationManager.getInstance().getNowPlaying(mApp).getName());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        player.findViewById(R.id.player_next_ib).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Three FM", StationManager.getInstance().getNowPlaying(mApp).getName());
        assertEquals("Three FM", ((TextView) player.findViewById(R.id.player_station_name_tv)).getText().toString());
    }
}

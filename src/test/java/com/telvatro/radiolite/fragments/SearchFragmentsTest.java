/*
 * Robolectric tests exercise the search screens: SearchActivity for stations and podcasts,
 * SearchStationsActivity as a station picker, and AddFavoritesActivity as a favourite toggle.
 * setUp seeds three stations and two English podcasts, only Rock Two carrying a stream URL on the
 * local server, and loads both lists so the screens search loaded data. Helpers type into
 * search_et, read each laid-out row's name and tap a row, idling the main looper after typing and
 * tapping so posted work runs. Only tests that need playback or another started screen bind
 * RadioService, and tearDown destroys it when one was bound.
 */
package com.telvatro.radiolite.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvatro.radiolite.LocalHttpServer;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.ServiceHost;
import com.telvatro.radiolite.TestState;
import com.telvatro.radiolite.activities.AddFavoritesActivity;
import com.telvatro.radiolite.activities.PodcastDetailActivity;
import com.telvatro.radiolite.activities.RadioPlayerActivity;
import com.telvatro.radiolite.activities.SearchActivity;
import com.telvatro.radiolite.activities.SearchStationsActivity;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.RadioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentsTest {
    /**
     * Single quotes keep the JSON readable and are turned into double quotes; HOST is later
     * replaced with the server URL for an empty path, so r3's streamURL ends in /r3.
     */
    private static final String DB = ("{'radios':{'a':{'code':'r1','name':'Rock One'},'b':{'code':'r2','name':'Jazz FM'},"
            + "'c':{'code':'r3','name':'Rock Two','streamURL':'HOST/r3'}},'podcasts':{'configuration':{'displayCategories':{'0':{'name':'Talk'}}},"
            + "'english':{'a':{'code':'p1','name':'Morning Talk'},'b':{'code':'p2','name':'Old Stories'}}}}")
            .replace('\'', '"');
    private final Application mApp = RuntimeEnvironment.getApplication();
    private LocalHttpServer mServer;
    /**
     * Set only by tests that bind the service; it stays null otherwise, which tearDown checks
     * before destroying.
     */
    private ServiceController<RadioService> mService;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        mServer = new LocalHttpServer().serve("/r3", LocalHttpServer.mp3(2000));
        // Both loads use version 1 and no listener; idling lets their results land before any
        // screen reads them.
        TestState.useDatabase(DB.replace("HOST", mServer.url("")));
        RadioManager.getInstance().loadRadios(mApp, 1, null);
        PodcastManager.getInstance().loadPodcasts(mApp, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        mServer.close();
        if (mService != null) {
            mService.destroy();
        }
    }

    /**
     * Setting the text starts the search; idling lets the filtered list lay out before the
     * RecyclerView is returned.
     */
    private static RecyclerView search(Activity activity, String word) {
        ((EditText) activity.findViewById(R.id.search_et)).setText(word);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.search_rv);
    }

    /**
     * Appends each laid-out row's name followed by ';', so two rows give "Rock One;Rock Two;" and
     * no rows give an empty string.
     */
    private static String names(RecyclerView rows) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.append(((TextView) rows.getChildAt(i).findViewById(R.id.selectable_name_tv)).getText()).append(';');
        }
        return names.toString();
    }

    /**
     * Clicks the laid-out child at the given position and idles so the click's posted work runs.
     */
    private static void tap(RecyclerView rows, int position) {
        rows.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typingListsMatchingStationsAndATapPlaysIt() {
        mService = ServiceHost.bind();
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        // "rock" matches Rock One and Rock Two although both names are capitalised.
        RecyclerView rows = search(activity, "rock");
        assertEquals("Rock One;Rock Two;", names(rows));

        // Position 1 is Rock Two, the only station with a stream URL, so playback can reach
        // STATE_PLAYING within 5000 ms.
        tap(rows, 1);
        assertEquals("r3", ((Station) StationManager.getInstance().getNowPlaying(mApp)).getCode());
        assertEquals(RadioPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        assertTrue(ServiceHost.runUntil(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, 5000));
    }

    @Test
    public void recreatedSearchScreensKeepOneSearchFragment() {
        mService = ServiceHost.bind();
        for (Class<? extends Activity> screen : Arrays.asList(SearchActivity.class, SearchStationsActivity.class, AddFavoritesActivity.class)) {
            // recreate() destroys and rebuilds each screen; exactly one child in
            // search_fl_container shows the search fragment was not added a second time. The
            // screen's simple name labels a failure.
            Activity activity = Robolectric.buildActivity(screen).setup().recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getSimpleName(), 1, ((ViewGroup) activity.findViewById(R.id.search_fl_container)).getChildCount());
        }
    }

    @Test
    public void emptyOrUnmatchedSearchShowsNoRowsAndCaseIsIgnored() {
        Activity activity = Robolectric.setupActivity(SearchStationsActivity.class);
        // "fm x" is in no name and a single space gives no rows, while "JAZZ" still finds Jazz FM.
        assertEquals(0, search(activity, "fm x").getAdapter().getItemCount());
        assertEquals(0, search(activity, " ").getAdapter().getItemCount());
        assertEquals("Jazz FM;", names(search(activity, "JAZZ")));
    }

    @Test
    public void pickerReturnsTheTappedStation() {
        Activity activity = Robolectric.setupActivity(SearchStationsActivity.class);
        // Tapping the only match finishes the picker with RESULT_OK and the chosen Station as a
        // serializable under EXTRA_RESULT.
        tap(search(activity, "jazz"), 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Station station = (Station) shadowOf(activity).getResultIntent()
                .getSerializableExtra(SearchStationsActivity.EXTRA_RESULT);
        assertEquals("r2", station.getCode());
    }

    @Test
    public void addFavoritesTapAddsThenRemoves() {
        Activity activity = Robolectric.setupActivity(AddFavoritesActivity.class);
        RecyclerView rows = search(activity, "two");
        // Index 2 is Rock Two, the only match for "two"; each tap flips its favourite state and
        // the screen stays open.
        Station station = RadioManager.getInstance().getAllStations().get(2);
        tap(rows, 0);
        assertTrue(RadioManager.getInstance().isRadioSetAsFavorite(mApp, station));
        tap(rows, 0);
        assertFalse(RadioManager.getInstance().isRadioSetAsFavorite(mApp, station));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void podcastSearchOpensTheTappedPodcast() {
        mService = ServiceHost.bind();
        // openActivity is called from a plain Activity with true; the intent it starts is captured
        // and used to build SearchActivity, which then lists podcasts.
        SearchActivity.openActivity(Robolectric.setupActivity(Activity.class), true);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView rows = search(activity, "stories");
        assertEquals("Old Stories;", names(rows));

        tap(rows, 0);
        assertEquals(PodcastDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The selected head must be the very object loaded second, Old Stories, not an equal copy.
        assertSame(PodcastManager.getInstance().getAllPodcasts().get(1), PodcastManager.getInstance().getSelectedPodcastHead());
    }
}

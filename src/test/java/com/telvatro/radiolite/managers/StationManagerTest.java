/*
 * Exercises StationManager and RadioManager against a small JSON database set through TestState,
 * with TestState.reset standing in for a new app session. Loads go through
 * PodcastManagerTest.load, which runs a loader and returns the message left in the shared mResult.
 * The tests cover loading stations and ad keys, the saved now-playing selection and its restore,
 * next and previous over all stations or only favourites, and toggling favourites.
 */
package com.telvatro.radiolite.managers;

import static com.telvatro.radiolite.managers.PodcastManagerTest.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.google.gson.Gson;
import com.telvatro.radiolite.TestState;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.models.Station;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationManagerTest {
    /**
     * Written with single quotes for readability, then turned into double quotes. It holds three
     * radios under keys a, b and c, and only the first has a name and stream URL; the tests expect
     * the stations in that key order.
     */
    private static final String DB = ("{'adMob':{'banner':'b1','interstitial':'i1'},'radios':{"
            + "'a':{'code':'r1','name':'One','streamURL':'http://127.0.0.1:1/one'},'b':{'code':'r2'},'c':{'code':'r3'}}}")
            .replace('\'', '"');
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final PodcastManagerTest.Result mResult = new PodcastManagerTest.Result();

    @Before
    public void setUp() {
        // Clears the managers' state before each test, then installs DB as the database contents.
        TestState.reset();
        TestState.useDatabase(DB);
    }

    private List<Station> loadStations() {
        // Version 1 is passed each time, which lets a later load with the same version skip the
        // database.
        assertEquals("success", load(() -> RadioManager.getInstance().loadRadios(mContext, 1, mResult), mResult));
        return RadioManager.getInstance().getAllStations();
    }

    @Test
    public void startLoadsStationsAndAdKeys() {
        assertFalse(StationManager.getInstance().isInitialized());
        assertEquals("success", load(() -> AdMobManager.getInstance().loadAdsKeys(mContext, 1, mResult), mResult));
        List<Station> stations = loadStations();
        assertTrue(StationManager.getInstance().isInitialized());
        assertEquals(3, stations.size());
        assertEquals("http://127.0.0.1:1/one", stations.get(0).getStreamURL());
        assertEquals("b1", AdMobManager.getInstance().getAdsKey().getBanner());
        assertFalse(AdMobManager.getInstance().isRewardedUser(mContext));

        // Same version in a new session: answered from preferences at once.
        TestState.reset();
        // An empty database proves that the three stations come from preferences. Clearing
        // mResult.last first means the check just below passes only if the callback ran during
        // loadRadios itself, since no load helper waits here.
        TestState.useDatabase("{}");
        mResult.last = null;
        RadioManager.getInstance().loadRadios(mContext, 1, mResult);
        assertEquals("success", mResult.last);
        assertEquals(3, RadioManager.getInstance().getAllStations().size());
    }

    @Test
    public void temporarySelectionWinsAndTheSelectionSurvivesARestart() {
        StationManager manager = StationManager.getInstance();
        Podcast episode = new Gson().fromJson("{\"code\":\"e1\",\"name\":\"Show\"}", Podcast.class);
        manager.setSelectedPlayable(mContext, episode);
        RadioRecord record = new RadioRecord(new File("/tmp/rec.mp3"));
        manager.setTemporaryPlayableSelected(record);
        // A temporary selection, such as a recording, is returned ahead of the saved episode until
        // it is cleared with null.
        assertSame(record, manager.getNowPlaying(mContext));
        manager.setTemporaryPlayableSelected(null);
        assertSame(episode, manager.getNowPlaying(mContext));

        TestState.reset();
        Playable restored = StationManager.getInstance().getNowPlaying(mContext);
        // Rebuilt from what setSelectedPlayable saved, so it is equal to the episode but not the
        // same object.
        assertEquals(episode, restored);
        assertTrue(StationManager.getInstance().isNowPlayingAPodcastStream());

        StationManager.getInstance().setSelectedPlayable(mContext, record);
        TestState.reset();
        // A saved recording comes back as a RadioRecord pointing at the same local file.
        assertEquals(record.getLocalFile(), ((RadioRecord) StationManager.getInstance().getNowPlaying(mContext)).getLocalFile());

        Station station = loadStations().get(1);
        StationManager.getInstance().setSelectedPlayable(mContext, station);
        StationManager.getInstance().setSelectedPlayable(mContext, station);
        // Selecting the same station twice leaves only one entry in the recently selected list.
        assertEquals(1, PreferenceHelper.getSavedSelectableList(mContext, PreferenceHelper.KEY_RADIOS_RECENTLY_SELECTED).size());
        assertFalse(StationManager.getInstance().isNowPlayingAPodcastStream());
    }

    @Test
    public void nextAndPreviousGoRoundAllStationsOrFavourites() {
        List<Station> stations = loadStations();
        StationManager manager = StationManager.getInstance();
        manager.setTemporaryPlayableSelected(stations.get(2));
        // From the last of three stations, next wraps round to the first and previous steps back
        // to the second.
        assertSame(stations.get(0), manager.getNextStation(mContext));
        assertSame(stations.get(1), manager.getPreviousStation(mContext));

        RadioManager.getInstance().setRadioAsFavorite(mContext, stations.get(0), true);
        RadioManager.getInstance().setRadioAsFavorite(mContext, stations.get(1), true);
        // With this flag set, next and previous step only over favourites.
        PreferenceHelper.setBoolean(mContext, PreferenceHelper.KEY_NEXT_VALUE, true);
        // Not a favourite: moves to the first favourite.
        assertSame(stations.get(0), manager.getNextStation(mContext));
        manager.setTemporaryPlayableSelected(stations.get(1));
        // With favourites at positions 0 and 1, both directions from 1 land on 0.
        assertSame(stations.get(0), manager.getNextStation(mContext));
        assertSame(stations.get(0), manager.getPreviousStation(mContext));

        // The dialog may be shown until KEY_NEXT_DIALOG_VALUE is set.
        assertTrue(manager.canShowNextSelectionConfigDialog(mContext));
        PreferenceHelper.setBoolean(mContext, PreferenceHelper.KEY_NEXT_DIALOG_VALUE, true);
        assertFalse(manager.canShowNextSelectionConfigDialog(mContext));
    }

    @Test
    public void favouriteToggles() {
        Station station = loadStations().get(0);
        RadioManager manager = RadioManager.getInstance();
        manager.setRadioAsFavorite(mContext, station, true);
        // Marking the station twice still counts once; unmarking it below empties the list.
        manager.setRadioAsFavorite(mContext, station, true);
        assertTrue(manager.isRadioSetAsFavorite(mContext, station));
        assertEquals(1, manager.getAllFavoritesToDisplay(mContext).size());

        manager.setRadioAsFavorite(mContext, station, false);
        assertFalse(manager.isRadioSetAsFavorite(mContext, station));
        assertTrue(manager.getAllFavoritesToDisplay(mContext).isEmpty());
    }
}

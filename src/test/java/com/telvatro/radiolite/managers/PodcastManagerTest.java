/*
 * Robolectric tests cover how PodcastManager loads the podcast index and one podcast's episodes,
 * both checked by version against what preferences keep, plus neighbouring episodes and resume
 * positions. DB holds one Malayalam podcast in category Talk and three episodes under p1. Loads go
 * through the static load helper, which runs the call, idles the main looper and returns the last
 * listener answer Result recorded.
 */
package com.telvatro.radiolite.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.google.gson.Gson;
import com.telvatro.radiolite.TestState;
import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.PodcastHead;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PodcastManagerTest {
    static final String DB = ("{'podcasts':{'configuration':{'displayCategories':{'0':{'name':'Talk'}}},"
            + "'malayalam':{'p1':{'code':'p1','name':'Show','type':'talk'}}},"
            + "'podcastContent':{'p1':{'a':{'code':'e1','description':'One'},'b':{'code':'e2'},'c':{'code':'e3'}}}}")
            .replace('\'', '"');
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Language code "malayalam" matches the key under podcasts in DB.
     */
    private final Language mMalayalam = new Language("malayalam", "Malayalam", null);

    /** Remembers the last answer of a load. */
    static class Result implements FirebaseLoaderListener {
        /**
         * Name of the most recent callback, or null if none fired.
         */
        String last;
        public void onSuccess() { last = "success"; }
        public void onUnAvailable() { last = "unavailable"; }
        public void onUnauthorized() { last = "unauthorized"; }
    }

    @Before
    public void setUp() {
        TestState.reset();
        TestState.useDatabase(DB);
    }

    /**
     * Runs the start action, then idles so an answer posted to the main looper has arrived before
     * result.last is read.
     */
    static String load(Runnable start, Result result) {
        start.run();
        shadowOf(Looper.getMainLooper()).idle();
        return result.last;
    }

    /**
     * Builds head p1 with the given contentVersion, the value the episode cache is keyed on.
     */
    private static PodcastHead head(int contentVersion) {
        return new Gson().fromJson("{\"code\":\"p1\",\"name\":\"Show\",\"contentVersion\":" + contentVersion + "}",
                PodcastHead.class);
    }

    @Test
    public void podcastsLoadOnlineThenFromPreferencesWhileTheVersionHolds() {
        Result result = new Result();
        // Version 3 is the one the session-change check below reuses.
        assertEquals("success", load(() -> PodcastManager.getInstance().loadPodcasts(mContext, 3, result), result));
        PodcastManager manager = PodcastManager.getInstance();
        assertEquals("Show", manager.getPodcastsByLanguage(mMalayalam).get(0).getName());
        // Talk is the only category, and Show is its one Malayalam podcast.
        assertEquals(1, manager.getLanguagePodcastsByCategory(mMalayalam, manager.getCategories().get(0)).size());

        // A new session on the same version answers from preferences, without the database.
        TestState.reset();
        TestState.useDatabase("{}");
        result.last = null;
        // The call is made without idling: on the same version 3 the answer arrives at once, and
        // the empty database shows it did not come from there.
        PodcastManager.getInstance().loadPodcasts(mContext, 3, result);
        assertEquals("success", result.last);
        assertEquals("Show", PodcastManager.getInstance().getAllPodcasts().get(0).getName());

        // A new version reads the database again: an empty node is unavailable, a missing file unauthorized.
        assertEquals("unavailable", load(() -> PodcastManager.getInstance().loadPodcasts(mContext, 4, result), result));
        System.setProperty("firebase.database.json", "/nonexistent/db.json");
        assertEquals("unauthorized", load(() -> PodcastManager.getInstance().loadPodcasts(mContext, 5, result), result));
    }

    @Test
    public void episodesAreKeptPerContentVersion() {
        Result result = new Result();
        // Each episode takes the podcast's name Show, and e1 has description One.
        assertEquals("success", load(() -> PodcastManager.getInstance().loadPodcastByKey(mContext, head(1), "p1", result), result));
        Podcast first = PodcastManager.getInstance().getPodcastList(head(1), "p1").get(0);
        assertEquals("Show", first.getName());
        assertEquals("One", first.getDescription());

        // Same content version in a new session: kept in preferences.
        TestState.reset();
        TestState.useDatabase("{}");
        result.last = null;
        // No idle is needed: with version 1 kept, the answer comes at once.
        PodcastManager.getInstance().loadPodcastByKey(mContext, head(1), "p1", result);
        assertEquals("success", result.last);

        // Changed content version: the kept list is dropped and the database asked again.
        TestState.reset();
        assertEquals("unavailable", load(() -> PodcastManager.getInstance().loadPodcastByKey(mContext, head(2), "p1", result), result));
        TestState.reset();
        // Going back to version 1 is also unavailable, showing the version 2 request dropped the
        // list kept for version 1.
        assertEquals("unavailable", load(() -> PodcastManager.getInstance().loadPodcastByKey(mContext, head(1), "p1", result), result));
    }

    @Test
    public void resumePositionsAndNeighbouringEpisodes() {
        Result result = new Result();
        // The result is not asserted here; this load only fills the episode list for version 0.
        load(() -> PodcastManager.getInstance().loadPodcastByKey(mContext, head(0), "p1", result), result);
        PodcastManager manager = PodcastManager.getInstance();
        List<Podcast> episodes = manager.getPodcastList(head(0), "p1");

        // Episodes keep the order e1, e2, e3: e1 has no previous, e3 no next, and e2 neighbours
        // both.
        assertNull(manager.getPreviousPodcastToPlay(episodes.get(0)));
        assertEquals("e2", manager.getNextPodcastToPlay(episodes.get(0)).getCode());
        assertEquals("e2", manager.getPreviousPodcastToPlay(episodes.get(2)).getCode());
        assertNull(manager.getNextPodcastToPlay(episodes.get(2)));

        // Resume positions are looked up by code: a fresh Podcast holding only code e2 reads back
        // 42, while e1, never saved, reads 0.
        episodes.get(1).setResumePositionInSec(42);
        manager.setResumePosition(mContext, episodes.get(1));
        Podcast restored = new Gson().fromJson("{\"code\":\"e2\"}", Podcast.class);
        assertEquals(42, manager.getResumePosition(mContext, restored));
        assertEquals(0, manager.getResumePosition(mContext, episodes.get(0)));
    }
}

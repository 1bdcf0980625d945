/*
 * Robolectric tests drive the podcast detail screen against a seeded database and a local HTTP
 * server that serves episode audio. Each test seeds the podcastContent node through open, which
 * also selects a podcast head with code p1 and starts the activity with "p1" as its extra, then
 * idles the main looper so the load result reaches the views. The tests check the episode list and
 * its count, the retry panel and message when there is no p1 node, and a full download-then-delete
 * cycle on one episode row.
 */
package com.telvatro.radiolite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telvatro.radiolite.LocalHttpServer;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.ServiceHost;
import com.telvatro.radiolite.StartApp;
import com.telvatro.radiolite.TestState;
import com.telvatro.radiolite.managers.DownloadHelper;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.player.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PodcastDetailActivityTest {
    /**
     * Created fresh in setUp and closed in tearDown, so each test serves only the routes it
     * registers.
     */
    private LocalHttpServer mServer;

    @Before
    public void setUp() throws Exception {
        // Reset comes before storage state, server and service binding are set up, so these are
        // built on top of it for this test.
        TestState.reset();
        // The storage state is set before any activity is built, so code that checks it during the
        // test sees a mounted volume.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mServer = new LocalHttpServer();
        ServiceHost.bind();
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    /**
     * Wraps the given fragment in podcastContent, selects head p1 with contentVersion 1, and
     * builds the activity with "p1" under EXTRA. An empty fragment leaves podcastContent with no
     * p1 node, which the retry test relies on.
     */
    private PodcastDetailActivity open(String podcastContent) {
        TestState.useDatabase("{\"podcastContent\":{" + podcastContent + "}}");
        PodcastManager.getInstance().setSelectedPodcastHead(new Gson().fromJson(
                "{\"code\":\"p1\",\"name\":\"Morning Talk\",\"contentVersion\":1}", PodcastHead.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PodcastDetailActivity.class)
                .putExtra("EXTRA", "p1");
        // setup() takes the activity through create, start and resume; the looper is then idled so
        // callbacks posted by the load run before the caller inspects the views.
        PodcastDetailActivity activity = Robolectric.buildActivity(PodcastDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Finds a view by id inside the first row of the episode list; with a single episode that is
     * the only row.
     */
    private static View row(PodcastDetailActivity activity, int id) {
        return TestState.firstRow(activity.findViewById(R.id.podcast_detail_rv), id);
    }

    @Test
    public void listsTheEpisodesOfThePodcast() {
        PodcastDetailActivity activity = open("\"p1\":{\"e1\":{\"code\":\"e1\",\"description\":\"Episode one\"},"
                + "\"e2\":{\"code\":\"e2\",\"description\":\"Episode two\"}}");

        // The count text follows the number of episode nodes under p1: two nodes give "2
        // segments".
        assertEquals("2 segments", ((TextView) activity.findViewById(R.id.podcast_detail_tv_count)).getText().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.podcast_detail_rv)).getAdapter().getItemCount());
        // The first row holds e1, whose description is "Episode one", and the retry panel stays
        // hidden because the load succeeded.
        assertEquals("Episode one", ((TextView) row(activity, R.id.item_podcast_tv_description)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.podcast_detail_ll_tap_to_retry).getVisibility());
    }

    @Test
    public void missingNodeSaysTheEpisodesFailedAndOffersRetry() {
        // An empty fragment makes podcastContent an empty object, so the screen shows the retry
        // panel and the failure text.
        PodcastDetailActivity activity = open("");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.podcast_detail_ll_tap_to_retry).getVisibility());
        assertTrue(StartApp.texts(activity).contains("Could not load the episodes. Try again later."));

        // An episode download started earlier ends while no list is shown.
        mServer.serve("/e1.mp3", LocalHttpServer.mp3(5));
        // initialize starts a real download of e1; runUntil polls for up to 5000 ms until the
        // completion toast appears, even though there is no row to update.
        DownloadHelper.getInstance().initialize(activity, new Gson().fromJson(
                "{\"code\":\"e1\",\"streamURL\":\"" + mServer.url("/e1.mp3") + "\"}", Podcast.class));
        assertTrue(ServiceHost.runUntil(() -> ShadowToast.showedToast(activity.getString(R.string.download_completed)), 5000));
    }

    @Test
    public void downloadsAnEpisodeAndDeletesIt() {
        // The 50-unit mp3 body is served before open, so the streamURL seeded into e1 already
        // resolves when the row is built.
        mServer.serve("/e1.mp3", LocalHttpServer.mp3(50));
        PodcastDetailActivity activity = open("\"p1\":{\"e1\":{\"code\":\"e1\",\"description\":\"Episode one\","
                + "\"streamURL\":\"" + mServer.url("/e1.mp3") + "\"}}");
        // The file path is taken before any click, so the same file is checked after the download
        // and again after the delete.
        File file = CacheUtil.getDownloadedPodcastFile(activity, "e1");

        row(activity, R.id.item_podcast_ib_download).performClick();
        // Straight after the click the row shows its downloading label, before the transfer has
        // finished.
        assertEquals(View.VISIBLE, row(activity, R.id.item_podcast_tv_downloading).getVisibility());
        // Waits up to 5000 ms for the delete button, which replaces the download button once the
        // file is saved.
        assertTrue(ServiceHost.runUntil(() -> row(activity, R.id.item_podcast_ib_delete).isShown(), 5000));
        // The saved length must equal the served body, so a partial write fails here.
        assertEquals(LocalHttpServer.mp3(50).length, file.length());
        assertFalse(row(activity, R.id.item_podcast_ib_download).isShown());

        row(activity, R.id.item_podcast_ib_delete).performClick();
        // The positive button confirms the delete; idling lets the row refresh, after which the
        // download button is shown again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertTrue(row(activity, R.id.item_podcast_ib_download).isShown());
    }
}

/*
 * Robolectric tests check DownloadHelper against a local server, plus CacheUtil's handling of
 * recording files. The test class is the helper's listener: each callback stores "complete" or
 * "failed" with the episode code in mResult, and waitForResult polls that field while idling the
 * main looper so callbacks posted there run. Episodes are built from JSON holding just a code and
 * a stream URL on the local server.
 */
package com.telvatro.radiolite.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.google.gson.Gson;
import com.telvatro.radiolite.LocalHttpServer;
import com.telvatro.radiolite.TestState;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.player.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest implements DownloadHelper.Listener {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private LocalHttpServer mServer;
    /**
     * Null until a callback fires; JUnit 4 builds a new instance for each test, so every test
     * starts with it null.
     */
    private String mResult;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        mServer = new LocalHttpServer().serve("/e1", LocalHttpServer.mp3(20));
        // The listener is set on the singleton before any download begins.
        DownloadHelper.getInstance().setListener(this);
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    @Override
    public void onDownloadComplete(Podcast podcast) {
        mResult = "complete " + podcast.getCode();
    }

    @Override
    public void onDownloadFailed(Podcast podcast) {
        mResult = "failed " + podcast.getCode();
    }

    private Podcast episode(String code, String path) {
        return new Gson().fromJson("{\"code\":\"" + code + "\",\"streamURL\":\"" + mServer.url(path) + "\"}", Podcast.class);
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 seconds, stopping once mResult is set; on
     * timeout it returns quietly and the next assertion reports the missing result.
     */
    private void waitForResult() throws InterruptedException {
        for (int i = 0; i < 500 && mResult == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsAnEpisodeOnceAtATime() throws Exception {
        Podcast podcast = episode("e1", "/e1");
        DownloadHelper helper = DownloadHelper.getInstance();
        // The first call returns 0; a second call for the same episode while it is still
        // downloading returns -1.
        assertEquals(0, helper.initialize(mContext, podcast));
        assertEquals(-1, helper.initialize(mContext, podcast));
        assertTrue(helper.isCurrentlyDownloading(podcast));
        waitForResult();

        assertEquals("complete e1", mResult);
        assertFalse(helper.isCurrentlyDownloading(podcast));
        File file = CacheUtil.getDownloadedPodcastFile(mContext, "e1");
        // The saved file must match the served bytes exactly.
        assertArrayEquals(LocalHttpServer.mp3(20), Files.readAllBytes(file.toPath()));
        CacheUtil.deletePodcastFile(mContext, "e1");
        assertFalse(file.exists());
    }

    @Test
    public void missingEpisodeIsReportedAsFailed() throws Exception {
        // /missing is not served, so the download ends in onDownloadFailed and no file for e2 is
        // left.
        DownloadHelper.getInstance().initialize(mContext, episode("e2", "/missing"));
        waitForResult();
        assertEquals("failed e2", mResult);
        assertFalse(CacheUtil.getDownloadedPodcastFile(mContext, "e2").exists());
    }

    @Test
    public void recordingsAreListedAndDeleted() throws Exception {
        Files.write(CacheUtil.getFileToRecordRadio(mContext, "one.mp3").toPath(), new byte[]{1});
        File second = CacheUtil.getFileToRecordRadio(mContext, "two.mp3");
        Files.write(second.toPath(), new byte[]{2});
        // two.mp3 is stamped a minute ahead, making it the newer file; the list comes back newest
        // first, so it is at index 0.
        second.setLastModified(System.currentTimeMillis() + 60000);

        List<RadioRecord> records = CacheUtil.getAllRecordedFile(mContext);
        assertEquals(2, records.size());
        assertEquals("two.mp3", records.get(0).getName());
        // Deleting by the record's file removes it, leaving one.mp3 as the only entry.
        CacheUtil.deleteRecordedRadioFile(records.get(0).getLocalFile());
        assertEquals("one.mp3", CacheUtil.getAllRecordedFile(mContext).get(0).getName());
        assertEquals(1, CacheUtil.getAllRecordedFile(mContext).size());
    }
}

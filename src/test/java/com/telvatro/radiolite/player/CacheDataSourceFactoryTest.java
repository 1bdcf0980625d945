/*
 * Checks that CacheDataSourceFactory, built for podcast episode e1, can hand out a second data
 * source while an earlier one for the same episode is open. The earlier one must still read the
 * whole MP3 that a LocalHttpServer serves.
 */
package com.telvatro.radiolite.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.gson.Gson;
import com.telvatro.radiolite.LocalHttpServer;
import com.telvatro.radiolite.models.Podcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDataSourceFactoryTest {

    @Test
    public void aLaterSourceForTheSameEpisodeLeavesTheEarlierOneReading() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] episode = LocalHttpServer.mp3(20);
        try (LocalHttpServer server = new LocalHttpServer().serve("/e1", episode)) {
            CacheDataSourceFactory factory = new CacheDataSourceFactory(context, DefaultBandwidthMeter.getSingletonInstance(context),
                    new DefaultHttpDataSource.Factory(), new Gson().fromJson("{\"code\":\"e1\"}", Podcast.class));
            DataSource earlier = factory.createDataSource();
            earlier.open(new DataSpec(Uri.parse(server.url("/e1"))));
            // The later source is created but never opened; its creation alone must leave the
            // earlier one undisturbed.
            factory.createDataSource();

            // One byte larger than the episode, so any read past the expected length would show up
            // in the count checked below.
            byte[] buffer = new byte[episode.length + 1];
            int total = 0;
            // Reads into the buffer at offset total until end of input, adding up the size of each
            // chunk.
            for (int read; (read = earlier.read(buffer, total, buffer.length - total)) != C.RESULT_END_OF_INPUT; ) {
                total += read;
            }
            earlier.close();
            assertEquals(episode.length, total);
        }
    }
}

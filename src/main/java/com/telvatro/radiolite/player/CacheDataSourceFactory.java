package com.telvatro.radiolite.player;

import android.content.Context;

import com.telvatro.radiolite.models.Podcast;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

class CacheDataSourceFactory implements DataSource.Factory {

    /**
     * 150 * 1024 * 1024 = 157,286,400. This fits in int arithmetic before it is widened to long.
     */
    private static final long CACHE_SIZE_IN_BYTES = 150 * 1024 * 1024;

    private final Context mContext;
    private final DefaultDataSourceFactory mDataSourceFactory;
    private final Podcast mPodcast;

    /**
     * Static, so every factory shares one cache. A createDataSource call for another podcast's
     * folder replaces it.
     */
    private static SimpleCache sSimpleCache;
    private static File sCacheFolder;

    CacheDataSourceFactory(Context context,
                           DefaultBandwidthMeter bandwidthMeter,
                           DataSource.Factory upstreamFactory,
                           Podcast podcast) {

        mContext = context;
        mPodcast = podcast;

        mDataSourceFactory = new DefaultDataSourceFactory(
                context, 
                bandwidthMeter,
                upstreamFactory
        );

    }

    /**
     * Each podcast code gets its own cache folder. If the cache fails, reads fall back to
     * upstream. If another reader holds a locked span, reads wait for it.
     */
    @Override
    public DataSource createDataSource() {

        // Create cache for up to CACHE_SIZE_IN_BYTES
        LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(CACHE_SIZE_IN_BYTES);

        File folder = CacheUtil.getFileToCachePodcast(mContext, mPodcast.getCode());

        // Release previous instance
        if (sSimpleCache != null && !folder.equals(sCacheFolder)) {
            // Only another podcast's cache is released: a data source made earlier for this
            // podcast may still be reading and writing this one.
            sSimpleCache.release();
            sSimpleCache = null;
        }

        // Create cache instance. ExoPlayer allows only one SimpleCache per directory at a time.
        if (sSimpleCache == null) {
            sSimpleCache = new SimpleCache(
                    folder,
                    evictor
            );
            sCacheFolder = folder;
        }

        // Create cache data source
        return new CacheDataSource(
                sSimpleCache,
                mDataSourceFactory.createDataSource(),
                new FileDataSource(),
                new CacheDataSink(
                        sSimpleCache,
                        CACHE_SIZE_IN_BYTES
                ),
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR | CacheDataSource.FLAG_BLOCK_ON_CACHE,
                null
        );

    }

}

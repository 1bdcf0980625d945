/*
 * Hosts either podcast search or station search, chosen by a boolean extra that openActivity
 * writes onto the launching intent. Between onStart and onStop the activity holds a
 * MediaBrowserCompat connection to RadioService. On connection it only attaches a
 * MediaControllerCompat to itself, registering no callback, so the controller can be reached
 * through MediaControllerCompat.getMediaController while the activity is started.
 */
package com.telvatro.radiolite.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.appcompat.widget.Toolbar;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.fragments.PodcastSearchFragment;
import com.telvatro.radiolite.fragments.StationSearchFragment;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.LogUtil;

public class SearchActivity extends BaseActivity {

    /**
     * Intent key that openActivity writes and onCreate reads; both must use this constant for the
     * choice to survive the launch.
     */
    private static final String EXTRA_SEARCH_IS_PODCAST = "extra-is-podcasts";
    private static final String LOG_TAG = SearchActivity.class.getSimpleName();

    private MediaBrowserCompat mMediaBrowser;

    //callbacks for the media browser service connection
    private final MediaBrowserCompat.ConnectionCallback mConnectionCallbacks =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    //get media session to get mediaSession token for mediaController
                    MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();

                    // Failures building the controller are only logged, leaving the activity
                    // without a controller for this connection.
                    try {
                        //get mediaController from mediaBrowser's session token and set it as the active controller
                        MediaControllerCompat mediaController = new MediaControllerCompat(SearchActivity.this, token);
                        MediaControllerCompat.setMediaController(SearchActivity.this, mediaController);

                    } catch (Exception e) {
                        LogUtil.e(LOG_TAG, e.getMessage());
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        //init media browser service
        mMediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, RadioService.class),
                mConnectionCallbacks, null);

        //initialise app toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.search));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A missing extra defaults to false, which opens station search. A recreated activity
        // gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            setUpFragment(getIntent().getBooleanExtra(EXTRA_SEARCH_IS_PODCAST, false));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        mMediaBrowser.connect();
    }

    /**
     * Disconnecting mirrors the connect in onStart; no controller callback was registered, so
     * there is nothing to unregister first.
     */
    @Override
    public void onStop() {

        //disconnect the media browser service
        mMediaBrowser.disconnect();

        super.onStop();
    }

    /**
     * Each fragment is added under a tag naming its class. The station variant is created with
     * newInstance(true, false), whereas SearchStationsActivity passes (false, false).
     */
    private void setUpFragment(boolean isForPodcast) {

        if (isForPodcast) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_fl_container, new PodcastSearchFragment(), "PodcastSearchFragment")
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_fl_container, StationSearchFragment.newInstance(true, false), "StationSearchFragment")
                    .commit();
        }
    }


    /**
     * Static entry point for callers: true opens podcast search and false opens station search.
     */
    public static void openActivity(Context context, boolean isPodcastSearch) {
        Intent searchIntent = new Intent(context, SearchActivity.class);
        searchIntent.putExtra(EXTRA_SEARCH_IS_PODCAST, isPodcastSearch);
        context.startActivity(searchIntent);
    }


}

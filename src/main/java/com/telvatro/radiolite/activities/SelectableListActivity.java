/*
 * Shows a three-column grid of Selectable items under a title, both handed over through static
 * fields by openActivity rather than through the intent. Taps arrive through
 * SelectableListAdapter.Listener: stations go to the inherited handleSelectedPlayable, podcast
 * heads open PodcastDetailActivity, and any other type is ignored. The activity connects a
 * MediaBrowserCompat to RadioService in onStart. On connection it attaches a controller with
 * controllerCallback so the player view follows playback, cast and alarm changes, and onStop
 * unregisters the callback and then disconnects.
 */
package com.telvatro.radiolite.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.adapters.SelectableListAdapter;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.LogUtil;

import java.util.List;

public class SelectableListActivity extends BaseActivity implements SelectableListAdapter.Listener {


    /**
     * These fields are set by openActivity and read in onCreate; being static, they hold only the
     * latest call's values, which any new instance of this activity picks up.
     */
    private static String DISPLAY_NAME;
    private static List<? extends Selectable> DISPLAY_LIST;

    private MediaBrowserCompat mMediaBrowser;
    private static final String LOG_TAG = SelectableListActivity.class.getSimpleName();


    //event listener for media changes
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    updateUiWithPlayBackState(state);
                }

                @Override
                public void onExtrasChanged(Bundle extras) {
                    // The cast flag takes precedence; the alarm key is read only when a bundle has
                    // no cast key.
                    if (extras.containsKey("com.telvatro.radiolite.cast-session")) {

                        boolean isCasting = extras.getBoolean("com.telvatro.radiolite.cast-session");

                        if (isCasting) {
                            // The device name is looked up only while casting; ending a cast
                            // passes null.
                            String deviceName = extras.getString("com.telvatro.radiolite.cast-device-name");

                            updatePlayerViewWithPlayerSession(true, deviceName);

                        } else {
                            updatePlayerViewWithPlayerSession(false, null);
                        }
                    } else if (extras.containsKey("com.telvatro.radiolite.alarm-status")) {
                        long time = extras.getLong("com.telvatro.radiolite.alarm-status");
                        handleAlarmBlack(time);
                    }
                }
            };

    private final MediaBrowserCompat.ConnectionCallback mConnectionCallbacks =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    //get media session to get mediaSession token for mediaController
                    MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();

                    // Exceptions from creating or registering the controller are only logged, so
                    // this connection then gives no playback updates.
                    try {
                        //get mediaController from mediaBrowser's session token and set it as the active controller
                        MediaControllerCompat mediaController = new MediaControllerCompat(SelectableListActivity.this, token);
                        // Attaching the controller to the activity lets onStop retrieve it to
                        // unregister controllerCallback.
                        MediaControllerCompat.setMediaController(SelectableListActivity.this, mediaController);

                        //register a callback to receive updates from the session
                        mediaController.registerCallback(controllerCallback);
                        //sync with the current mediaItem
                        mediaController.getTransportControls()
                                .sendCustomAction("com.telvatro.radiolite.media-registered", null);

                        //sync to current media
                        updateUiWithPlayBackState(mediaController.getPlaybackState());

                    } catch (Exception ex) {
                        LogUtil.e(LOG_TAG, ex.getMessage());
                    }
                }
            };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selectable_list);

        //init media browser connection
        mMediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, RadioService.class),
                mConnectionCallbacks, null);

        //initialise app toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title comes from DISPLAY_NAME and is set before setSupportActionBar, so the action
        // bar starts with it.
        toolbar.setTitle(DISPLAY_NAME);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //set up recycler view
        setUpRecyclerView();

        //set up the persistent player view
        setUpPlayerView();

    }


    @Override
    protected void onStart() {
        // The player view is refreshed before connecting; live state only follows once onConnected
        // runs.
        super.onStart();

        //update player view
        updatePlayerView();

        //connect to the media browser service
        mMediaBrowser.connect();

    }

    @Override
    public void onStop() {

        //unregister callback for mediaController
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }

        //disconnect the media browser service
        mMediaBrowser.disconnect();

        super.onStop();
    }

    /**
     * The item's runtime type picks the action; a PodcastHead also passes its code as a separate
     * argument.
     */
    @Override
    public void onSelectableListItemSelected(Selectable selectable) {
        if (selectable instanceof Station) {
            handleSelectedPlayable((Station) selectable);
        } else if (selectable instanceof PodcastHead) {
            PodcastDetailActivity.openActivity(this, (PodcastHead) selectable, selectable.getCode());
        }
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.selectable_list_rv);
        recyclerView.setHasFixedSize(true);

        // A span count of 3 gives three items per row; for example, 7 items fill rows of 3, 3 and
        // 1.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);

        // DISPLAY_LIST is handed over as the reference given to openActivity; the activity keeps
        // no copy of its own.
        SelectableListAdapter adapter = new SelectableListAdapter(this, DISPLAY_LIST, this);
        recyclerView.setAdapter(adapter);
    }


    /**
     * The title and list are stored statically before the activity starts so that onCreate can
     * read them; only the target class is put on the intent.
     */
    public static void openActivity(Context context, String displayName, List<? extends Selectable> displayList) {
        DISPLAY_NAME = displayName;
        DISPLAY_LIST = displayList;
        Intent intent = new Intent(context, SelectableListActivity.class);
        context.startActivity(intent);
    }
}

/*
 * Lists the recordings returned by CacheUtil.getAllRecordedFile and lets the user play one through
 * the shared radio service or delete one after a confirmation dialog. onCreate builds a
 * MediaBrowserCompat and the list. onStart connects it, and once onConnected runs, a
 * MediaControllerCompat is attached to the activity and controllerCallback feeds playback-state
 * and extras changes into the player view. onStop unregisters that callback and then disconnects.
 * Play and delete taps arrive from LocalSourceAdapter through the LocalSourceInterface methods,
 * and deletion edits the list the adapter exposes through getLocalSources.
 */
package com.telvatro.radiolite.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.adapters.LocalSourceAdapter;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.player.CacheUtil;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.LogUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class RecordsActivity extends BaseActivity implements LocalSourceAdapter.LocalSourceInterface {

    private static final String LOG_TAG = RecordsActivity.class.getSimpleName();

    private MediaBrowserCompat mMediaBrowser;
    private LocalSourceAdapter mAdapter;
    /**
     * Index of the row whose deletion is being confirmed; showDeleteAlertDialog sets it, and both
     * the dialog message and the positive handler read it.
     */
    private int mPosition;

    //event listener for media changes
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    updateUiWithPlayBackState(state);
                }

                @Override
                public void onExtrasChanged(Bundle extras) {
                    // Cast keys are checked first, so a bundle carrying both a cast flag and an
                    // alarm status only updates the cast state; the alarm time is handled only
                    // when no cast key is present.
                    if (extras.containsKey("com.telvatro.radiolite.cast-session")) {

                        boolean isCasting = extras.getBoolean("com.telvatro.radiolite.cast-session");

                        if (isCasting) {
                            // The device name is read only when casting is on; when casting is
                            // off, null is passed instead.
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

                    // Any exception while building or registering the controller is only logged,
                    // so the activity keeps no controller and gets no updates from this
                    // connection.
                    try {
                        //get mediaController from mediaBrowser's session token and set it as the active controller
                        MediaControllerCompat mediaController =
                                new MediaControllerCompat(RecordsActivity.this, token);
                        // Setting the controller on the activity is what lets onStop find it again
                        // through getMediaController and unregister controllerCallback.
                        MediaControllerCompat.setMediaController(RecordsActivity.this, mediaController);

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

    /**
     * The browser is only constructed here; connect and disconnect happen in onStart and onStop,
     * so each visible period opens exactly one connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_records);

        //init media browser connection
        mMediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, RadioService.class),
                mConnectionCallbacks, null);

        //initialise app toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.radio_recorded);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //set up the persistent player view
        setUpPlayerView();

        //setup view
        setUpView();

        //disable the mini player
        getMiniPlayerView().setEnabled(false);
    }

    /**
     * updatePlayerView runs before any connection exists, so live playback state only arrives
     * later, through onConnected and controllerCallback.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //update player view
        updatePlayerView();

        //connect to the media browser service
        mMediaBrowser.connect();
    }

    /**
     * The callback is removed before disconnecting, and only when a controller was set, which does
     * not happen if onConnected never ran or threw.
     */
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


    @Override
    public void onLocalSourcePlaySelected(RadioRecord record) {

        // While a cast session is active, the record is refused with a message and nothing else
        // changes.
        if (isCastSession()) {
            Toast.makeText(this, R.string.disconnect_from_chromecast, Toast.LENGTH_LONG).show();
        } else {
            //set selected record as the item is playing
            mAdapter.setNowPlaying(record);

            // Before playback the record is given the bundled recorded icon as an android.resource
            // URI built from the package name, plus a one-element tag list holding the recorded
            // label; Glide then loads the same icon into the mini player image.
            record.setImageURL("android.resource://" + getPackageName() + "/drawable/ic_recorded");

            List<String> tags = new ArrayList<>();
            tags.add(getString(R.string.recorded));
            record.setTag(tags);

            //handle local file selected
            handleLocalSourceSelected(record);

            Glide.with(this)
                    .load(ContextCompat.getDrawable(this, R.drawable.ic_recorded))
                    .into(getMiniPlayerImageView());
        }
    }

    @Override
    public void onLocalSourceDeleteSelected(int position) {
        showDeleteAlertDialog(position);
    }

    /**
     * When there are no recordings the method returns early, so mAdapter is never created and the
     * recycler view keeps whatever visibility the layout gives it.
     */
    private void setUpView() {
        //read local radio source records from the relevant directory
        List<RadioRecord> list = CacheUtil.getAllRecordedFile(this);

        if (list.isEmpty()) {
            //keep the placeholder message shown
            return;
        }

        //hide the placeholder message if list is not empty
        findViewById(R.id.records_tv_empty).setVisibility(View.GONE);

        //set up the recycler view
        RecyclerView recyclerView = findViewById(R.id.records_rv);

        //show the recycler view
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        mAdapter = new LocalSourceAdapter(list, this, this);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The record reaches playback only through StationManager here, so
     * setTemporaryPlayableSelected must run before the argument-less inherited
     * handlePlayWithAdWithoutNavigation call.
     */
    private void handleLocalSourceSelected(RadioRecord record) {

        //set recorded file name as a custom crashlytics key
        FirebaseCrashlytics.getInstance().setCustomKey("recorded_code", record.getLocalFile().getName());

        //set the selected local file as the temporary playable so it can be played in the music service
        StationManager.getInstance().setTemporaryPlayableSelected(record);

        //play the local file with ad
        handlePlayWithAdWithoutNavigation();
    }


    /**
     * The row is looked up by index in the adapter's list both when the dialog is built and again
     * when yes is tapped, rather than being captured once.
     */
    private void showDeleteAlertDialog(final int position) {
        mPosition = position;

        new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(R.string.delete_recorded_message)
                .setMessage(mAdapter.getLocalSources().get(mPosition).getName())
                .setPositiveButton(R.string.yes_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        List<RadioRecord> recordedList = mAdapter.getLocalSources();
                        // The file is deleted from storage first, and then the same object is
                        // dropped from the list.
                        RadioRecord deleted = recordedList.get(mPosition);
                        CacheUtil.deleteRecordedRadioFile(deleted.getLocalFile());
                        recordedList.remove(deleted);
                        Toast.makeText(RecordsActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        // Notifying a removal at the index and a change from it onward makes the
                        // later rows rebind with their new positions; for example, deleting index
                        // 2 of 5 removes row 2, then marks rows from 2 changed with a count of 4.
                        mAdapter.notifyItemRemoved(mPosition);
                        mAdapter.notifyItemRangeChanged(mPosition, mAdapter.getItemCount());

                        //show placeholder message if list is empty
                        if (recordedList.isEmpty()) {
                            // Only the placeholder is made visible again; the recycler view's
                            // visibility is left as it was.
                            findViewById(R.id.records_tv_empty).setVisibility(View.VISIBLE);
                        }
                    }
                })
                .setNegativeButton(R.string.no_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //say no thank you and dismiss
                        dialog.dismiss();
                    }
                }).show();

    }
}

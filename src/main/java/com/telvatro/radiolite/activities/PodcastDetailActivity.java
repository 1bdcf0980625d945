/*
 * Shows one podcast group's header (image, name, long description) and its episode list, and lets
 * the user play, download or delete downloaded episodes. openActivity stores the chosen head in
 * the PodcastManager singleton and passes an extra string; onCreate reads the head back and asks
 * the view model to load, and the view model's LiveData result either builds the list from
 * PodcastManager or shows a retry view. While started, the activity connects a MediaBrowser to
 * RadioService to follow playback state and cast or alarm extras, and it is DownloadHelper's
 * listener; onStop undoes both. onCreate depends on openActivity having stored the head before the
 * activity starts.
 */
package com.telvatro.radiolite.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.adapters.PodcastAdapter;
import com.telvatro.radiolite.managers.DownloadHelper;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.player.CacheUtil;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.LogUtil;
import com.telvatro.radiolite.viewmodel.PodcastDetailViewModel;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

/**
 * Receives row actions from PodcastAdapter, download results from DownloadHelper and swipe
 * gestures from the refresh layout.
 */
public class PodcastDetailActivity extends BaseActivity implements PodcastAdapter.Listener, DownloadHelper.Listener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String LOG_TAG = "PodcastDetailActivity";
    /**
     * Intent key for the extra string; loadPodcasts and handleOnLoadSuccess both pass its value
     * on, so the list read after loading matches the one that was requested.
     */
    private static final String EXTRA = "EXTRA";
    private PodcastHead mPodcastHead;
    private PodcastAdapter mPodcastAdapter;
    /**
     * Episode awaiting confirmation in the delete dialog, read by the positive button's lambda and
     * cleared by either button.
     */
    private Podcast mDeleteDownloadPodcast;
    private View mErrorView;
    private SwipeRefreshLayout mRefreshLayout;
    private PodcastDetailViewModel mViewModel;
    private MediaBrowserCompat mMediaBrowser;

    /**
     * Registered in onConnected and unregistered in onStop, so UI updates arrive only while the
     * browser is connected.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
                    updateUiWithPlayBackState(playbackState);
                }

                @Override
                public void onExtrasChanged(Bundle extras) {
                    // The cast-session key is checked first, so a bundle carrying both keys never
                    // reaches the alarm branch; for example {cast-session: true, cast-device-name:
                    // "Den"} calls updatePlayerViewWithPlayerSession(true, "Den").
                    if (extras.containsKey("com.telvatro.radiolite.cast-session")) {
                        if (extras.getBoolean("com.telvatro.radiolite.cast-session")) {
                            updatePlayerViewWithPlayerSession(true, extras.getString("com.telvatro.radiolite.cast-device-name"));
                        } else {
                            updatePlayerViewWithPlayerSession(false, null);
                        }
                    } else if (extras.containsKey("com.telvatro.radiolite.alarm-status")) {
                        handleAlarmBlack(extras.getLong("com.telvatro.radiolite.alarm-status"));
                    }
                }
            };
    private final MediaBrowserCompat.ConnectionCallback mConnectionCallbacks =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    // The session token can only be read once the browser has connected, which is
                    // why the controller is built here and not in onCreate.
                    MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();

                    try {
                        // Any exception while building or wiring the controller is only logged,
                        // leaving the player view without the initial state update.
                        MediaControllerCompat mediaController = new MediaControllerCompat(PodcastDetailActivity.this, token);
                        MediaControllerCompat.setMediaController(PodcastDetailActivity.this, mediaController);
                        mediaController.registerCallback(controllerCallback);
                        // Sent after registerCallback so that any state or extras changes that
                        // follow reach controllerCallback.
                        mediaController.getTransportControls().sendCustomAction("com.telvatro.radiolite.media-registered", null);
                        // The callback fires only on changes, so the current state is pushed to
                        // the UI once by hand.
                        updateUiWithPlayBackState(mediaController.getPlaybackState());
                    } catch (Exception e) {
                        LogUtil.e(LOG_TAG, e.getMessage());
                    }
                }
            };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set view and reference to view model
        setContentView(R.layout.activity_podcast_detail);
        mViewModel = new ViewModelProvider(this).get(PodcastDetailViewModel.class);

        //Set view model observer
        mViewModel.getPodcastListLoaded().observe(this, isSuccess -> {
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setEnabled(false);
            if (isSuccess) {
                handleOnLoadSuccess();
            } else {
                handleOnLoadFailure();
            }
        });

        //Set reference to podcast head
        mPodcastHead = PodcastManager.getInstance().getSelectedPodcastHead();

        //Set up swipe to refresh
        setUpSwipeToRefreshView();

        //Initialize media browser
        mMediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, RadioService.class), mConnectionCallbacks, null);

        //Set up toolbar
        final Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // The title is blanked here; setUpViews later puts the head's name on the same toolbar.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Assigned before setUpViews, because the load that starts there can end in
        // handleOnLoadFailure, which needs this view.
        mErrorView = findViewById(R.id.podcast_detail_ll_tap_to_retry);

        setUpViews();

        setUpPlayerView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The browser connects on every start and disconnects on every stop, so the controller is
        // rebuilt each time the activity comes back.
        updatePlayerView();
        mMediaBrowser.connect();
        // Cleared in onStop, so this activity gets download callbacks only while started.
        DownloadHelper.getInstance().setListener(this);
    }

    @Override
    public void onStop() {

        //Stop receiving media controller callbacks
        if (MediaControllerCompat.getMediaController(PodcastDetailActivity.this) != null) {
            MediaControllerCompat.getMediaController(PodcastDetailActivity.this).unregisterCallback(controllerCallback);
        }
        mMediaBrowser.disconnect();
        DownloadHelper.getInstance().setListener(null);
        super.onStop();
    }

    @Override
    public void onPodcastSelected(Podcast podcast) {

        //Check if the podcast is currently downloading
        if (DownloadHelper.getInstance().isCurrentlyDownloading(podcast)) {
            Toast.makeText(this, R.string.download_in_progress, Toast.LENGTH_LONG).show();
            return;
        }

        //Log event to analytics
        AnalyticsLogger.logEventPodcastSelected(this, podcast.getCode());

        handleSelectedPlayable(podcast);
    }

    @Override
    public void onDownloadSelected(Podcast podcast) {

        //Check if external storage is writable
        if (!CacheUtil.isExternalStorageWritable()) {
            AnalyticsLogger.logEventNoStorageToDownload(this);
            Toast.makeText(this, R.string.insufficient_storage_to_download, Toast.LENGTH_LONG).show();
            return;
        }

        //Initialize download, -1 means it is already in progress
        Toast.makeText(this,
                DownloadHelper.getInstance().initialize(getApplicationContext(), podcast) == -1
                        ? R.string.download_in_progress : R.string.downloading,
                Toast.LENGTH_SHORT
        ).show();
        // Redraws this episode's row so it shows the new download state straight away.
        mPodcastAdapter.notifyDataSetChanged(podcast);

        //Log event to analytics
        AnalyticsLogger.logEventDownloadPodcast(this);
    }

    @Override
    public void onDeleteDownloadSelected(Podcast podcast) {
        showDeleteAlertDialog(podcast);
    }

    @Override
    public void onDownloadComplete(Podcast podcast) {
        //Show download complete message
        Toast.makeText(this, R.string.download_completed, Toast.LENGTH_SHORT).show();
        // No list is shown while the episodes are loading or failed to load.
        if (mPodcastAdapter != null) {
            mPodcastAdapter.notifyDataSetChanged(podcast);
        }
    }

    @Override
    public void onDownloadFailed(Podcast podcast) {
        //Show download failed message
        Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
        // Same guard as on completion: the adapter exists only after a successful load.
        if (mPodcastAdapter != null) {
            mPodcastAdapter.notifyDataSetChanged(podcast);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe does not reload anything; it schedules a check 7000 ms later on the current
        // looper, and if the spinner is still showing then, the retry view appears. The load is
        // not cancelled, so a late result still reaches the observer and hides the error again on
        // success.
        new Handler().postDelayed(() -> {
            if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                handleOnLoadFailure();
            }
        }, 7000);
    }

    private void setUpSwipeToRefreshView() {
        // Must run before setUpViews, because loadPodcasts turns this layout's spinner on.
        mRefreshLayout = findViewById(R.id.refresh_layout);

        //Set on refresh listener
        mRefreshLayout.setOnRefreshListener(this);

        //Set up loading colors
        mRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.colorPrimaryLight),
                ContextCompat.getColor(this, R.color.colorPrimary)
        );
    }

    private void setUpViews() {
        //Set up toolbar
        final Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(mPodcastHead.getName());
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Set up to load imageURL
        final ImageView imageView = findViewById(R.id.podcast_detail_iv);
        // DiskCacheStrategy.DATA keeps the fetched image bytes on disk, so later opens of this
        // group can load the header image from the cache.
        Glide.with(this).load(mPodcastHead.getImageURL()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)).into(imageView);

        //Set title
        final TextView tvTitle = findViewById(R.id.podcast_detail_tv_title);
        tvTitle.setText(mPodcastHead.getName());

        //Set detail text
        final TextView tvDetail = findViewById(R.id.podcast_detail_tv_detail);
        tvDetail.setText(mPodcastHead.getDescriptionLong());

        //Load items
        loadPodcasts();
    }

    private void loadPodcasts() {
        //Show loading indicator and request the podcast list
        mRefreshLayout.setEnabled(true);
        mRefreshLayout.setRefreshing(true);
        // Called from setUpViews and from the retry button; each call shows the spinner until the
        // observer receives the result.
        mViewModel.loadPodcastDetail(this, mPodcastHead, getIntent().getStringExtra(EXTRA));
    }

    /**
     * The click listener is set again on each failure, replacing the previous one, so a retry tap
     * starts one load, not several.
     */
    private void handleOnLoadFailure() {
        //Set visibility to visible
        mErrorView.setVisibility(View.VISIBLE);

        //Set on retry button click listener
        findViewById(R.id.podcast_detail_button_tap_to_retry)
                .setOnClickListener(v -> {
                    mErrorView.setVisibility(View.GONE);
                    loadPodcasts();
                });
    }

    private void handleOnLoadSuccess() {
        mErrorView.setVisibility(View.GONE);

        //Get podcast list
        List<Podcast> podcastList = PodcastManager.getInstance().getPodcastList(mPodcastHead, getIntent().getStringExtra(EXTRA));

        //Set up podcast list and the adapter
        int length = podcastList.size();
        final TextView tvCount = findViewById(R.id.podcast_detail_tv_count);
        // Only a count of exactly 1 uses the singular strings; 0 and 2 or more use the plural
        // ones, so 0 episodes shows the segments string filled with "0".
        tvCount.setText(length == 1 ? getString(R.string.segment, String.valueOf(length)) : getString(R.string.segments, String.valueOf(length)));

        final TextView tvEpisode = findViewById(R.id.podcast_detail_tv_episode);
        tvEpisode.setText(getString(length == 1 ? R.string.episode : R.string.episodes));

        final RecyclerView recyclerView = findViewById(R.id.podcast_detail_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off, so the list does not start nested scrolls of its own
        // with its parents.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        // A new adapter is built on every successful load, replacing the old one; download and
        // delete callbacks notify whichever adapter this field holds.
        recyclerView.setAdapter(mPodcastAdapter = new PodcastAdapter(this, podcastList, this));
    }

    /**
     * If the dialog is dismissed with the back key or a touch outside it, neither button runs, and
     * the stored episode stays until the next dialog replaces it.
     */
    private void showDeleteAlertDialog(Podcast podcast) {
        //Set reference to delete podcast
        mDeleteDownloadPodcast = podcast;

        //Show alert dialog
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(R.string.delete_download_message)
                .setMessage(podcast.getDescription())
                .setPositiveButton(R.string.yes_caps, (dialog, which) -> {
                    //Delete from download
                    CacheUtil.deletePodcastFile(PodcastDetailActivity.this, mDeleteDownloadPodcast.getCode());
                    dialog.dismiss();

                    AnalyticsLogger.logEventDeletePodcast(this);

                    //Show delete message
                    Toast.makeText(this, R.string.deleted, Toast.LENGTH_SHORT).show();
                    // The field is still set at this point; it is nulled only after the row has
                    // been redrawn.
                    mPodcastAdapter.notifyDataSetChanged(mDeleteDownloadPodcast);
                    mDeleteDownloadPodcast = null;

                })
                .setNegativeButton(R.string.no_caps, (dialog, which) -> {
                    //Dismiss dialog
                    dialog.dismiss();

                    //Clear reference
                    mDeleteDownloadPodcast = null;
                })
                .show();
    }

    /**
     * The head is stored in PodcastManager before startActivity, because onCreate reads it from
     * there rather than from the intent; only the extra string travels in the intent.
     */
    public static void openActivity(Context context, PodcastHead podcastHead, String extra) {

        //Log event to analytics
        AnalyticsLogger.logEventPodcastGroupSelected(context, podcastHead.getCode());

        //Set selected podcast head and open the podcastDetail
        PodcastManager.getInstance().setSelectedPodcastHead(podcastHead);

        //Log podcast group
        FirebaseCrashlytics.getInstance().setCustomKey("podcast_group", extra);

        Intent intent = new Intent(context, PodcastDetailActivity.class);
        intent.putExtra(EXTRA, extra);
        context.startActivity(intent);
    }
}

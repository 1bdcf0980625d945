/*
 * Builds the session metadata and the notifications that a playback service shows, plus the
 * intents those notifications fire. getStationMetaData turns StationManager's now-playing item
 * into session metadata, and buildNotification later reads that metadata back through the
 * session's controller, so metadata must be on the session before a notification is built. The
 * notification buttons go through MediaButtonReceiver to the media session, while Close targets
 * RadioService directly with its stop action. All three builders post on one low-importance
 * channel, which buildNotification and createNotification create on Android 8.0 and later. Tapping
 * a playback notification opens the splash screen, the podcast player or the radio player,
 * depending on StationManager's state.
 */
package com.telvatro.radiolite.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.Mp3PlayerActivity;
import com.telvatro.radiolite.activities.RadioPlayerActivity;
import com.telvatro.radiolite.activities.SplashScreenActivity;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.service.RadioService;

public class RadioServiceUtil {

    /**
     * Single channel id shared by the playback, recorder and promotional notifications built
     * below.
     */
    private static final String CHANNEL_ID = "com.telvatro.radiolite.channel_media_playback";

    /**
     * Private constructor: the class offers only static helpers.
     */
    private RadioServiceUtil() {
    }

    /**
     * @return true if playback should pause instead of ducking (lowering the volume)
     * when audio focus changes.
     */
    public static boolean isPlayerPauseInsteadDucking(Context context) {
        // Reads the app's default preferences; a missing key yields false, so ducking is the
        // default behaviour.
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreference.getBoolean(context.getString(R.string.ket_pause_instead_of_ducking), false);
    }

    /**
     * playbackState only picks the subtitle: while buffering the connecting text replaces the
     * playable's own subtitle.
     */
    public static MediaMetadataCompat getStationMetaData(Context context, int playbackState) {

        // Looked up on each call, so the metadata follows whatever StationManager reports as now
        // playing at that moment.
        Playable currentPlay = StationManager.getInstance().getNowPlaying(context);

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();


        Resources res = context.getResources();
        // The launcher icon is decoded on every call and used for all three image keys, so any
        // controller showing one of them gets the same artwork.
        Bitmap artBitmap = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);

        // Media icon
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, artBitmap);
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artBitmap);
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artBitmap);
        // Title
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, StationUtil.getPlayableName(currentPlay));
        //SubTitle
        if(playbackState == PlaybackStateCompat.STATE_BUFFERING) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, context.getResources().getString(R.string.connecting_buffering));
        }else{
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, StationUtil.getPlayableSubtitle(currentPlay));
        }

        // Track number is an entry to a queue.
        // We have only 1 track i.e. 1 station at a given time in queue.
        builder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1);
        builder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);
        return builder.build();
    }

    public static Notification buildNotification(boolean isPlay, boolean isPodcast,
                                                 int state, MediaSessionCompat mediaSession, Context context) {

        int icon;
        long playAction;
        String playLabel;

        // Primary button by state: playing with isPlay true gives Stop, playing with isPlay false
        // gives Pause, buffering gives a sync icon, and any other state, such as paused or
        // stopped, gives Play.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            if (isPlay) {
                icon = R.drawable.ic_stop_notification;
                playAction = PlaybackStateCompat.ACTION_STOP;
                playLabel = "Stop";
            } else {
                icon = R.drawable.ic_pause_notification;
                playAction = PlaybackStateCompat.ACTION_PAUSE;
                playLabel = "Pause";
            }

        }else if(state == PlaybackStateCompat.STATE_BUFFERING) {
            // While buffering, the button dispatches a prepare action instead of a play, pause or
            // stop command.
            playAction = PlaybackStateCompat.ACTION_PREPARE;
            playLabel = "None";
            icon = R.drawable.ic_sync_notification;

        }else {
            icon = R.drawable.ic_play_notification;
            playAction = PlaybackStateCompat.ACTION_PLAY;
            playLabel = "Play";
        }

        // Precondition: the session must already hold metadata, as built by getStationMetaData,
        // because the description is read from it without a null check.
        MediaDescriptionCompat description = mediaSession.getController().getMetadata().getDescription();

        // Channels exist only from Android 8.0; creating a channel whose id already exists keeps
        // the user's settings and updates only name and description, so repeating this on every
        // build leaves the channel as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // The content intent is rebuilt on every call, so it matches the player type that is
        // current when the notification is built.
        builder.setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(description.getIconBitmap())
                .setContentIntent(getOpenActivityIntent(context))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .addAction(new NotificationCompat.Action(
                        icon, playLabel,
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                context,playAction)));

        // Action order fixes the indices used by the compact view below: 0 is the play, pause or
        // stop button, Skip to Next takes 1 for podcasts, and Close comes last.
        if(isPodcast) {
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_skip_next_notification, "Skip to Next",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));
        }

        // Close does not go through the media session; it sends ACTION_STOP straight to
        // RadioService through getStopIntent.
        builder.addAction(
                new NotificationCompat.Action(getCloseDrawable(), "Close", getStopIntent(context)));

        androidx.media.app.NotificationCompat.MediaStyle mediaStyle =
                new androidx.media.app.NotificationCompat.MediaStyle();
        // Linking the session token lets system media controls, such as the lock screen's, drive
        // the same session.
        mediaStyle.setMediaSession(mediaSession.getSessionToken());
        // The skip action only exists for podcasts.
        if (isPodcast) {
            // Indices follow addAction order: a podcast shows play, skip and close (0, 1, 2),
            // while radio has only play and close (0, 1).
            mediaStyle.setShowActionsInCompactView(0, 1, 2);
        } else {
            mediaStyle.setShowActionsInCompactView(0, 1);
        }
        builder.setStyle(mediaStyle);

        return builder.build();
    }


    /**
     * Shows only a title, the given text and a timestamp; it has no content intent and no actions.
     */
    public static Notification buildRecorderNotification(Context context, String recordingText) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentTitle(context.getString(R.string.recording))
                .setContentText(recordingText)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true);

        return builder.build();
    }


    public static void createNotification(Context context, Bitmap bitmap,
                                          com.telvatro.radiolite.notification.Notification notification) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
        }

        // getLink() is appended to a fixed store address to form the data of the VIEW intent
        // opened on tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+notification.getLink())),
                0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getDescription())
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);

        // BigTextStyle repeats the description so long text can expand beyond the single collapsed
        // line.
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(notification.getDescription()));
        // The large icon is optional; with a null bitmap only the small icon is shown.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // The cast keeps only the low 32 bits of the current milliseconds, so successive calls
        // usually get different ids and each posts a separate notification instead of replacing
        // the previous one.
        notificationManagerCompat.notify((int) System.currentTimeMillis(), builder.build());

    }


    /**
     * Chooses what a tap on the playback notification opens, based on StationManager's state.
     */
    public static PendingIntent getOpenActivityIntent(Context context) {
        StationManager stationManager = StationManager.getInstance();

        // The splash screen is used only when the manager is both uninitialized and past its
        // session timeout; an uninitialized manager still inside the timeout falls through to a
        // player screen.
        if (!stationManager.isInitialized() && stationManager.isSessionTimedOut()) {
            //App was most likely killed.
            //Calling the splash screen so that view can be initialized.
            Intent homeIntent = new Intent(context, SplashScreenActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 here and 1 below keep this PendingIntent apart from the back-stack
            // one.
            return PendingIntent.getActivity(context, 0, homeIntent, 0);
        }
        TaskStackBuilder stackBuilder;
        Intent intent;
        // The player screen matches the current stream type: podcast streams open
        // Mp3PlayerActivity, everything else opens RadioPlayerActivity.
        if (stationManager.isNowPlayingAPodcastStream()) {
            stackBuilder = TaskStackBuilder.create(context);
            intent = new Intent(context, Mp3PlayerActivity.class);
            // Add parentActivity so that back navigation is handled perfectly.
            stackBuilder.addParentStack(Mp3PlayerActivity.class);
            stackBuilder.addNextIntent(intent);
        } else {
            stackBuilder = TaskStackBuilder.create(context);
            intent = new Intent(context, RadioPlayerActivity.class);
            // Add parentActivity so that back navigation is handled perfectly.
            stackBuilder.addParentStack(RadioPlayerActivity.class);
            stackBuilder.addNextIntent(intent);
        }
        // With FLAG_UPDATE_CURRENT, an existing matching PendingIntent has its extras replaced
        // instead of a second one being created.
        return stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    private static PendingIntent getStopIntent(Context context) {
        // Aimed at the service rather than the media session, so Close relies on RadioService's
        // own handling of ACTION_STOP.
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction(RadioService.ACTION_STOP);
        return PendingIntent.getService(context, 0, intent, 0);
    }

    private static void createChannel(Context context) {

        //Creating Notification Channel for Oreo.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The user-visible name of the channel.
        CharSequence name = "Media playback";
        String description = "Media playback controls";
        // Low importance posts without sound, which suits a notification rebuilt on each playback
        // state change.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

        channel.setDescription(description);
        // No launcher badge, and full content on the lock screen so the media controls appear
        // there.
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);

    }


    private static int getCloseDrawable() {
        return R.drawable.ic_close_notification;
    }
}

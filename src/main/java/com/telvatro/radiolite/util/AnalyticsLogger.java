package com.telvatro.radiolite.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * To log various events and actions to firebase analytics
 */
public class AnalyticsLogger {
    /**
     * Each value is the name that appears in Firebase Analytics. Changing a value starts a new
     * event series, and past data stays under the old name. Public constants are passed by callers
     * to logEvent; private ones are used only by the methods in this class.
     */
    public static final String PLAY_STORE_ = "play_store_";
    public static final String ALARM_SET = "alarm_set";
    public static final String ALARM_CANCELLED = "alarm_cancelled";
    public static final String VIDEOS_FRAGMENT = "videos_fragment";
    public static final String PODCAST_FRAGMENT = "podcast_fragment";
    public static final String RADIO_FRAGMENT = "radio_fragment";
    /**
     * Each rate-us event has a "_sec" twin. The plain name is logged when the dialog opens at app
     * launch, and the "_sec" name when it opens from settings.
     */
    private static final String LIKE_YOUR_APP_NO = "rate_us_like_your_app_no";
    private static final String SECONDARY_LIKE_YOUR_APP_NO = "rate_us_like_your_app_no_sec";
    private static final String RATE_US_RATE_NOW = "rate_us_rate_now";
    private static final String SECONDARY_RATE_US_RATE_NOW = "rate_us_rate_now_sec";
    private static final String RATE_US_MAYBE_LATER = "rate_us_maybe_later";
    private static final String SECONDARY_RATE_US_MAYBE_LATER = "rate_us_maybe_later_sec";
    private static final String RATE_US_PRIMARY_VIEW = "rate_us_primary_view";
    private static final String RATE_US_SECONDARY_VIEW = "rate_us_secondary_view";
    public static final String NEWS_LOAD_FAILURE = "news_load_failure";
    private static final String SEE_ALL_RADIOS = "see_all_radios";
    private static final String RADIO_SELECTED = "radio_selected";
    private static final String SEE_ALL_PODCAST = "see_all_podcast";
    private static final String PODCAST_SELECTED = "podcast_selected";
    private static final String PODCAST_GROUP_SELECTED = "podcast_group_selected";
    private static final String NEWS_SOURCE = "news_source";
    private static final String STATION_SEARCH = "search_station";
    private static final String PODCAST_SEARCH = "search_podcast";
    private static final String RADIO_STATION_FAVORITE = "radio_station_favorite";
    private static final String RADIO_PLAY_NEXT = "radio_play_next";
    private static final String RADIO_PLAY_PREVIOUS = "radio_play_previous";
    private static final String RADIO_TAP_TO_GO_LIVE = "radio_tap_to_go_live";
    private static final String RADIO_MAIN_CONTROL = "radio_main_control";
    private static final String RADIO_SECONDARY_CONTROL = "radio_secondary_control";
    private static final String RADIO_NEXT_FROM_EXTERNAL = "radio_next_from_external";
    private static final String PODCAST_MAIN_CONTROL = "podcast_main_control";
    private static final String START_RECORDING = "record_start";
    private static final String VIEW_RECORDED_FILES = "record_view_files";
    private static final String VIEW_RECORDED_DIALOG = "record_view_dialog";
    private static final String NO_STORAGE_SPACE_TO_DOWNLOAD = "podcast_no_storage_to_download";
    private static final String DOWNLOAD_PODCAST = "podcast_download";
    private static final String DELETE_PODCAST = "podcast_delete";
    private static final String PLAYER_ERROR = "player_error";
    private static final String PLAYER_FAILURE = "total_player_failure";
    /**
     * logEventAdsLoadError chooses one of these three by category number.
     */
    private static final String ADS_LOAD_FAILURE_1 = "ads_failure_exception_1";
    private static final String ADS_LOAD_FAILURE_2 = "ads_failure_exception_2";
    private static final String ADS_LOAD_FAILURE_3 = "ads_failure_exception_3";
    private static final String CAST_CONNECTED = "cast_connected";
    /**
     * Values of the PLAYER_TYPE user property, not event names.
     */
    private static final String EXO_PLAYER = "exo_player";
    private static final String CAST = "cast";
    private static final String PLAYER_TYPE = "player_type";
    public static final String SETTINGS_PODCAST_ALL_CLEARED = "settings_podcast_all_cleared";
    public static final String SETTINGS_RECORDED_ALL_CLEARED = "settings_recorded_all_cleared";
    public static final String SETTINGS_CLEAR_APPLICATION = "settings_clear_application";
    public static final String SETTINGS_SHARE_APP = "settings_share_app";
    public static final String SETTINGS_RATE_US = "settings_rate_us";
    public static final String SETTINGS_EMAIL = "settings_email";
    public static final String SETTINGS_LEGAL = "settings_legal";
    public static final String SETTINGS_PRIVACY = "settings_privacy";
    public static final String SETTINGS_DISCLAIMER = "settings_disclaimer";
    public static final String SETTINGS_FEEDBACK = "settings_feedback";
    public static final String SETTINGS_AUTO_START = "settings_auto_start";
    public static final String SETTINGS_PAUSE_DUCKING = "settings_pause_ducking";
    public static final String WAKE_UP_ALARM_SET = "alarm_set_wake_up";
    public static final String WAKE_UP_ALARM_CANCELLED = "alarm_cancelled_wake_up";
    public static final String SPLASH_RETRY = "splash_retry";
    public static final String SPLASH_CONFIG_LOAD_FAILED = "splash_config_load_failed";
    public static final String SPLASH_APP_UPDATE_SELECTED = "splash_app_update_selected";
    public static final String SPLASH_APP_UPDATE_LATER_SELECTED = "splash_app_update_later_selected";
    public static final String SPLASH_REMOTE_CONFIG_FAILED = "splash_remote_config_failed";
    public static final String MINI_PLAYER_BODY = "mini_player_body";
    public static final String MINI_PLAYER_PLAY_STOP = "mini_player_play_stop";
    /**
     * Bundle parameter keys, not events. CODE is used for radio, podcast and podcast category
     * alike, and the event name tells them apart.
     */
    private static final String CATEGORY = "category";
    private static final String CODE = "code";
    private static final String SOURCE = "source";
    private static final String SEARCH_WORD = "search_word";

    /**
     * Method to log various actions/events to firebase analytics
     *
     * @param context for activity
     * @param event   to log
     */
    public static void logEvent(Context context, String event) {
        // Null parameters log the event with no extra data.
        FirebaseAnalytics.getInstance(context).logEvent(event, null);
    }

    /**
     * Method to log clicks for rate us not now
     *
     * @param context      for activity
     * @param isAppLaunch, is opened on every app launch or from the settings menu
     */
    public static void logEventLikeYourAppNo(Context context, boolean isAppLaunch) {
        // true logs the app-launch event; false logs the "_sec" event used from the settings menu.
        if (isAppLaunch) {
            FirebaseAnalytics.getInstance(context).logEvent(LIKE_YOUR_APP_NO, null);
        } else {
            FirebaseAnalytics.getInstance(context).logEvent(SECONDARY_LIKE_YOUR_APP_NO, null);
        }

    }

    /**
     * Method to log clicks for rate us
     *
     * @param context      for activity
     * @param isRate       now
     * @param isAppLaunch, is opened on every app launch or from the settings menu
     */
    public static void logEventRateUs(Context context, boolean isRate, boolean isAppLaunch) {
        if (isAppLaunch) {
            // Four outcomes: rate now or maybe later, each split by app launch versus settings.
            FirebaseAnalytics.getInstance(context).logEvent(isRate ? RATE_US_RATE_NOW : RATE_US_MAYBE_LATER, null);
        } else {
            FirebaseAnalytics.getInstance(context).logEvent(isRate ? SECONDARY_RATE_US_RATE_NOW : SECONDARY_RATE_US_MAYBE_LATER, null);
        }

    }

    /**
     * Method to log rate us view
     *
     * @param context      for activity
     * @param isAppLaunch, is opened on every app launch or from the settings menu
     */
    public static void logEventRateUsView(Context context, boolean isAppLaunch) {
        // Same split by app launch versus settings as the click events, but for the dialog being
        // shown.
        FirebaseAnalytics.getInstance(context).logEvent(isAppLaunch ? RATE_US_PRIMARY_VIEW : RATE_US_SECONDARY_VIEW, null);
    }

    /**
     * Method to log clicks to play a news source
     *
     * @param context for activity
     * @param source  to listen
     */
    public static void logEventNewsSourceSelected(Context context, String source) {
        Bundle bundle = new Bundle();
        bundle.putString(SOURCE, source);
        FirebaseAnalytics.getInstance(context).logEvent(NEWS_SOURCE, bundle);
    }

    /**
     * Method to log station search
     *
     * @param context    for activity
     * @param searchWord to search in radio stations
     */
    public static void logEventStationSearch(Context context, String searchWord) {
        // Null or empty search words are not logged at all.
        if (TextUtils.isEmpty(searchWord)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_WORD, searchWord);
        FirebaseAnalytics.getInstance(context).logEvent(STATION_SEARCH, bundle);
    }


    /**
     * Method to log podcast search
     *
     * @param context    for activity
     * @param searchWord to search in podcasts
     */
    public static void logEventPodcastSearch(Context context, String searchWord) {
        // Null or empty search words are not logged at all.
        if (TextUtils.isEmpty(searchWord)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_WORD, searchWord);
        FirebaseAnalytics.getInstance(context).logEvent(PODCAST_SEARCH, bundle);
    }

    /**
     * Method to log radio station "see all" clicks
     *
     * @param context for activity
     */
    public static void logEventStationSeeAllSelected(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(SEE_ALL_RADIOS, null);
    }

    /**
     * Method to log radio station selected clicks
     *
     * @param context for activity
     * @param code    of radio station
     */
    public static void logEventRadioSelected(Context context, String code) {
        Bundle bundle = new Bundle();
        bundle.putString(CODE, code);
        FirebaseAnalytics.getInstance(context).logEvent(RADIO_SELECTED, bundle);
    }

    /**
     * Method to log podcast "see all" clicks
     *
     * @param context for activity
     */
    public static void logEventPodcastSeeAllSelected(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(SEE_ALL_PODCAST, null);
    }

    /**
     * Method to log podcast selected clicks
     *
     * @param context for activity
     * @param code    of podcast
     */
    public static void logEventPodcastSelected(Context context, String code) {
        Bundle bundle = new Bundle();
        bundle.putString(CODE, code);
        FirebaseAnalytics.getInstance(context).logEvent(PODCAST_SELECTED, bundle);
    }

    /**
     * Method to log podcast category clicks
     *
     * @param context  for activity
     * @param category code to play
     */
    public static void logEventPodcastGroupSelected(Context context, String category) {
        Bundle bundle = new Bundle();
        // The category is stored under the "code" key, the same key logEventPodcastSelected uses.
        // Only the event name separates the two.
        bundle.putString(CODE, category);
        FirebaseAnalytics.getInstance(context).logEvent(PODCAST_GROUP_SELECTED, bundle);
    }

    /**
     * Method to log when a station is set to favorite
     *
     * @param context for activity
     */
    public static void logEventStationFavoriteSetTo(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(RADIO_STATION_FAVORITE, null);
    }

    /**
     * Method to log when a play next button is clicked
     *
     * @param context for activity
     */
    public static void logEventPlayNextStation(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(RADIO_PLAY_NEXT, null);
    }

    /**
     * Method to log when a play previous button is clicked
     *
     * @param context for activity
     */
    public static void logEventPlayPreviousStation(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(RADIO_PLAY_PREVIOUS, null);
    }


    /**
     * Method to log when tap to go live is clicked
     *
     * @param context for activity
     */
    public static void logEventTapToGoLive(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(RADIO_TAP_TO_GO_LIVE, null);
    }


    /**
     * Method to log radio player main control
     *
     * @param context for activity
     */
    public static void logEventPlayerMainControl(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(RADIO_MAIN_CONTROL, null);
    }

    /**
     * Method to log radio player secondary control
     *
     * @param context for activity
     */
    public static void logEventPlayerSecondaryControl(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(RADIO_SECONDARY_CONTROL, null);
    }

    /**
     * Method to log mp3/podcast main control
     *
     * @param context for activity
     */
    public static void logEventMp3MainControl(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(PODCAST_MAIN_CONTROL, null);
    }


    /**
     * Method to log when a station is next from external
     *
     * @param context for activity
     */
    public static void logEventStationNextFromExternal(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(RADIO_NEXT_FROM_EXTERNAL, null);
    }

    /**
     * Method to log recording a station
     *
     * @param context for activity
     */
    public static void logEventStartRecording(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(START_RECORDING, null);
    }

    /**
     * Method to log view recorded files
     *
     * @param context for activity
     */
    public static void logEventViewRecordedFiles(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(VIEW_RECORDED_FILES, null);
    }

    /**
     * Method to log view recorded
     *
     * @param context for activity
     */
    public static void logEventViewRecorded(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(VIEW_RECORDED_DIALOG, null);
    }

    /**
     * Method to log when no storage space to download
     *
     * @param context for activity
     */
    public static void logEventNoStorageToDownload(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(NO_STORAGE_SPACE_TO_DOWNLOAD, null);
    }

    /**
     * Method to log if downloaded podcast
     *
     * @param context for activity
     */
    public static void logEventDownloadPodcast(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(DOWNLOAD_PODCAST, null);
    }

    /**
     * Method to log whether podcast was deleted
     *
     * @param context for activity
     */
    public static void logEventDeletePodcast(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(DELETE_PODCAST, null);
    }

    /**
     * Method to log whether play error occurred
     *
     * @param context for activity
     */
    public static void logEventPlayError(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(PLAYER_ERROR, null);
    }

    /**
     * Method to log whether play total_player_failure occurred
     *
     * @param context for activity
     */
    public static void logEventPlayerFailure(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(PLAYER_FAILURE, null);
    }

    /**
     * Method to log whether ads load failed
     *
     * @param context            for activity
     * @param exceptionCategory category of exception
     */
    public static void logEventAdsLoadError(Context context, int exceptionCategory) {
        String event;
        // 1 and 2 map to their own events. Any other number, including 0, negatives and 4 or
        // above, is logged as ADS_LOAD_FAILURE_3.
        if (exceptionCategory == 1) {
            event = ADS_LOAD_FAILURE_1;
        } else if (exceptionCategory == 2) {
            event = ADS_LOAD_FAILURE_2;
        } else {
            event = ADS_LOAD_FAILURE_3;
        }

        FirebaseAnalytics.getInstance(context).logEvent(event, null);
    }

    /**
     * Method to log when cast is connected
     *
     * @param context for activity
     */
    public static void logEventCastConnected(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(CAST_CONNECTED, null);
    }

    /**
     * Method to set user type
     *
     * @param context      for activity
     * @param castPlayerOn whether cast player is on or exoplayer on
     */
    public static void setPlayerType(Context context, boolean castPlayerOn) {
        String type = castPlayerOn ? CAST : EXO_PLAYER;
        // This sets a user property instead of logging an event. Firebase attaches it to the
        // user's later events, and each call overwrites the previous value with "cast" or
        // "exo_player".
        FirebaseAnalytics.getInstance(context).setUserProperty(PLAYER_TYPE, type);
    }


}

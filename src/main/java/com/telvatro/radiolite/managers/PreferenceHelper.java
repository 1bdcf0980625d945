/*
 * Static helpers over the app's default shared preferences: string key names, typed get and set
 * wrappers, and Gson JSON for list values. Writes use apply, so the in-memory values change at
 * once while the disk write is queued. isSameRemoteVersion both compares and records a remote
 * config version, and PodcastManager relies on it to choose between cached and online data.
 */
package com.telvatro.radiolite.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PreferenceHelper {
    public static final String KEY_NEXT_VALUE = "key_next_pref_value";
    public static final String KEY_NEXT_DIALOG_VALUE = "key_next_dialog_pref_value";

    public static final String KEY_RADIO_CONFIG_VERSION = "key_radio_config_version";
    public static final String KEY_RADIO_CONFIG = "key_radio_config";
    public static final String KEY_RADIOS_FAVORITES = "key_radios_favorites";
    public static final String KEY_RADIOS_RECENTLY_SELECTED = "key_radios_recently_selected";
    public static final String KEY_PODCAST_POSITION = "key_podcast_position";
    public static final String KEY_PODCAST_DTO = "key_podcast_dto";

    public static final String KEY_IMAGE_CONFIG_VERSION = "key_image_config_version";

    public static final String KEY_AD_MOB_CONFIG_VERSION = "key_admob_config_version";
    public static final String KEY_AD_MOB_CONFIG = "key_admob_config";
    /**
     * This version is checked by isSameRemoteVersion before PodcastManager reads the JSON stored
     * under KEY_PODCAST_CONFIG.
     */
    public static final String KEY_PODCAST_CONFIG_VERSION = "key_podcast_config_version";
    public static final String KEY_PODCAST_CONFIG = "key_podcast_config";

    public static final String KEY_APP_OPEN_COUNT = "key_app_open_count";
    public static final String KEY_APP_RATING_VERSION = "key_app_rating_version";
    public static final String KEY_RATE_US_VALUE = "preference_rate_us";
    public static final String KEY_REWARDED_AD = "key_rewarded_ad";
    public static final String REMOTE_CONFIG_STATE_CHANGE = "key_remote_config_state_change";
    public static final String KEY_FIRST_IS_CAST_SHOWN = "KEY_FIRST_IS_CAST_SHOWN";

    /**
     * Returns true only for a positive version equal to the stored one, where a missing stored
     * value reads as 0. Any other positive version is written as the new stored one, so the first
     * call with a new version returns false and the next call with it returns true. For example,
     * stored 3 and version 4 writes 4 and gives false. Version 0 or less always gives false and
     * stores nothing.
     */
    public static boolean isSameRemoteVersion(Context context, long version, String key){
        if(version <= 0){
            return false;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long storedVersion = sharedPreferences.getLong(key, 0);

        if(version == storedVersion){
            return true;
        }

        sharedPreferences.edit().putLong(key, version).apply();
        return false;
    }

    /**
     * Empty or missing JSON gives a new empty list. Otherwise Gson builds an ArrayList of
     * Selectable, using a TypeToken so the element type survives erasure.
     */
    public static List<Selectable> getSavedSelectableList(Context context, String preferenceKey) {
        List<Selectable> selectedRadios;

        String json = PreferenceHelper.getString(context, preferenceKey);
        if(TextUtils.isEmpty(json)){
            selectedRadios = new ArrayList<>();
        }else {
            Type type = new TypeToken<ArrayList<Selectable>>() {}.getType();
            selectedRadios = new Gson().fromJson(json, type);
        }

        return selectedRadios;
    }

    public static void saveSelectableList(Context context, String preferenceKey, List<Selectable> selectedRadios){
        setString(context, preferenceKey, new Gson().toJson(selectedRadios));
    }

    public static void saveFavoriteList(Context context, List<Station> favorites){
        PreferenceHelper.setString(context, PreferenceHelper.KEY_RADIOS_FAVORITES, new Gson().toJson(favorites));
    }

    /**
     * Adds one to the stored count, starting from 0 when absent, so a stored 4 becomes 5.
     */
    public static void setAppOpenCount(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long appOpenCount = sharedPreferences.getLong(KEY_APP_OPEN_COUNT, 0);
        sharedPreferences.edit().putLong(KEY_APP_OPEN_COUNT, ++appOpenCount).apply();
    }

    public static long getAppOpenCount(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong(KEY_APP_OPEN_COUNT, 0);
    }


    /**
     * A missing key comes back as an empty string, which callers test with TextUtils.isEmpty
     * before parsing JSON.
     */
    public static String getString(Context context, String key){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

}

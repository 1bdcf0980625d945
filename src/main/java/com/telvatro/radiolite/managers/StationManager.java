package com.telvatro.radiolite.managers;

import android.content.Context;
import android.text.TextUtils;

import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

/**
 * Keeps what is playing now: a temporary selection (a station picked by next/previous or the
 * alarm, a recording) wins while set; otherwise the selected playable, kept in preferences so that
 * it survives a restart.
 */
public class StationManager {
    private static final String KEY_SELECTED_PLAYABLE = "key_selected_playable";
    private static final String KEY_SELECTED_PLAYABLE_TYPE = "key_selected_playable_type";
    private static final int RECENTLY_SELECTED_MAX = 10;
    /**
     * With nothing selected or played for this long, the app's data may be gone.
     */
    private static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;

    private static StationManager sManager;
    private Playable mSelectedPlayable;
    private Playable mTemporaryPlayable;
    private long mLastSelectionTime;

    private StationManager() {
    }

    public static StationManager getInstance() {
        if (sManager == null) {
            sManager = new StationManager();
        }
        return sManager;
    }

    public Playable getNowPlaying(Context context) {
        if (mTemporaryPlayable != null) {
            return mTemporaryPlayable;
        }
        if (mSelectedPlayable == null) {
            mSelectedPlayable = readSelectedPlayable(context);
        }
        return mSelectedPlayable;
    }

    public void setSelectedPlayable(Context context, Playable playable) {
        mSelectedPlayable = playable;
        mTemporaryPlayable = null;
        mLastSelectionTime = System.currentTimeMillis();

        String json = playable instanceof RadioRecord
                ? ((RadioRecord) playable).getLocalFile().getPath() : new Gson().toJson(playable);
        PreferenceHelper.setString(context, KEY_SELECTED_PLAYABLE_TYPE, playable.getClass().getName());
        PreferenceHelper.setString(context, KEY_SELECTED_PLAYABLE, json);

        if (playable instanceof Station) {
            Station station = (Station) playable;
            List<Selectable> recent = PreferenceHelper.getSavedSelectableList(context, PreferenceHelper.KEY_RADIOS_RECENTLY_SELECTED);
            for (int i = recent.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(recent.get(i).getCode(), station.getCode())) {
                    recent.remove(i);
                }
            }
            recent.add(0, station);
            while (recent.size() > RECENTLY_SELECTED_MAX) {
                recent.remove(recent.size() - 1);
            }
            PreferenceHelper.saveSelectableList(context, PreferenceHelper.KEY_RADIOS_RECENTLY_SELECTED, recent);
        }
    }

    /**
     * Null clears the temporary selection, so the selected playable is now playing again.
     */
    public void setTemporaryPlayableSelected(Playable playable) {
        mTemporaryPlayable = playable;
        mLastSelectionTime = System.currentTimeMillis();
    }

    public Station getNextStation(Context context) {
        return getStationBy(context, 1);
    }

    public Station getPreviousStation(Context context) {
        return getStationBy(context, -1);
    }

    /**
     * Goes round the favourites when KEY_NEXT_VALUE is set, else round all stations. A station not
     * in that list moves to its first one; an empty list keeps the current station.
     */
    private Station getStationBy(Context context, int step) {
        List<Station> stations = PreferenceHelper.getBoolean(context, PreferenceHelper.KEY_NEXT_VALUE)
                ? RadioManager.getInstance().getAllFavoritesToDisplay(context)
                : RadioManager.getInstance().getAllStations();
        Playable current = getNowPlaying(context);
        if (stations == null || stations.isEmpty()) {
            return current instanceof Station ? (Station) current : null;
        }
        int index = current instanceof Station ? RadioManager.indexOf(stations, (Station) current) : -1;
        if (index < 0) {
            return stations.get(0);
        }
        return stations.get((index + step + stations.size()) % stations.size());
    }

    public boolean canShowNextSelectionConfigDialog(Context context) {
        return !PreferenceHelper.getBoolean(context, PreferenceHelper.KEY_NEXT_DIALOG_VALUE);
    }

    /**
     * True once the start has loaded the stations.
     */
    public boolean isInitialized() {
        return RadioManager.getInstance().getAllStations() != null;
    }

    /**
     * True when nothing was selected in this process for SESSION_TIMEOUT_MS, as after a restart.
     */
    public boolean isSessionTimedOut() {
        return System.currentTimeMillis() - mLastSelectionTime > SESSION_TIMEOUT_MS;
    }

    public boolean isNowPlayingAPodcastStream() {
        Playable nowPlaying = mTemporaryPlayable != null ? mTemporaryPlayable : mSelectedPlayable;
        return nowPlaying instanceof Podcast;
    }

    private Playable readSelectedPlayable(Context context) {
        String type = PreferenceHelper.getString(context, KEY_SELECTED_PLAYABLE_TYPE);
        String json = PreferenceHelper.getString(context, KEY_SELECTED_PLAYABLE);
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(json)) {
            return null;
        }
        if (RadioRecord.class.getName().equals(type)) {
            return new RadioRecord(new File(json));
        }
        try {
            return (Playable) new Gson().fromJson(json, Class.forName(type));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}

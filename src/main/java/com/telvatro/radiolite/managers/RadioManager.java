/*
 * Holds the station list for the whole process in one lazily created instance, loaded either from
 * a JSON copy in preferences or by a single read of the radios node of the realtime database, with
 * the outcome reported to a FirebaseLoaderListener. Favourites live only in preferences as a JSON
 * station list. They are matched to loaded stations by code, so getAllFavoritesToDisplay gives
 * filtered, current entries only after a load has set mStations. The code-based indexOf is
 * package-visible and is also used by StationManager to step through stations.
 */
package com.telvatro.radiolite.managers;

import android.content.Context;
import android.text.TextUtils;

import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.util.FirebaseUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RadioManager {
    /**
     * The TypeToken keeps the generic element type, so Gson builds Station objects instead of a
     * list of plain maps.
     */
    private static final Type STATION_LIST_TYPE = new TypeToken<ArrayList<Station>>() {}.getType();
    private static RadioManager sManager;
    private List<Station> mStations;

    private RadioManager() {
    }

    public static RadioManager getInstance() {
        if (sManager == null) {
            sManager = new RadioManager();
        }
        return sManager;
    }

    /**
     * Null until loadRadios has succeeded.
     */
    public List<Station> getAllStations() {
        return mStations;
    }

    /**
     * Same rule as PodcastManager.loadPodcasts: the stored list is used while the version is
     * unchanged, else the radios node is read and stored.
     */
    public void loadRadios(Context context, long version, FirebaseLoaderListener listener) {
        if (PreferenceHelper.isSameRemoteVersion(context, version, PreferenceHelper.KEY_RADIO_CONFIG_VERSION)) {
            String json = PreferenceHelper.getString(context, PreferenceHelper.KEY_RADIO_CONFIG);
            // A missing or empty stored string gives null without calling Gson, which sends the
            // method on to the online read below.
            List<Station> stations = TextUtils.isEmpty(json) ? null : new Gson().<List<Station>>fromJson(json, STATION_LIST_TYPE);
            // An empty stored list is treated like a missing one, so a stale empty copy never
            // counts as loaded.
            if (stations != null && !stations.isEmpty()) {
                mStations = stations;
                if (listener != null) {
                    listener.onSuccess();
                }
                return;
            }
        }
        // Reached when the version check fails or no usable stored list exists; the listener is
        // then answered asynchronously.
        loadRadiosOnline(context, listener);
    }

    private void loadRadiosOnline(final Context context, final FirebaseLoaderListener listener) {
        // A single-value read fetches the node once and does not keep listening for later changes.
        FirebaseDatabase.getInstance().getReference(FirebaseUtil.DB_NODE_RADIOS)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        List<Station> stations = new ArrayList<>();
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Station station = ds.getValue(Station.class);
                            // Children that do not map to a Station or have no code are dropped,
                            // because favourites and next/previous match stations only by code.
                            if (station != null && !TextUtils.isEmpty(station.getCode())) {
                                stations.add(station);
                            }
                        }
                        // An empty node leaves both mStations and the stored copy as they were and
                        // reports onUnAvailable.
                        if (stations.isEmpty()) {
                            if (listener != null) {
                                listener.onUnAvailable();
                            }
                            return;
                        }
                        mStations = stations;
                        // This stored JSON is what loadRadios reads on a later start when the
                        // version matches.
                        PreferenceHelper.setString(context, PreferenceHelper.KEY_RADIO_CONFIG, new Gson().toJson(stations));
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        if (listener != null) {
                            listener.onUnauthorized();
                        }
                    }
                });
    }

    public boolean isRadioSetAsFavorite(Context context, Station station) {
        return indexOf(getSavedFavorites(context), station) >= 0;
    }

    public void setRadioAsFavorite(Context context, Station station, boolean favorite) {
        List<Station> favorites = getSavedFavorites(context);
        int index = indexOf(favorites, station);
        // Adding a code already present, or removing one that is absent, changes nothing, but the
        // list is still saved.
        if (favorite && index < 0) {
            // Appending keeps the list in the order favourites were added.
            favorites.add(station);
        } else if (!favorite && index >= 0) {
            favorites.remove(index);
        }
        PreferenceHelper.saveFavoriteList(context, favorites);
    }

    /**
     * The favourites in the order they were added, each as the loaded station of the same code so
     * that its data is current; favourites no longer in the loaded list are left out.
     */
    public List<Station> getAllFavoritesToDisplay(Context context) {
        List<Station> favorites = getSavedFavorites(context);
        // Before any load, the stored favourites are returned as saved, neither filtered nor
        // refreshed.
        if (mStations == null) {
            return favorites;
        }
        List<Station> toDisplay = new ArrayList<>();
        for (Station favorite : favorites) {
            int index = indexOf(mStations, favorite);
            if (index >= 0) {
                toDisplay.add(mStations.get(index));
            }
        }
        return toDisplay;
    }

    /**
     * Each call parses a fresh list, so callers may change it without affecting other callers.
     */
    private List<Station> getSavedFavorites(Context context) {
        String json = PreferenceHelper.getString(context, PreferenceHelper.KEY_RADIOS_FAVORITES);
        List<Station> favorites = TextUtils.isEmpty(json) ? null : new Gson().<List<Station>>fromJson(json, STATION_LIST_TYPE);
        return favorites != null ? favorites : new ArrayList<>();
    }

    /**
     * Returns the first position whose code equals the station's, or -1; for codes [a, b, c] and a
     * station coded b it gives 1. A null station gives -1 without scanning.
     */
    static int indexOf(List<Station> stations, Station station) {
        for (int i = 0; station != null && i < stations.size(); i++) {
            if (TextUtils.equals(stations.get(i).getCode(), station.getCode())) {
                return i;
            }
        }
        return -1;
    }
}

package com.telvatro.radiolite.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.BaseActivity;
import com.telvatro.radiolite.adapters.SelectableListAdapter;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.util.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches all stations by name as the user types. A tapped station is handed to the host
 * activity's handleSelectedPlayable, or in the favourites form added to or removed from the
 * favourites.
 */
public class StationSearchFragment extends Fragment implements SelectableListAdapter.Listener {

    private static final String ARG_FOR_FAVORITES = "for-favorites";

    /**
     * @param hasMediaController true when the host connects a media controller (SearchActivity),
     *                           through which its handleSelectedPlayable plays the station; the
     *                           fragment itself needs nothing more from it.
     * @param isForFavorites     a tap adds or removes the station from the favourites instead of
     *                           handing it to the host.
     */
    public static StationSearchFragment newInstance(boolean hasMediaController, boolean isForFavorites) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_FOR_FAVORITES, isForFavorites);
        StationSearchFragment fragment = new StationSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateSearchView(inflater, container, R.string.search_stations_hint, word -> {
            AnalyticsLogger.logEventStationSearch(getContext(), word);
            return filterByName(RadioManager.getInstance().getAllStations(), word);
        }, this);
    }

    @Override
    public void onSelectableListItemSelected(Selectable selectable) {
        Station station = (Station) selectable;
        if (!requireArguments().getBoolean(ARG_FOR_FAVORITES)) {
            ((BaseActivity) requireActivity()).handleSelectedPlayable(station);
            return;
        }
        boolean isFav = RadioManager.getInstance().isRadioSetAsFavorite(getContext(), station);
        RadioManager.getInstance().setRadioAsFavorite(getContext(), station, !isFav);
        AnalyticsLogger.logEventStationFavoriteSetTo(getContext());
        Toast.makeText(getContext(), isFav ? R.string.removed_from_your_list : R.string.added_to_your_fav_list,
                Toast.LENGTH_SHORT).show();
    }

    interface SearchSource {
        List<? extends Selectable> search(String word);
    }

    /**
     * A search box over a grid: each change of the text lists what the source finds for it.
     */
    static View inflateSearchView(LayoutInflater inflater, ViewGroup container, int hint,
                                  SearchSource source, SelectableListAdapter.Listener listener) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.search_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));

        EditText searchText = view.findViewById(R.id.search_et);
        searchText.setHint(hint);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                recyclerView.setAdapter(new SelectableListAdapter(inflater.getContext(),
                        source.search(s.toString().trim()), listener));
            }
        });
        return view;
    }

    /**
     * The items whose name contains the word, ignoring case; none for an empty word.
     */
    static <T extends Selectable> List<T> filterByName(List<T> items, String word) {
        List<T> matches = new ArrayList<>();
        if (word.isEmpty()) {
            return matches;
        }
        String lowerWord = word.toLowerCase(Locale.getDefault());
        for (T item : items) {
            if (item.getName() != null && item.getName().toLowerCase(Locale.getDefault()).contains(lowerWord)) {
                matches.add(item);
            }
        }
        return matches;
    }
}

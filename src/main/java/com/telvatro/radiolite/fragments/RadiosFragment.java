/*
 * Builds the radio tab as a vertical stack of horizontal rows over the stations from RadioManager,
 * with a search link that opens SearchActivity for stations. onCreateView only inflates the frame
 * and keeps the row container; onResume clears and refills it each time, so the rows follow the
 * current favourites and saved recent list. The static addRow helper also builds the podcast tab's
 * rows, and every tapped item comes back through onSelectableListItemSelected.
 */
package com.telvatro.radiolite.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.AddFavoritesActivity;
import com.telvatro.radiolite.activities.BaseActivity;
import com.telvatro.radiolite.activities.SearchActivity;
import com.telvatro.radiolite.activities.SelectableListActivity;
import com.telvatro.radiolite.adapters.SelectableListAdapter;
import com.telvatro.radiolite.managers.PreferenceHelper;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.util.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio tab: favourites, recently played and all stations, each a row; a station plays
 * through the host activity.
 */
public class RadiosFragment extends Fragment implements SelectableListAdapter.Listener {

    /**
     * Row container found in onCreateView; onResume relies on it being set first.
     */
    private LinearLayout mRowsLl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rows, container, false);
        TextView searchTv = view.findViewById(R.id.rows_search_tv);
        searchTv.setText(R.string.search_stations);
        searchTv.setOnClickListener(v -> SearchActivity.openActivity(getContext(), false));
        mRowsLl = view.findViewById(R.id.rows_ll);
        return view;
    }

    /**
     * Rebuilt on every resume, as favourites and recently played change on other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        Context context = requireContext();
        RadioManager radioManager = RadioManager.getInstance();
        List<Station> stations = radioManager.getAllStations();
        // Clearing first keeps each resume from stacking a second copy of every row.
        mRowsLl.removeAllViews();
        // The favourites row is added even when it is empty, so its add link to
        // AddFavoritesActivity stays reachable.
        addRow(mRowsLl, getString(R.string.favorites), getString(R.string.add),
                v -> startActivity(new Intent(context, AddFavoritesActivity.class)),
                radioManager.getAllFavoritesToDisplay(context), this);

        // Saved as plain selectables, so each is matched to its station by code.
        List<Station> recentStations = new ArrayList<>();
        // Entries keep the saved list's order; one whose code matches no current station is
        // dropped, and a code matching several stations adds each of them.
        for (Selectable recent : PreferenceHelper.getSavedSelectableList(context,
                PreferenceHelper.KEY_RADIOS_RECENTLY_SELECTED)) {
            for (Station station : stations) {
                if (station.getCode().equals(recent.getCode())) {
                    recentStations.add(station);
                }
            }
        }
        // Unlike favourites, this row is left out when nothing saved matches, and it has no action
        // link.
        if (!recentStations.isEmpty()) {
            addRow(mRowsLl, getString(R.string.recently_played), null, null, recentStations, this);
        }

        String allTitle = getString(R.string.all_stations);
        addRow(mRowsLl, allTitle, getString(R.string.see_all), v -> {
            AnalyticsLogger.logEventStationSeeAllSelected(context);
            SelectableListActivity.openActivity(context, allTitle, stations);
        }, stations, this);
    }

    /**
     * The host must be a BaseActivity and every item here a Station, or the casts throw.
     */
    @Override
    public void onSelectableListItemSelected(Selectable selectable) {
        ((BaseActivity) getActivity()).handleSelectedPlayable((Station) selectable);
    }

    /**
     * Adds a titled horizontal row of items, with an action link when action is not null.
     */
    static void addRow(LinearLayout rowsLl, String title, String action, View.OnClickListener onAction,
                       List<? extends Selectable> items, SelectableListAdapter.Listener listener) {
        Context context = rowsLl.getContext();
        // Inflating against rowsLl without attaching gives the row the container's layout params;
        // the final addView is what attaches it.
        View row = LayoutInflater.from(context).inflate(R.layout.view_selectable_row, rowsLl, false);
        ((TextView) row.findViewById(R.id.row_title_tv)).setText(title);
        TextView actionTv = row.findViewById(R.id.row_action_tv);
        // With a null action, onAction is ignored and the link is hidden with GONE so it takes no
        // space.
        if (action != null) {
            actionTv.setText(action);
            actionTv.setOnClickListener(onAction);
        } else {
            actionTv.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = row.findViewById(R.id.row_rv);
        // A horizontal linear layout lets each row scroll sideways inside the vertical stack.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new SelectableListAdapter(context, items, listener));
        rowsLl.addView(row);
    }
}

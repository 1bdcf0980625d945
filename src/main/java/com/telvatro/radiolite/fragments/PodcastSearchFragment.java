/*
 * Lists podcasts whose names contain the typed text, using the search view and name filter shared
 * with StationSearchFragment, and opens the detail screen of the podcast tapped. The podcast
 * manager's full list is filtered afresh on each change of the text.
 */
package com.telvatro.radiolite.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.PodcastDetailActivity;
import com.telvatro.radiolite.adapters.SelectableListAdapter;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.util.AnalyticsLogger;

/**
 * Searches all podcasts by name as the user types; a tapped podcast opens its detail screen.
 */
public class PodcastSearchFragment extends Fragment implements SelectableListAdapter.Listener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The lambda runs on every text change with the trimmed text, so a search event is logged
        // each time, even for an empty box, which filters to no results.
        return StationSearchFragment.inflateSearchView(inflater, container, R.string.search_podcasts_hint, word -> {
            AnalyticsLogger.logEventPodcastSearch(getContext(), word);
            return StationSearchFragment.filterByName(PodcastManager.getInstance().getAllPodcasts(), word);
        }, this);
    }

    @Override
    public void onSelectableListItemSelected(Selectable selectable) {
        PodcastHead head = (PodcastHead) selectable;
        PodcastDetailActivity.openActivity(getContext(), head, head.getCode());
    }
}

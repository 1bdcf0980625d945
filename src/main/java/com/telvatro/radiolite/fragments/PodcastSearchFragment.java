package com.telvatro.radiolite.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

    private RecyclerView mRecyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        mRecyclerView = view.findViewById(R.id.search_rv);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        EditText searchText = view.findViewById(R.id.search_et);
        searchText.setHint(R.string.search_podcasts_hint);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String word = s.toString().trim();
                AnalyticsLogger.logEventPodcastSearch(getContext(), word);
                mRecyclerView.setAdapter(new SelectableListAdapter(getContext(),
                        StationSearchFragment.filterByName(PodcastManager.getInstance().getAllPodcasts(), word),
                        PodcastSearchFragment.this));
            }
        });
        return view;
    }

    @Override
    public void onSelectableListItemSelected(Selectable selectable) {
        PodcastHead head = (PodcastHead) selectable;
        PodcastDetailActivity.openActivity(getContext(), head, head.getCode());
    }
}

/*
 * Builds the podcast tab once, in onCreateView, as horizontal rows from PodcastManager: recently
 * added and one row per category in the main language, then one row per language, starting with
 * the secondary one. Rows come from RadiosFragment.addRow, each with a see-all link to
 * SelectableListActivity, and a tapped podcast opens PodcastDetailActivity. Unlike the radio tab,
 * these rows are not rebuilt on resume.
 */
package com.telvatro.radiolite.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.PodcastDetailActivity;
import com.telvatro.radiolite.activities.SearchActivity;
import com.telvatro.radiolite.activities.SelectableListActivity;
import com.telvatro.radiolite.adapters.SelectableListAdapter;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.SettingsManager;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.util.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The podcast tab: recently added and the main language by category, then the secondary and
 * other languages, each a row with "see all"; a podcast opens its detail screen.
 */
public class SimplePodcastFragment extends Fragment implements SelectableListAdapter.Listener {

    private LinearLayout mRowsLl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rows, container, false);
        TextView searchTv = view.findViewById(R.id.rows_search_tv);
        searchTv.setText(R.string.search_podcasts);
        searchTv.setOnClickListener(v -> SearchActivity.openActivity(getContext(), true));
        mRowsLl = view.findViewById(R.id.rows_ll);

        PodcastManager podcastManager = PodcastManager.getInstance();
        Language mainLanguage = SettingsManager.getInstance().getMainLanguage();
        addRow(getString(R.string.recently_added), podcastManager.getRecentlyAddedPodcasts(mainLanguage));
        for (Category category : podcastManager.getCategories()) {
            addRow(category.getName(), podcastManager.getLanguagePodcastsByCategory(mainLanguage, category));
        }
        Language secondaryLanguage = SettingsManager.getInstance().getSecondaryLanguage();
        // Language rows come in this order: the secondary language first, then the other languages
        // in the manager's order.
        List<Language> languages = new ArrayList<>();
        languages.add(secondaryLanguage);
        // A null list of other languages leaves only the secondary language's row.
        if (podcastManager.getOtherLanguages() != null) {
            for (Language language : podcastManager.getOtherLanguages()) {
                // The other languages may list the main or secondary one again.
                if (!language.getName().equals(mainLanguage.getName())
                        && !language.getName().equals(secondaryLanguage.getName())) {
                    languages.add(language);
                }
            }
        }
        // The main language gets no language row; it is shown through the recently added and
        // category rows above.
        for (Language language : languages) {
            addRow(language.getDisplayName(), podcastManager.getPodcastsByLanguage(language));
        }
        return view;
    }

    private void addRow(String title, List<PodcastHead> podcasts) {
        // An empty list adds no row at all, so a category or language without podcasts leaves no
        // bare title.
        if (podcasts.isEmpty()) {
            return;
        }
        // title and podcasts are captured, so see all opens the same title and list that the row
        // shows.
        RadiosFragment.addRow(mRowsLl, title, getString(R.string.see_all), v -> {
            AnalyticsLogger.logEventPodcastSeeAllSelected(getContext());
            SelectableListActivity.openActivity(getContext(), title, podcasts);
        }, podcasts, this);
    }

    @Override
    public void onSelectableListItemSelected(Selectable selectable) {
        // The cast relies on every row item being a PodcastHead, as every row here is built from
        // PodcastHead lists.
        PodcastDetailActivity.openActivity(getContext(), (PodcastHead) selectable, selectable.getCode());
    }
}

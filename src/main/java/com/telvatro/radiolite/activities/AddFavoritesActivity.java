/*
 * Shows a station search screen titled for adding favorites, with an up button in the toolbar, and
 * places a StationSearchFragment into the search container the first time the activity is created.
 */
package com.telvatro.radiolite.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.fragments.StationSearchFragment;
import com.telvatro.radiolite.models.Playable;

public class AddFavoritesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_search_for_result);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.add_favorites_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would put two search fragments in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.search_fl_container, StationSearchFragment.newInstance(false, true), "StationSearchFragment").commit();
        }
    }

    @Override
    public void handleSelectedPlayable(Playable playable) {

    }
}

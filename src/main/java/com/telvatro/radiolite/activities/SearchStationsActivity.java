/*
 * Shows station search so the user can pick a station, and returns that station to the caller as
 * an activity result instead of playing it. handleSelectedPlayable overrides the inherited
 * handler: it casts the playable to Station, puts it in the result intent under EXTRA_RESULT and
 * finishes with RESULT_OK.
 */
package com.telvatro.radiolite.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.fragments.StationSearchFragment;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Station;

public class SearchStationsActivity extends BaseActivity {

    /**
     * Key under which the caller reads the returned Station from the result intent.
     */
    public static final String EXTRA_RESULT = "station_config";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activty_search_for_result);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so no duplicate is added.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.search_fl_container, StationSearchFragment.newInstance(false, false), "StationSearchFragment")
                    .commit();
        }
    }

    @Override
    public void handleSelectedPlayable(Playable station) {

        //station selected so end this activity and return the selected station to calling activity or fragment;
        Intent resultIntent = new Intent();
        // The cast throws ClassCastException if the playable passed in is not a Station.
        resultIntent.putExtra(EXTRA_RESULT, (Station) station);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}

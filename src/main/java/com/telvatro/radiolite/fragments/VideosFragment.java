/*
 * Fills a three-column grid with Live TV channels read once from the Realtime Database, each child
 * deserialized as a Station whose stream URL holds the channel's link. A tap logs the channel's
 * code and hands that link to any app that can view it; a failed read logs an analytics event and
 * shows the error text instead.
 */
package com.telvatro.radiolite.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.adapters.SelectableListAdapter;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.FirebaseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Live TV tab: the channels under news/liveTvs, read as stations whose stream URL is the
 * channel's link; a tap opens the link in whatever app views it.
 */
public class VideosFragment extends Fragment implements SelectableListAdapter.Listener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.videos_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        View errorTv = view.findViewById(R.id.videos_error_tv);

        // The path joins two FirebaseUtil constants; a single-value listener reads it once, so
        // later database changes do not refresh the grid.
        FirebaseDatabase.getInstance()
                .getReference(FirebaseUtil.DB_NODE_NEWS_CONTENT + FirebaseUtil.NAME_NEWS_VIDEO)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        List<Station> channels = new ArrayList<>();
                        // Children with no value come back null and are skipped.
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Station channel = ds.getValue(Station.class);
                            if (channel != null) {
                                channels.add(channel);
                            }
                        }
                        // The adapter is set only here; until the read returns, and after a
                        // cancelled one, the grid stays empty.
                        recyclerView.setAdapter(new SelectableListAdapter(view.getContext(), channels,
                                VideosFragment.this));
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        AnalyticsLogger.logEvent(view.getContext(), AnalyticsLogger.NEWS_LOAD_FAILURE);
                        errorTv.setVisibility(View.VISIBLE);
                    }
                });
        return view;
    }

    @Override
    public void onSelectableListItemSelected(Selectable selectable) {
        // Logged before opening, so the selection counts even when no app can open the link.
        AnalyticsLogger.logEventNewsSourceSelected(getContext(), selectable.getCode());
        // With no app for the link, ActivityNotFoundException is swallowed and the tap does
        // nothing beyond the logged event.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((Station) selectable).getStreamURL())));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}

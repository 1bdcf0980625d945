package com.telvatro.radiolite.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.telvatro.radiolite.managers.FirebaseLoaderListener;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.PodcastHead;

/**
 * Loads the episodes of a podcast for PodcastDetailActivity and posts true when they are there,
 * false when the node is missing or the read is refused.
 */
public class PodcastDetailViewModel extends ViewModel {

    private final MutableLiveData<Boolean> mPodcastListLoaded = new MutableLiveData<>();

    public LiveData<Boolean> getPodcastListLoaded() {
        return mPodcastListLoaded;
    }

    public void loadPodcastDetail(Context context, PodcastHead podcastHead, String contentKey) {
        PodcastManager.getInstance().loadPodcastByKey(context, podcastHead, contentKey, new FirebaseLoaderListener() {
            @Override
            public void onSuccess() {
                mPodcastListLoaded.postValue(true);
            }

            @Override
            public void onUnAvailable() {
                mPodcastListLoaded.postValue(false);
            }

            @Override
            public void onUnauthorized() {
                mPodcastListLoaded.postValue(false);
            }
        });
    }
}

/*
 * Keeps the podcast catalog (show heads grouped by language, categories, other languages and
 * recently added show codes) and per-show episode lists, fetched from the Firebase Realtime
 * Database or from JSON cached in shared preferences. loadPodcasts must report onSuccess before
 * the catalog queries are used, because they read mPodcastsByLanguage directly. loadPodcastByKey
 * then fills mPodcastsByCode for one show, trying memory, then the versioned store under
 * KEY_PODCAST_DTO, then the database. getPodcastList and the previous/next lookups read that map.
 * Resume positions are kept apart, as a JSON map from podcast code to seconds. Outcomes reach
 * callers through FirebaseLoaderListener as onSuccess, onUnAvailable or onUnauthorized.
 */
package com.telvatro.radiolite.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.PodcastConfigDTO;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.PodcastsDTO;
import com.telvatro.radiolite.util.FirebaseUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PodcastManager {
    private static PodcastManager sManager;

    /**
     * Show heads keyed by the child key of each language node under the podcasts database node. It
     * stays null until a load succeeds, so every query that reads it needs a completed
     * loadPodcasts.
     */
    private Map<String, List<PodcastHead>> mPodcastsByLanguage;
    /**
     * Episode lists keyed by content key. loadPodcastByKey fills it, getPodcastList and the
     * previous/next lookups read it, and every loadPodcasts call empties it.
     */
    private Map<String, List<Podcast>> mPodcastsByCode = new HashMap<>();
    private List<Category> mCategories;
    private List<Language> mOtherLanguages;
    /**
     * Show codes from the newly-added node, matched against PodcastHead.getCode in
     * getRecentlyAddedPodcasts.
     */
    private List<String> mRecentlyAddedPodcasts;
    private PodcastHead selectedPodcastHead;

    /**
     * Created on the first call and reused afterwards, so the loaded catalog and episode lists are
     * shared by every caller for the life of the process.
     */
    public static PodcastManager getInstance(){
        if(sManager == null){
            sManager = new PodcastManager();
        }
        return sManager;
    }

    Map<String, List<PodcastHead>> getPodcastsByLanguage() {
        return mPodcastsByLanguage;
    }

    public List<Category> getCategories() {
        return mCategories;
    }

    public List<Language> getOtherLanguages() {
        return mOtherLanguages;
    }

    @Deprecated
    public PodcastHead getSelectedPodcastHead() {
        return selectedPodcastHead;
    }
    @Deprecated
    public void setSelectedPodcastHead(PodcastHead selectedPodcastHead) {
        this.selectedPodcastHead = selectedPodcastHead;
    }

    /**
     * Joins every language's list in the map's iteration order, so the result has no fixed
     * language order, and a head filed under two languages appears twice.
     */
    public List<PodcastHead> getAllPodcasts(){
        List<PodcastHead> podcasts = new ArrayList<>();
        for(Map.Entry<String, List<PodcastHead>> entry : mPodcastsByLanguage.entrySet()){
            podcasts.addAll(entry.getValue());
        }
        return podcasts;
    }

    /**
     * The list is looked up by Language.getName, which must equal the database key the heads were
     * filed under. A head matches when its type equals the category name ignoring case, so
     * category "News" matches type "news". An unknown language gives an empty new list.
     */
    public List<PodcastHead> getLanguagePodcastsByCategory(Language language, Category category){
        List<PodcastHead> podcasts = new ArrayList<>();
        List<PodcastHead> languagePodcasts = mPodcastsByLanguage.get(language.getName());
        if(languagePodcasts == null){
            return podcasts;
        }
        for (PodcastHead head : languagePodcasts){
            if(category.getName().equalsIgnoreCase(head.getType())){
                podcasts.add(head);
            }
        }
        return podcasts;
    }

    /**
     * Returns the cached list itself, so a caller's changes alter the catalog. A missing language
     * gives a fresh empty list.
     */
    public List<PodcastHead> getPodcastsByLanguage(Language language){
        List<PodcastHead> languagePodcasts = mPodcastsByLanguage.get(language.getName());
        return languagePodcasts != null ? languagePodcasts : new ArrayList<>();
    }

    /**
     * The result follows the order of the language's heads, not the order of the recently added
     * codes. It is empty when there are no recent codes or no heads for the language.
     */
    public List<PodcastHead> getRecentlyAddedPodcasts(Language language){
        List<PodcastHead> recentlyAddedPodcasts = new ArrayList<>();
        if(mRecentlyAddedPodcasts == null || mRecentlyAddedPodcasts.isEmpty()){
            return recentlyAddedPodcasts;
        }
        List<PodcastHead> languagePodcasts = mPodcastsByLanguage.get(language.getName());
        if(languagePodcasts == null){
            return recentlyAddedPodcasts;
        }
        for (PodcastHead head : languagePodcasts){
            if(mRecentlyAddedPodcasts.contains(head.getCode())) {
                recentlyAddedPodcasts.add(head);
            }
        }
        return recentlyAddedPodcasts;
    }

    /**
     * Looks up by code alone and returns null until loadPodcastByKey has stored that code's
     * episodes since the last loadPodcasts.
     */
    public List<Podcast> getPodcastList(PodcastHead podcastHead, String code) {
        return mPodcastsByCode.get(code);
    }

    /**
     * Parses the whole code-to-seconds map from preferences on each call. When the podcast's code
     * is present, the stored seconds are also written into the podcast before being returned.
     * Otherwise 0 comes back and the podcast is left as it was.
     */
    public int getResumePosition(Context context, Podcast selectedPodcast){
        Map<String, Integer> resumePositionMap;

        String json = PreferenceHelper.getString(context, PreferenceHelper.KEY_PODCAST_POSITION);
        if(TextUtils.isEmpty(json)){
            return 0;
        }

        Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
        resumePositionMap = new Gson().fromJson(json, type);

        if(resumePositionMap == null || resumePositionMap.isEmpty()){
            return 0;
        }

        if(resumePositionMap.containsKey(selectedPodcast.getCode())){
            selectedPodcast.setResumePositionInSec(resumePositionMap.get(selectedPodcast.getCode()));
            return selectedPodcast.getResumePositionInSec();
        }
        return 0;
    }

    /**
     * Reads, changes and writes back the same JSON map, so the podcast's current resume seconds
     * replace any earlier entry for its code.
     */
    public void setResumePosition(Context context, Podcast selectedPodcast){
        Map<String, Integer> resumePositionMap = null;

        String json = PreferenceHelper.getString(context, PreferenceHelper.KEY_PODCAST_POSITION);
        if(!TextUtils.isEmpty(json)){
            Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
            resumePositionMap = new Gson().fromJson(json, type);
        }

        if(resumePositionMap == null){
            resumePositionMap = new HashMap<>();
        }else if(resumePositionMap.size() > 10){
            // Keep only a limited number of stored positions
            List<String> keys = new ArrayList<>(resumePositionMap.keySet());
            // Runs only once the map holds 11 or more entries, and keeps the first ten keys in
            // HashMap iteration order rather than the most recently saved ones. With 12 entries,
            // keys at positions 10 and 11 are removed, and the put below may then add an eleventh.
            for(int i = 10; i < keys.size(); i++){
                resumePositionMap.remove(keys.get(i));
            }
        }

        resumePositionMap.put(selectedPodcast.getCode(), selectedPodcast.getResumePositionInSec());
        PreferenceHelper.setString(context, PreferenceHelper.KEY_PODCAST_POSITION, new Gson().toJson(resumePositionMap));
    }




    /**
     * Navigation stays inside the episode list of the current podcast's head code. The position
     * comes from indexOf, so both the first episode (index 0) and a podcast not in the list (index
     * -1) give null.
     */
    public Podcast getPreviousPodcastToPlay(Podcast currentPlayingPodcast){
        if(mPodcastsByCode == null || mPodcastsByCode.isEmpty()) {
            return null;
        }
        List<Podcast> queue = mPodcastsByCode.get(currentPlayingPodcast.getPodcastHeadCode());
        if(queue == null || queue.isEmpty()){
            return null;
        }
        int currentItemIndex = queue.indexOf(currentPlayingPodcast);

        if(currentItemIndex < 1) {
            return null;
        }

        return queue.get(currentItemIndex - 1);
    }


    public Podcast getNextPodcastToPlay(Podcast currentPlayingPodcast){
        if(mPodcastsByCode == null || mPodcastsByCode.isEmpty()) {
            return null;
        }
        List<Podcast> queue = mPodcastsByCode.get(currentPlayingPodcast.getPodcastHeadCode());
        if(queue == null || queue.isEmpty()){
            return null;
        }
        int currentItemIndex = queue.indexOf(currentPlayingPodcast);

        // Rejects an absent podcast (-1) and the last one. With three episodes, index 2 equals
        // size - 1 and gives null, while index 1 returns the episode at index 2.
        if(currentItemIndex < 0 || currentItemIndex >= queue.size() - 1) {
            return null;
        }

        return queue.get(currentItemIndex + 1);
    }

    /**
     * Calls onSuccess without fetching when the episodes are already in memory or in the versioned
     * preference store. Callers then read them with getPodcastList using the same contentKey.
     */
    public void loadPodcastByKey(final Context context, final PodcastHead podcastHead, final String contentKey,
                                 final FirebaseLoaderListener listener){
        List<Podcast> podcastList = getPodcastsIfAvailableLocally(context, podcastHead, contentKey);
        if(podcastList != null){
            if(listener != null) {
                listener.onSuccess();
            }
            return;
        }

        // The database path is the content node name with the key appended directly, so contentKey
        // must be the exact child key.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(FirebaseUtil.DB_NODE_PODCAST_CONTENT + contentKey);

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                List<Podcast> podcastList = new ArrayList<>();
                for(DataSnapshot ds : snapshot.getChildren()){
                    Podcast podcast = ds.getValue(Podcast.class);
                    if(podcast == null){
                        continue;
                    }
                    // Each child is one episode that takes its name and cache and download flags
                    // from its head. contentKey is recorded as the head code the previous/next
                    // lookups use to find this list.
                    podcast.setName(podcastHead.getName());
                    podcast.setPodcastHeadCode(contentKey);
                    podcast.setDisableCache(podcastHead.getDisableCache());
                    podcast.setDownloadNotSupport(podcastHead.getDownloadNotSupport());
                    // The head's image is only a fallback for episodes without their own.
                    if(TextUtils.isEmpty(podcast.getImageURL())){
                        podcast.setImageURL(podcastHead.getImageURL());
                    }
                    podcastList.add(podcast);
                }

                // When no child decodes, nothing is cached, so a later call queries the database
                // again.
                if(podcastList.isEmpty()){
                    if(listener != null) {
                        listener.onUnAvailable();
                    }
                    return;
                }

                savePodcastsContentLocally(context, podcastHead, podcastList, contentKey);

                if(listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if(listener != null) {
                    // Every cancellation, whatever its cause, is reported as onUnauthorized.
                    listener.onUnauthorized();
                }
            }
        });
    }

    public void loadPodcasts(Context context, long version, final FirebaseLoaderListener listener){
        // When the given version equals the stored one, the cached config is used. Otherwise
        // isSameRemoteVersion has already stored the new version before the online read starts,
        // and the online branch returns before its data arrives.
        if(PreferenceHelper.isSameRemoteVersion(context, version, PreferenceHelper.KEY_PODCAST_CONFIG_VERSION)){
            loadPodcastsFromLocal(context, listener);
        }else{
            loadPodcastsOnline(context, listener);
        }

        // Episode lists are dropped so they are fetched again for the refreshed catalog. This runs
        // after the branch call returns, which on the local path is after the listener has already
        // been told of success.
        mPodcastsByCode.clear();
    }

    /**
     * Runs synchronously: it parses the JSON saved by persistConfig and calls the listener before
     * returning.
     */
    private void loadPodcastsFromLocal(Context context, final FirebaseLoaderListener listener) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPreferences.getString(PreferenceHelper.KEY_PODCAST_CONFIG, "");
        if(TextUtils.isEmpty(json)){
            loadPodcastsOnline(context, listener);
            return;
        }

        Gson gson = new Gson();
        PodcastConfigDTO dto = gson.fromJson(json, PodcastConfigDTO.class);
        // A missing or partial cache falls back to the database, matching the online path's need
        // for both heads and categories. Other languages and recent codes may come back null.
        if(dto == null || dto.getPodcastsByLanguage() == null || dto.getCategories() == null){
            loadPodcastsOnline(context, listener);
            return;
        }

        mPodcastsByLanguage = dto.getPodcastsByLanguage();
        mCategories = dto.getCategories();
        mOtherLanguages = dto.getOtherLanguages();
        mRecentlyAddedPodcasts = dto.getRecentAddedPodcasts();
        if(listener != null){
            listener.onSuccess();
        }
    }

    private void loadPodcastsOnline(final Context context, final FirebaseLoaderListener listener) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(FirebaseUtil.DB_NODE_PODCASTS);

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                Map<String, List<PodcastHead>> podcastsByLanguage = new HashMap<>();
                List<Category> categories = new ArrayList<>();
                List<Language> otherLanguages = new ArrayList<>();
                List<String> recentlyAddedPodcasts = new ArrayList<>();

                // Each top-level child is the configuration node, the newly-added node, or a
                // language node whose children are show heads. Any other key is treated as a
                // language.
                for(DataSnapshot ds : snapshot.getChildren()){
                    String language = ds.getKey();
                    if(FirebaseUtil.DB_NODE_CONFIGURATION.equals(language)){
                        for(DataSnapshot config : ds.getChildren()){
                            if(FirebaseUtil.DB_NODE_DISP_CATEGORIES.equals(config.getKey())){
                                for(DataSnapshot ds2 : config.getChildren()){
                                    Category category = ds2.getValue(Category.class);
                                    if(category != null){
                                        categories.add(category);
                                    }
                                }
                            }else if(FirebaseUtil.DB_NODE_OTHER_LANGUAGES.equals(config.getKey())){
                                for(DataSnapshot ds2 : config.getChildren()) {
                                    Language otherLanguage = ds2.getValue(Language.class);
                                    if(otherLanguage != null){
                                        otherLanguages.add(otherLanguage);
                                    }
                                }
                            }
                        }
                    } else if(FirebaseUtil.DB_NODE_PODCASTS_NEWLY_ADDED.equals(language)) {
                        for (DataSnapshot ds2: ds.getChildren()){
                            String code = ds2.getValue(String.class);
                            if(TextUtils.isEmpty(code)){
                                continue;
                            }
                            recentlyAddedPodcasts.add(code);
                        }
                    } else {
                        List<PodcastHead> podcasts = new ArrayList<>();
                        for(DataSnapshot ds2 : ds.getChildren()){
                            PodcastHead podcast = ds2.getValue(PodcastHead.class);
                            if(podcast == null){
                                continue;
                            }
                            // Each head records the key of the language node it came from.
                            podcast.setLanguage(language);
                            podcasts.add(podcast);
                        }
                        // Languages with no decodable heads get no map entry, so lookups for them
                        // return empty lists.
                        if(!podcasts.isEmpty()){
                            podcastsByLanguage.put(language, podcasts);
                        }
                    }
                }

                // Without heads or categories, the fields keep their previous values and nothing
                // is saved.
                if(podcastsByLanguage.isEmpty() || categories.isEmpty()){
                    if(listener != null) {
                        listener.onUnAvailable();
                    }
                    return;
                }

                mPodcastsByLanguage = podcastsByLanguage;
                mCategories = categories;
                mOtherLanguages = otherLanguages;
                mRecentlyAddedPodcasts = recentlyAddedPodcasts;
                // persistConfig reads the fields, so it has to run after they are assigned.
                persistConfig(context);

                if(listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if(listener != null) {
                    listener.onUnauthorized();
                }
            }

            // Serializes the four fields into the same DTO shape that loadPodcastsFromLocal
            // parses.
            private void persistConfig(Context context) {
                PodcastConfigDTO dto = new PodcastConfigDTO();
                dto.setPodcastsByLanguage(mPodcastsByLanguage);
                dto.setCategories(mCategories);
                dto.setOtherLanguages(mOtherLanguages);
                dto.setRecentAddedPodcasts(mRecentlyAddedPodcasts);

                Gson gson = new Gson();
                String json = gson.toJson(dto);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                sharedPreferences.edit().putString(PreferenceHelper.KEY_PODCAST_CONFIG, json).apply();
            }
        });
    }

    /**
     * Memory is checked before preferences. Heads with a content version of 0 or less are never
     * persisted, so for them only the in-memory list counts. A saved list is put into memory so
     * later calls skip the JSON parse.
     */
    private List<Podcast> getPodcastsIfAvailableLocally(Context context, PodcastHead podcastHead, String contentKey) {
        if(mPodcastsByCode.containsKey(contentKey)){
            return mPodcastsByCode.get(contentKey);
        }
        if(podcastHead.getContentVersion() <= 0){
            return null;
        }
        List<Podcast> podcastList = getSavedPodcastsIfAvailable(context, podcastHead, contentKey);
        // An empty saved list counts as absent.
        if(podcastList != null && !podcastList.isEmpty()){
            mPodcastsByCode.put(contentKey, podcastList);
            return podcastList;
        }
        return null;
    }

    /**
     * Each persisting call rewrites the whole shared DTO, which holds every persisted show, under
     * a single preference key.
     */
    private void savePodcastsContentLocally(Context context, PodcastHead podcastHead, List<Podcast> podcastList, String contentKey) {
        mPodcastsByCode.put(contentKey, podcastList);
        // Only versioned content is persisted
        if(podcastHead.getContentVersion() <= 0){
            return;
        }
        PodcastsDTO podcastsDTO;

        String json = PreferenceHelper.getString(context, PreferenceHelper.KEY_PODCAST_DTO);
        if(TextUtils.isEmpty(json)){
            podcastsDTO = new PodcastsDTO();
        } else {
            Gson gson = new Gson();
            podcastsDTO = gson.fromJson(json, PodcastsDTO.class);
        }

        if(podcastsDTO.getPodcastMap() == null){
            podcastsDTO.setPodcastMap(new HashMap<>());
        }

        if(podcastsDTO.getPodcastHeadVersionMap() == null){
            podcastsDTO.setPodcastHeadVersionMap(new HashMap<>());
        }

        // The version is saved next to the list so getSavedPodcastsIfAvailable can tell when the
        // head's content has changed.
        podcastsDTO.getPodcastHeadVersionMap().put(contentKey, podcastHead.getContentVersion());
        podcastsDTO.getPodcastMap().put(contentKey, podcastList);

        PreferenceHelper.setString(context, PreferenceHelper.KEY_PODCAST_DTO, new Gson().toJson(podcastsDTO));
    }

    /**
     * Returns the saved list only when the version stored for contentKey equals the head's current
     * content version.
     */
    private List<Podcast> getSavedPodcastsIfAvailable(Context context, PodcastHead podcastHead, String contentKey) {
        String json = PreferenceHelper.getString(context, PreferenceHelper.KEY_PODCAST_DTO);
        if(TextUtils.isEmpty(json)){
            return null;
        }

        Gson gson = new Gson();
        PodcastsDTO podcastsDTO = gson.fromJson(json, PodcastsDTO.class);

        Map<String, Integer> podcastHeadVersionMap = podcastsDTO.getPodcastHeadVersionMap();
        if(podcastHeadVersionMap == null || podcastHeadVersionMap.isEmpty()
                || !podcastHeadVersionMap.containsKey(contentKey)){
           return null;
        }

        // Stored content is outdated: drop it
        if(podcastHead.getContentVersion() != podcastHeadVersionMap.get(contentKey)){
            // Example: with saved version 2 and head version 3, both entries for the key are
            // removed and the store is rewritten. Null is returned, loadPodcastByKey fetches from
            // the database, and the result is then saved with version 3.
            podcastsDTO.getPodcastMap().remove(contentKey);
            podcastsDTO.getPodcastHeadVersionMap().remove(contentKey);
            PreferenceHelper.setString(context, PreferenceHelper.KEY_PODCAST_DTO, new Gson().toJson(podcastsDTO));
            return null;
        }

        return podcastsDTO.getPodcastMap().get(contentKey);
    }
}

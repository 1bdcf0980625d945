/*
 * Holds the app's ad keys in a lazily created singleton, loading them either from JSON cached in
 * preferences or from the adMob database node. loadAdsKeys must succeed before getAdsKey returns
 * loaded keys, and its result is reported through FirebaseLoaderListener: onSuccess after either
 * source, onUnAvailable when the node holds nothing, onUnauthorized when the read is cancelled.
 */
package com.telvatro.radiolite.managers;

import android.content.Context;
import android.text.TextUtils;

import com.telvatro.radiolite.models.AdsKey;
import com.telvatro.radiolite.util.FirebaseUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

public class AdMobManager {
    private static AdMobManager sManager;
    /**
     * Null until a load succeeds.
     */
    private AdsKey mAdsKey;

    private AdMobManager() {
    }

    public static AdMobManager getInstance() {
        if (sManager == null) {
            sManager = new AdMobManager();
        }
        return sManager;
    }

    /**
     * Reads the ad keys from preferences when the version is unchanged, else from the adMob node.
     */
    public void loadAdsKeys(final Context context, long version, final FirebaseLoaderListener listener) {
        // The cache is used only when the stored version matches and the stored JSON is non-empty;
        // otherwise loading falls through to the database.
        if (PreferenceHelper.isSameRemoteVersion(context, version, PreferenceHelper.KEY_AD_MOB_CONFIG_VERSION)) {
            String json = PreferenceHelper.getString(context, PreferenceHelper.KEY_AD_MOB_CONFIG);
            if (!TextUtils.isEmpty(json)) {
                mAdsKey = new Gson().fromJson(json, AdsKey.class);
                // listener may be null, in which case the keys still load without any report.
                if (listener != null) {
                    listener.onSuccess();
                }
                return;
            }
        }

        FirebaseDatabase.getInstance().getReference(FirebaseUtil.DB_NODE_AD_MOB)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // An empty node gives null, which leaves any earlier keys in place.
                        AdsKey adsKey = snapshot.getValue(AdsKey.class);
                        if (adsKey == null) {
                            if (listener != null) {
                                listener.onUnAvailable();
                            }
                            return;
                        }
                        mAdsKey = adsKey;
                        // The fetched keys are written back as JSON so the cached path can read
                        // them on a later load.
                        PreferenceHelper.setString(context, PreferenceHelper.KEY_AD_MOB_CONFIG, new Gson().toJson(adsKey));
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        if (listener != null) {
                            listener.onUnauthorized();
                        }
                    }
                });
    }

    /**
     * Empty keys until loadAdsKeys has succeeded.
     */
    public AdsKey getAdsKey() {
        // A fresh AdsKey is made on each call before loading, so callers never receive null.
        return mAdsKey != null ? mAdsKey : new AdsKey();
    }

    /**
     * Nothing in the app grants the reward, so this stays false unless the flag is set from outside.
     */
    public boolean isRewardedUser(Context context) {
        return PreferenceHelper.getBoolean(context, PreferenceHelper.KEY_REWARDED_AD);
    }
}

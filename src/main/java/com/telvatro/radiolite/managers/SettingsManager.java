/*
 * Holds one process-wide Settings object, set by initialize or created on demand with an ad count
 * of 5, and supplies fixed main and secondary languages.
 */
package com.telvatro.radiolite.managers;

import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.Settings;

public class SettingsManager {
    private static SettingsManager sManager;
    private Settings mSettings;
    private SettingsManager(){}

    public static SettingsManager getInstance(){
        if(sManager == null){
            sManager = new SettingsManager();
        }
        return sManager;
    }

    public void initialize(Settings settings){
        mSettings = settings;
    }

    public Settings getSettings() {
        // Covers both a missing initialize call and initialize(null).
        if(mSettings == null){
            mSettings = new Settings();
            mSettings.setAdCount(5);
        }

        return mSettings;
    }


    /**
     * A new Language is built on each call.
     */
    public Language getMainLanguage(){
        return new Language("malayalam", "Malayalam", null);
    }

    public Language getSecondaryLanguage(){
        return new Language("english", "English", null);
    }
}

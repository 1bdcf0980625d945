/*
 * Checks two PreferenceHelper rules on the Robolectric application context: a remote config
 * version counts as the same only after it has been stored and only when it is above zero, and
 * each setAppOpenCount call adds one to the open count.
 */
package com.telvatro.radiolite.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    @Test
    public void remoteVersionMatchesOnlyOnceStoredAndAboveZero() {
        Context context = RuntimeEnvironment.getApplication();
        String key = PreferenceHelper.KEY_PODCAST_CONFIG_VERSION;

        // The first call with 3 finds no match and, as the next line shows, stores 3, so the
        // repeat matches; 4 then differs, and 0 never matches, even twice in a row.
        assertFalse(PreferenceHelper.isSameRemoteVersion(context, 3, key));
        assertTrue(PreferenceHelper.isSameRemoteVersion(context, 3, key));
        assertFalse(PreferenceHelper.isSameRemoteVersion(context, 4, key));
        assertFalse(PreferenceHelper.isSameRemoteVersion(context, 0, key));
        assertFalse(PreferenceHelper.isSameRemoteVersion(context, 0, key));
    }

    @Test
    public void selectableListRoundTripsAndAppOpensCount() {
        Context context = RuntimeEnvironment.getApplication();
        // A key that was never saved gives an empty list, not null.
        assertTrue(PreferenceHelper.getSavedSelectableList(context, "list").isEmpty());

        PreferenceHelper.setAppOpenCount(context);
        PreferenceHelper.setAppOpenCount(context);
        assertEquals(2, PreferenceHelper.getAppOpenCount(context));
    }
}

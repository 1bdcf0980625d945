package com.telvatro.radiolite.util;

import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Station;

public class StationUtil {

    private StationUtil() {
    }

    /**
     * The title shown for a playable: a station's name, a podcast's show name, a recording's file
     * name; empty when nothing is playing.
     */
    public static String getPlayableName(Playable playable) {
        return playable == null || playable.getName() == null ? "" : playable.getName();
    }

    /**
     * The line under the title: a station's description, an episode's title, a recording's tags.
     */
    public static String getPlayableSubtitle(Playable playable) {
        return playable == null || playable.getDescription() == null ? "" : playable.getDescription();
    }

    public static boolean isRadioSupportsCasting(Station station) {
        return station != null && !station.getCastNotSupport();
    }
}

package com.telvatro.radiolite;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test-only resets of the app's static singletons and of the database stand-in's file.
 */
public final class TestState {
    private static final String[] SINGLETONS = {"StationManager", "RadioManager", "PodcastManager",
            "SettingsManager", "AdMobManager", "DownloadHelper"};

    private TestState() {
    }

    /** Drops each manager's static instance, so the next getInstance() starts fresh. */
    public static void reset() {
        try {
            for (String name : SINGLETONS) {
                Class<?> type = Class.forName("com.telvatro.radiolite.managers." + name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Points the Realtime Database stand-in at a temp file holding json. */
    public static File useDatabase(String json) {
        try {
            File file = File.createTempFile("database", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
            System.setProperty("firebase.database.json", file.getPath());
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays the list out and returns the view with that id in its first row. */
    public static View firstRow(RecyclerView list, int id) {
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.requestLayout();
        list.measure(spec, spec);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }
}

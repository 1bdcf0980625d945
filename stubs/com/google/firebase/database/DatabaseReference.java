package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;

/**
 * Stand-in for a Realtime Database path (see FirebaseDatabase): each read parses the JSON file
 * again and answers on the main looper, or calls onCancelled when the file is missing or unreadable.
 */
public class DatabaseReference {
    private final String mPath;

    DatabaseReference(String path) {
        mPath = path;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonElement node;
                String file = System.getProperty(FirebaseDatabase.PROPERTY_JSON_FILE);
                try (Reader reader = new FileReader(file)) {
                    node = JsonParser.parseReader(reader);
                } catch (Exception e) {
                    listener.onCancelled(new DatabaseError("Cannot read database file " + file + ": " + e));
                    return;
                }
                String key = null;
                for (String part : mPath.split("/")) {
                    if (part.isEmpty()) {
                        continue;
                    }
                    key = part;
                    node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(part) : null;
                }
                listener.onDataChange(new DataSnapshot(key, node));
            }
        });
    }
}

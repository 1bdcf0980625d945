/*
 * Children follow Firebase's integer-keys-first order, but only keys of up to nine digits count as
 * integers here; getValue maps with Gson instead of Firebase's own class mapper.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for a Realtime Database snapshot (see FirebaseDatabase): a JSON node, its children in
 * key order (integer keys first, by value) and values mapped with Gson.
 */
public class DataSnapshot {
    private final String mKey;
    private final JsonElement mNode;

    DataSnapshot(String key, JsonElement node) {
        mKey = key;
        mNode = node == null || node.isJsonNull() ? null : node;
    }

    public String getKey() {
        return mKey;
    }

    public Iterable<DataSnapshot> getChildren() {
        Map<String, JsonElement> children = new TreeMap<>((a, b) -> {
            boolean aInt = a.matches("-?\\d{1,9}"), bInt = b.matches("-?\\d{1,9}");
            if (aInt && bInt) {
                return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            }
            return aInt ? -1 : bInt ? 1 : a.compareTo(b);
        });
        if (mNode != null && mNode.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : mNode.getAsJsonObject().entrySet()) {
                children.put(entry.getKey(), entry.getValue());
            }
        } else if (mNode != null && mNode.isJsonArray()) {
            JsonArray array = mNode.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                children.put(String.valueOf(i), array.get(i));
            }
        }
        List<DataSnapshot> snapshots = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : children.entrySet()) {
            if (!entry.getValue().isJsonNull()) {
                snapshots.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return snapshots;
    }

    public <T> T getValue(Class<T> valueType) {
        return mNode == null ? null : new Gson().fromJson(mNode, valueType);
    }
}

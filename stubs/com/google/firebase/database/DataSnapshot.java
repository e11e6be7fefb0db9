package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's DataSnapshot: the value at a location when it was
 * read; {@link #getValue(Class)} maps it to a model class.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    @Nullable
    public String getKey() {
        return ref.getKey();
    }

    @NonNull
    public DatabaseReference getRef() {
        return ref;
    }

    /**
     * Maps, lists, strings, longs, doubles or booleans; null when there is no value.
     */
    @Nullable
    public Object getValue() {
        return MemoryTree.toClient(value);
    }

    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        return MemoryTree.convert(value, valueType);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public DataSnapshot child(@NonNull String path) {
        Object node = value;
        for (String key : DatabaseReference.split(path)) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), node);
    }

    public boolean hasChild(@NonNull String path) {
        return child(path).exists();
    }

    @SuppressWarnings("unchecked")
    public long getChildrenCount() {
        return value instanceof Map ? ((Map<String, Object>) value).keySet().stream().filter(k -> !k.startsWith(".")).count() : 0;
    }

    /**
     * The children in the order the snapshot was read in.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                if (!e.getKey().startsWith(".")) children.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}

/*
 * Unlike the real client, every write here returns a task that is already complete, whereas
 * Firebase completes it only when the server confirms the write.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference: a location of the in-memory tree,
 * written at once (local writes are applied immediately, as the real client applies them).
 */
public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    /**
     * Any path segment is accepted here, whereas Firebase throws DatabaseException for keys
     * containing '.', '#', '$', '[' or ']'.
     */
    @NonNull
    public DatabaseReference child(@NonNull String childPath) {
        List<String> keys = new ArrayList<>(path);
        keys.addAll(split(childPath));
        return new DatabaseReference(database, keys);
    }

    /**
     * A child with a new key; keys made later sort after earlier ones.
     */
    @NonNull
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now <= lastPushTime;
        if (sameTime) now = lastPushTime;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @Nullable
    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(database, new ArrayList<>(path.subList(0, path.size() - 1)));
    }

    @NonNull
    public DatabaseReference getRoot() {
        return new DatabaseReference(database, Collections.emptyList());
    }

    @NonNull
    @Override
    public DatabaseReference getRef() {
        return this;
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        database.tree.set(path, value);
        return Tasks.forResult(null);
    }

    /**
     * Writes each value at its path (relative to this location, "/" separated) at once.
     */
    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        // Overlapping paths are not checked here, though the real client rejects them with
        // DatabaseException; entries are written in the map's order, so a later one overwrites an
        // earlier one.
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(child(e.getKey()).path, e.getValue());
        }
        database.tree.update(values);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * The location's address in the stand-in database.
     */
    @Override
    public String toString() {
        return database.getUrl() + "/" + String.join("/", path);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).database == database
                && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}

package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served
 * here): one in-memory database per process. The start command and tests fill it from JSON with
 * {@link #load(InputStream)}.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase("mem://default");

    final MemoryTree tree = new MemoryTree();
    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    @NonNull
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(this, DatabaseReference.split(path));
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    /**
     * Replaces the whole database with the JSON document (stand-in only: the real database is
     * filled on the server).
     */
    @SuppressWarnings("unchecked")
    public void load(@NonNull InputStream json) throws IOException {
        Map<String, Object> content = MemoryTree.MAPPER.readValue(json, Map.class);
        tree.set(Collections.emptyList(), content);
    }

    /**
     * Empties the database and forgets every listener, as a new process finds it (stand-in only).
     */
    public void reset() {
        tree.reset();
    }
}

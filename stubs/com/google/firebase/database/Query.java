package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's Query: a location read in an order (by key, child or
 * priority).
 */
public class Query {
    private enum OrderBy { KEY, CHILD, PRIORITY }

    final FirebaseDatabase database;
    final List<String> path;
    private final OrderBy orderBy;
    private final String orderChild;

    Query(FirebaseDatabase database, List<String> path) {
        this(database, path, OrderBy.KEY, null);
    }

    private Query(FirebaseDatabase database, List<String> path, OrderBy orderBy, String orderChild) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.orderChild = orderChild;
    }

    @NonNull
    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    @NonNull
    public Query orderByChild(@NonNull String child) {
        return new Query(database, path, OrderBy.CHILD, child);
    }

    /**
     * Children by their ".priority" value, then by key.
     */
    @NonNull
    public Query orderByPriority() {
        return new Query(database, path, OrderBy.PRIORITY, null);
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        database.tree.add(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        database.tree.add(this, listener, null, true);
    }

    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        database.tree.add(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        database.tree.remove(listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener) {
        database.tree.remove(listener);
    }

    /**
     * The current value, read once.
     */
    @NonNull
    public Task<DataSnapshot> get() {
        Object node = MemoryTree.copy(database.tree.get(path));
        // The task returned here is already complete with a copy of the in-memory node, whereas
        // Firebase's get may wait on the server before it completes.
        return Tasks.forResult(new DataSnapshot(getRef(), isPlain() ? node : children(node)));
    }

    /** Whether the location is read as it is stored (in key order). */
    boolean isPlain() {
        return orderBy == OrderBy.KEY;
    }

    /**
     * The children of the node in this query's order; empty for a node that has none.
     */
    @SuppressWarnings("unchecked")
    LinkedHashMap<String, Object> children(Object node) {
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                if (!e.getKey().startsWith(".")) entries.add(e);
            }
        }
        Comparator<Map.Entry<String, Object>> order = (a, b) -> {
            int c = compareValues(orderValue(a), orderValue(b));
            return c != 0 ? c : a.getKey().compareTo(b.getKey());
        };
        Collections.sort(entries, order);
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) result.put(e.getKey(), e.getValue());
        return result;
    }

    @SuppressWarnings("unchecked")
    private Object orderValue(Map.Entry<String, Object> e) {
        switch (orderBy) {
            case CHILD:
                // The child name is looked up as a single key of the child's map, so a nested path
                // such as "a/b" is not followed here, unlike Firebase's orderByChild, which
                // accepts a path.
                return e.getValue() instanceof Map ? ((Map<String, Object>) e.getValue()).get(orderChild) : null;
            case PRIORITY:
                return e.getValue() instanceof Map ? ((Map<String, Object>) e.getValue()).get(".priority") : null;
            default:
                // Keys are compared as plain strings, so "10" sorts before "9" here, unlike
                // Firebase, which orders keys that parse as 32-bit integers numerically and ahead
                // of other keys.
                return e.getKey();
        }
    }

    /** Firebase's order of values: null, false, true, numbers, strings. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }
}

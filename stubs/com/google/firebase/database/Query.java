package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's Query: a location read in an order (by key, child,
 * value or priority), filtered by start/end/equal bounds and limited to the first or last n.
 */
public class Query {
    private enum OrderBy { KEY, CHILD, VALUE, PRIORITY }

    final FirebaseDatabase database;
    final List<String> path;
    private final OrderBy orderBy;
    private final String orderChild;
    private final Bound start;
    private final Bound end;
    private final int limit;
    private final boolean limitLast;

    Query(FirebaseDatabase database, List<String> path) {
        this(database, path, OrderBy.KEY, null, null, null, 0, false);
    }

    private Query(FirebaseDatabase database, List<String> path, OrderBy orderBy, String orderChild,
                  Bound start, Bound end, int limit, boolean limitLast) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.orderChild = orderChild;
        this.start = start;
        this.end = end;
        this.limit = limit;
        this.limitLast = limitLast;
    }

    private Query with(OrderBy orderBy, String orderChild, Bound start, Bound end, int limit, boolean limitLast) {
        return new Query(database, path, orderBy, orderChild, start, end, limit, limitLast);
    }

    @NonNull
    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    @NonNull
    public Query orderByKey() {
        return with(OrderBy.KEY, null, start, end, limit, limitLast);
    }

    @NonNull
    public Query orderByChild(@NonNull String child) {
        return with(OrderBy.CHILD, child, start, end, limit, limitLast);
    }

    @NonNull
    public Query orderByValue() {
        return with(OrderBy.VALUE, null, start, end, limit, limitLast);
    }

    /**
     * Children by their ".priority" value, then by key.
     */
    @NonNull
    public Query orderByPriority() {
        return with(OrderBy.PRIORITY, null, start, end, limit, limitLast);
    }

    @NonNull
    public Query startAt(@Nullable String value) {
        return startAt(value, null);
    }

    @NonNull
    public Query startAt(@Nullable String value, @Nullable String key) {
        return with(orderBy, orderChild, new Bound(value, key), end, limit, limitLast);
    }

    @NonNull
    public Query startAt(double value) {
        return with(orderBy, orderChild, new Bound(value, null), end, limit, limitLast);
    }

    @NonNull
    public Query endAt(@Nullable String value) {
        return with(orderBy, orderChild, start, new Bound(value, null), limit, limitLast);
    }

    @NonNull
    public Query endAt(double value) {
        return with(orderBy, orderChild, start, new Bound(value, null), limit, limitLast);
    }

    @NonNull
    public Query equalTo(@Nullable String value) {
        return with(orderBy, orderChild, new Bound(value, null), new Bound(value, null), limit, limitLast);
    }

    @NonNull
    public Query equalTo(boolean value) {
        return with(orderBy, orderChild, new Bound(value, null), new Bound(value, null), limit, limitLast);
    }

    @NonNull
    public Query limitToFirst(int n) {
        return with(orderBy, orderChild, start, end, n, false);
    }

    @NonNull
    public Query limitToLast(int n) {
        return with(orderBy, orderChild, start, end, n, true);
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
        return Tasks.forResult(new DataSnapshot(getRef(), isPlain() ? node : children(node)));
    }

    /** Whether the location is read as it is stored (key order, no bounds or limit). */
    boolean isPlain() {
        return orderBy == OrderBy.KEY && start == null && end == null && limit == 0;
    }

    /**
     * The children of the node in this query's order, within its bounds and limit; empty for a
     * node that has none.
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
        List<Map.Entry<String, Object>> within = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries) {
            if (start != null && compareToBound(e, start) < 0) continue;
            if (end != null && compareToBound(e, end) > 0) continue;
            within.add(e);
        }
        if (limit > 0 && within.size() > limit) {
            within = limitLast ? within.subList(within.size() - limit, within.size()) : within.subList(0, limit);
        }
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : within) result.put(e.getKey(), e.getValue());
        return result;
    }

    @SuppressWarnings("unchecked")
    private Object orderValue(Map.Entry<String, Object> e) {
        switch (orderBy) {
            case CHILD:
                return e.getValue() instanceof Map ? ((Map<String, Object>) e.getValue()).get(orderChild) : null;
            case VALUE:
                return e.getValue() instanceof Map ? null : e.getValue();
            case PRIORITY:
                return e.getValue() instanceof Map ? ((Map<String, Object>) e.getValue()).get(".priority") : null;
            default:
                return e.getKey();
        }
    }

    private int compareToBound(Map.Entry<String, Object> e, Bound bound) {
        int c = compareValues(orderValue(e), bound.value);
        if (c == 0 && bound.key != null && orderBy != OrderBy.KEY) c = e.getKey().compareTo(bound.key);
        return c;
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

    private static final class Bound {
        final Object value;
        final String key;

        Bound(Object value, String key) {
            this.value = value;
            this.key = key;
        }
    }
}

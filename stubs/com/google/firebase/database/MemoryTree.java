/*
 * Unlike the real database, keys are ordered as plain strings by TreeMap, so integer-like keys do
 * not sort numerically, and every write re-delivers to every listener, which then drop what has
 * not changed.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the Firebase Realtime Database stand-in: the database itself, a tree of JSON values held
 * in this process (maps, strings, longs, doubles, booleans), with the listeners registered on it.
 * Models are mapped to and from the tree by jackson-databind, honouring {@link Exclude} and
 * Jackson's own annotations. Listeners are called back on the main looper, as the real client does.
 */
final class MemoryTree {
    static final ObjectMapper MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
                @Override
                public boolean hasIgnoreMarker(AnnotatedMember m) {
                    return m.hasAnnotation(Exclude.class) || super.hasIgnoreMarker(m);
                }

                @Override
                protected boolean _isIgnorable(Annotated a) {
                    return a.hasAnnotation(Exclude.class) || super._isIgnorable(a);
                }
            });

    private final Map<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ---- values

    /**
     * A model, collection or plain value as the tree holds it: maps of plain values (lists become
     * maps keyed "0", "1", ...), strings, longs, doubles and booleans; null for nothing.
     */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (value instanceof Double || value instanceof Float || value instanceof java.math.BigDecimal) {
                double d = number.doubleValue();
                return d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
            }
            return number.longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Map) {
            Map<String, Object> result = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toPlain(e.getValue());
                if (child != null) result.put(String.valueOf(e.getKey()), child);
            }
            return result.isEmpty() ? null : result;
        }
        // Arrays are written like lists here, whereas the real client refuses to serialize arrays.
        if (value instanceof Collection || value.getClass().isArray()) {
            Map<String, Object> result = new TreeMap<>();
            int i = 0;
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    Object child = toPlain(item);
                    if (child != null) result.put(String.valueOf(i), child);
                    i++;
                }
            } else {
                for (; i < Array.getLength(value); i++) {
                    Object child = toPlain(Array.get(value, i));
                    if (child != null) result.put(String.valueOf(i), child);
                }
            }
            return result.isEmpty() ? null : result;
        }
        try {
            return toPlain(MAPPER.convertValue(value, Map.class));
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Cannot write " + value.getClass().getName(), e);
        }
    }

    /**
     * The value as the client hands it out: maps keyed "0".."n-1" read back as lists.
     */
    @SuppressWarnings("unchecked")
    static Object toClient(Object plain) {
        if (!(plain instanceof Map)) {
            return plain;
        }
        Map<String, Object> map = (Map<String, Object>) plain;
        // Only keys exactly "0".."n-1" in TreeMap order read back as a list: keys 0 to 10 order as
        // 0, 1, 10, 2 and so on, so eleven items come back as a map, unlike the real client, which
        // makes a list when integer keys fill over half their range.
        boolean isList = !map.isEmpty();
        int i = 0;
        for (String key : map.keySet()) {
            if (!key.equals(String.valueOf(i++))) {
                isList = false;
                break;
            }
        }
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (Object item : map.values()) list.add(toClient(item));
            return list;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) result.put(e.getKey(), toClient(e.getValue()));
        return result;
    }

    static <T> T convert(Object plain, Class<T> klass) {
        if (plain == null) return null;
        try {
            return MAPPER.convertValue(toClient(plain), klass);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Cannot read " + klass.getName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * A deep copy, so that a value handed out does not change with later writes.
     */
    @SuppressWarnings("unchecked")
    static Object copy(Object plain) {
        if (!(plain instanceof Map)) return plain;
        Map<String, Object> result = new TreeMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) plain).entrySet()) {
            result.put(e.getKey(), copy(e.getValue()));
        }
        return result;
    }

    // ---- the tree

    @SuppressWarnings("unchecked")
    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** Sets (null removes) one location and tells the listeners. */
    void set(List<String> path, Object value) {
        Map<List<String>, Object> update = new LinkedHashMap<>();
        update.put(path, value);
        update(update);
    }

    /** Sets several locations at once, then tells the listeners once. */
    void update(Map<List<String>, Object> values) {
        synchronized (this) {
            for (Map.Entry<List<String>, Object> e : values.entrySet()) {
                write(e.getKey(), toPlain(e.getValue()));
            }
        }
        dispatch();
    }

    synchronized void reset() {
        root.clear();
        for (Registration r : registrations) r.removed = true;
        registrations.clear();
    }

    @SuppressWarnings("unchecked")
    private void write(List<String> path, Object plain) {
        // A non-map value at the root leaves the tree empty, while the real database can hold a
        // plain value there.
        if (path.isEmpty()) {
            root.clear();
            if (plain instanceof Map) root.putAll((Map<String, Object>) plain);
            return;
        }
        Map<String, Object> node = root;
        List<Map<String, Object>> parents = new ArrayList<>();
        for (String key : path.subList(0, path.size() - 1)) {
            parents.add(node);
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                if (plain == null) return;
                child = new TreeMap<String, Object>();
                node.put(key, child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (plain == null) {
            node.remove(last);
            // a map left empty is no value: drop it upwards
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        } else {
            node.put(last, plain);
        }
    }

    // ---- listeners

    void add(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
        Registration r = new Registration(query, value, child, once);
        registrations.add(r);
        deliver(r);
    }

    /**
     * Removes the listener from every query it was added to, not only from one query as the real
     * client does.
     */
    void remove(Object listener) {
        for (Registration r : registrations) {
            if (r.value == listener || r.child == listener) {
                r.removed = true;
                registrations.remove(r);
            }
        }
    }

    private void dispatch() {
        for (Registration r : registrations) deliver(r);
    }

    private void deliver(Registration r) {
        final LinkedHashMap<String, Object> children;
        final Object value;
        synchronized (this) {
            Object node = copy(get(r.query.path));
            children = r.query.children(node);
            value = r.query.isPlain() ? node : children;
        }
        mainHandler.post(() -> {
            if (r.removed) return;
            if (r.value != null) {
                if (r.delivered && Objects.equals(r.lastValue, value)) return;
                r.delivered = true;
                r.lastValue = value;
                if (r.once) remove(r.value);
                r.value.onDataChange(new DataSnapshot(r.query.getRef(), value));
            } else {
                deliverChildren(r, children);
            }
        });
    }

    private void deliverChildren(Registration r, LinkedHashMap<String, Object> now) {
        LinkedHashMap<String, Object> before = r.lastChildren;
        r.lastChildren = now;
        DatabaseReference ref = r.query.getRef();
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!now.containsKey(e.getKey())) {
                r.child.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
            }
        }
        List<String> oldOrder = new ArrayList<>(before.keySet());
        oldOrder.retainAll(now.keySet());
        List<String> newOrder = new ArrayList<>(now.keySet());
        newOrder.retainAll(before.keySet());
        String previous = null;
        for (Map.Entry<String, Object> e : now.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            if (!before.containsKey(e.getKey())) {
                r.child.onChildAdded(snapshot, previous);
            } else {
                if (!Objects.equals(before.get(e.getKey()), e.getValue())) {
                    r.child.onChildChanged(snapshot, previous);
                }
                if (oldOrder.indexOf(e.getKey()) != newOrder.indexOf(e.getKey())) {
                    r.child.onChildMoved(snapshot, previous);
                }
            }
            previous = e.getKey();
        }
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean once;
        boolean delivered;
        boolean removed;
        Object lastValue;
        LinkedHashMap<String, Object> lastChildren = new LinkedHashMap<>();

        Registration(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
            this.query = query;
            this.value = value;
            this.child = child;
            this.once = once;
        }
    }
}

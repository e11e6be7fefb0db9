/*
 * Builds a live list of snapshots from two levels of listeners. A child listener on the key query
 * keeps the ordered key list, and each key gets a value listener on the location the resolver
 * derives from the key's own value. Every data callback caches its snapshot and rebuilds the whole
 * published list, so the list holds only keys whose data exists, in key order. Listeners are
 * attached in onCreate and all removed in onDestroy, which also empties the shared state.
 */
package co.fenlafen.android.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.firebase.ui.common.ChangeEventType;
import com.firebase.ui.database.ObservableSnapshotArray;
import com.firebase.ui.database.SnapshotParser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Like FirebaseUI's index array: the keys come from one query, in its order, and each key's data
 * is read live from the location that the resolver gives for the key and its value (parsed as K).
 */
public class FirebaseRichIndexArray<T> extends ObservableSnapshotArray<T> {
    private final Query keyQuery;
    private final KeyResolver resolver;
    private final List<String> keys = new ArrayList<>();
    private final Map<String, DataRef> dataRefs = new HashMap<>();
    private final Map<String, DataSnapshot> data = new LinkedHashMap<>();
    private final List<DataSnapshot> snapshots = new ArrayList<>();

    private final ChildEventListener keyListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previous) {
            // Inserts the key after the previous key, or first when there is none. A previous key
            // that is not in the list gives indexOf -1, so the key lands at index 0. For example,
            // keys [a, b] plus c after a become [a, c, b]. Nothing is published until the key's
            // data arrives.
            keys.add(previous == null ? 0 : keys.indexOf(previous) + 1, snapshot.getKey());
            watch(snapshot);
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previous) {
            // A changed key value may resolve to another location, so the old listener is dropped
            // before a new one is added. The cached data stays until the new listener reports.
            unwatch(snapshot.getKey());
            watch(snapshot);
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            keys.remove(snapshot.getKey());
            unwatch(snapshot.getKey());
            data.remove(snapshot.getKey());
            publish();
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previous) {
            // Removing the key first means indexOf(previous) is taken on the list without it:
            // moving c after a in [a, b, c] gives [a, c, b].
            keys.remove(snapshot.getKey());
            keys.add(previous == null ? 0 : keys.indexOf(previous) + 1, snapshot.getKey());
            publish();
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            notifyOnError(error);
        }
    };

    public <K> FirebaseRichIndexArray(Query keyQuery, Class<K> keyValueClass,
                                      BiFunction<String, K, DatabaseReference> dataRefResolver,
                                      SnapshotParser<T> parser) {
        super(parser);
        this.keyQuery = keyQuery;
        this.resolver = snapshot -> dataRefResolver.apply(snapshot.getKey(),
                snapshot.exists() ? snapshot.getValue(keyValueClass) : null);
    }

    private void watch(DataSnapshot keySnapshot) {
        String key = keySnapshot.getKey();
        DatabaseReference ref = resolver.resolve(keySnapshot);
        DataRef dataRef = new DataRef(key, ref);
        // The entry is registered before the listener is added, so even a first callback that
        // arrives at once passes the identity check in onDataChange.
        dataRefs.put(key, dataRef);
        ref.addValueEventListener(dataRef);
    }

    private void unwatch(String key) {
        DataRef dataRef = dataRefs.remove(key);
        if (dataRef != null) dataRef.ref.removeEventListener(dataRef);
    }

    /**
     * Replaces the published list with the keys' data, in the keys' order.
     */
    private void publish() {
        // Removing from the end keeps every reported index valid when it is sent: three items give
        // REMOVED at 2, then 1, then 0.
        for (int i = snapshots.size() - 1; i >= 0; i--) {
            DataSnapshot removed = snapshots.remove(i);
            notifyOnChildChanged(ChangeEventType.REMOVED, removed, i, -1);
        }
        for (String key : keys) {
            DataSnapshot snapshot = data.get(key);
            // Keys whose data has not arrived or does not exist are skipped, so positions count
            // only the items shown.
            if (snapshot != null && snapshot.exists()) {
                snapshots.add(snapshot);
                notifyOnChildChanged(ChangeEventType.ADDED, snapshot, snapshots.size() - 1, -1);
            }
        }
        notifyOnDataChanged();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        keyQuery.addChildEventListener(keyListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        keyQuery.removeEventListener(keyListener);
        // Iterates over a copy because unwatch removes entries from dataRefs, which would
        // otherwise change the map during the loop.
        for (String key : new ArrayList<>(dataRefs.keySet())) unwatch(key);
        keys.clear();
        data.clear();
        snapshots.clear();
    }

    @NonNull
    @Override
    protected List<DataSnapshot> getSnapshots() {
        return snapshots;
    }

    private interface KeyResolver {
        DatabaseReference resolve(DataSnapshot keySnapshot);
    }

    private final class DataRef implements ValueEventListener {
        final String key;
        final DatabaseReference ref;

        DataRef(String key, DatabaseReference ref) {
            this.key = key;
            this.ref = ref;
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // Ignores callbacks from a listener that has already been replaced or removed for this
            // key, so stale data cannot overwrite data from the current location.
            if (dataRefs.get(key) != this) return;
            data.put(key, snapshot);
            publish();
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            notifyOnError(error);
        }
    }
}

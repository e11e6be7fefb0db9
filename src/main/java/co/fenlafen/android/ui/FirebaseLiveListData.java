/*
 * Same listening life cycle as a single-value LiveData, but it publishes a list with each child of
 * the query result decoded into klass. Listening follows the active state and setRef, and
 * liveUpdates, fixed at construction, chooses a continuous listener or a single read. Each list,
 * or null on error, is first passed to the subclass's onPreValueUpdate and then published with
 * setValue.
 */
package co.fenlafen.android.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.DataUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseLiveListData<T> extends MutableLiveData<List<T>> implements ValueEventListener {

    private final Class<T> klass;

    /**
     * Fixed at construction, so unlike setRef in FirebaseLiveData the mode cannot change later.
     */
    private final boolean liveUpdates;

    private boolean listening;

    private Query ref;

    public FirebaseLiveListData(Class<T> klass, boolean liveUpdates) {
        this.klass = klass;
        this.liveUpdates = liveUpdates;
    }

    private void startListening() {
        if (ref != null) {
            listening = true;
            if (liveUpdates) {
                ref.addValueEventListener(this);
            } else {
                ref.addListenerForSingleValueEvent(this);
            }
        }
    }

    public Query getRef() {
        return ref;
    }

    public boolean isListening() {
        return listening;
    }

    @Override
    protected void onActive() {
        super.onActive();
        startListening();
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        if (!liveUpdates) {
            listening = false;
        }
        updateValue(null);
        AppUtil.onFirebaseDataError("Can't read data", error);
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        if (!liveUpdates) {
            listening = false;
        }

        // A missing or childless node publishes an empty list, not null. Null is published only by
        // onCancelled.
        List<T> objs = new ArrayList<>();
        if (dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0) {
            // Children are added in the order the snapshot returns them.
            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                objs.add(DataUtils.getValue(ds, klass));
            }
        }

        updateValue(objs);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        stopListening();
    }

    /**
     * Subclass hook that runs before each publish. It gets null after an error and may get an
     * empty list.
     */
    public abstract void onPreValueUpdate(@Nullable List<T> objList);

    /**
     * A previous query stops being listened to.
     */
    public void setRef(Query ref) {
        stopListening();
        this.ref = ref;
        startListening();
    }

    public void stopListening() {
        if (listening) {
            listening = false;
            this.ref.removeEventListener(this);
        }
    }

    /**
     * Public, so callers can publish a list themselves, and the subclass hook still runs first.
     */
    public void updateValue(@Nullable List<T> objList) {
        onPreValueUpdate(objList);
        setValue(objList);
    }
}

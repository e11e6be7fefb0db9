/*
 * LiveData that holds one value read from a Firebase query and decoded into klass. Listening
 * starts when an observer becomes active or when setRef is called, and stops when the LiveData
 * goes inactive or when stopListening is called. The liveUpdates flag picks a continuous listener
 * or a single read. Each result first goes to the optional pre-update listener and is then
 * published with setValue, and a read error publishes null. The listening flag tracks whether this
 * object is registered on ref, so stopListening removes it at most once.
 */
package co.fenlafen.android.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.DataUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class FirebaseLiveData<T> extends MutableLiveData<T> implements ValueEventListener {

    private final Class<T> klass;

    private Query ref;
    private PreUpdateListener<T> preUpdateListener;

    /**
     * Left false by the one-argument constructor, which means a single read.
     */
    private boolean liveUpdates;

    /**
     * Set when this object is registered on ref. It is cleared when the listener is removed or
     * when a single read delivers its result.
     */
    private boolean listening;

    public FirebaseLiveData(Class<T> klass) {
        this.klass = klass;
    }

    public FirebaseLiveData(Class<T> klass, boolean liveUpdates) {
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

    private void updateValue(T value) {
        if (preUpdateListener != null) {
            // Runs before observers see the value, and it also receives null on errors or missing
            // data.
            preUpdateListener.onPreUpdate(value);
        }
        setValue(value);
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
        // A single-value listener is already gone after its callback, so only the flag is cleared.
        // A live listener stays registered until stopListening.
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
        // A missing node publishes null without trying to decode it.
        T value = dataSnapshot.exists() ? DataUtils.getValue(dataSnapshot, klass) : null;
        updateValue(value);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        stopListening();
    }

    public void setPreUpdateListener(PreUpdateListener<T> preUpdateListener) {
        this.preUpdateListener = preUpdateListener;
    }

    public void setRef(Query ref) {
        // Keeps the current liveUpdates mode.
        setRef(ref, liveUpdates);
    }

    /**
     * Starts listening right away, whether or not any observer is active. A previous query stops
     * being listened to.
     */
    public void setRef(Query ref, boolean liveUpdates) {
        stopListening();
        this.ref = ref;
        this.liveUpdates = liveUpdates;
        startListening();
    }

    public void stopListening() {
        if (listening) {
            listening = false;
            // ref is non-null here, because listening is only set to true after checking ref.
            ref.removeEventListener(this);
        }
    }

    public interface PreUpdateListener<T> {
        void onPreUpdate(T value);
    }
}

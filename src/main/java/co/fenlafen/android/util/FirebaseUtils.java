/*
 * Attaches database listeners to a query so that they follow a lifecycle owner's life. The
 * overload without a condition passes one that always holds. The typed overload wraps a consumer
 * in a ValueEventListener and hands it to the general overload as a continuous listener. That
 * listener reads each snapshot through DataUtils.getValue and reports cancellation through
 * AppUtil. The general overload does nothing when the condition fails or the owner is already
 * destroyed. Otherwise a single-event listener is added and left to end by itself, while a
 * continuous one is removed again in the owner's onDestroy.
 */
package co.fenlafen.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import co.fenlafen.android.service.BaseService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.function.Predicate;

/**
 * Listeners on the database for the lifetime of an owner.
 */
public class FirebaseUtils {

    public static void setupValueEventListener(LifecycleOwner owner, Query ref, ValueEventListener listener,
                                               boolean singleEvent) {
        // The condition o -> true always passes and the subject is null, so only the owner's state
        // decides.
        setupValueEventListener(owner, ref, listener, singleEvent, o -> true, null);
    }

    /**
     * Listens (once, or until the owner is destroyed) when the condition holds for the subject.
     */
    public static <T> void setupValueEventListener(LifecycleOwner owner, Query ref, ValueEventListener listener,
                                                   boolean singleEvent, Predicate<T> condition, @Nullable T subject) {
        // Skipping a destroyed owner keeps a continuous listener from being attached with no later
        // onDestroy left to remove it.
        if (!condition.test(subject) || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (singleEvent) {
            // A single-value listener detaches after one delivery, so no lifecycle observer is
            // registered for it.
            ref.addListenerForSingleValueEvent(listener);
            return;
        }
        ref.addValueEventListener(listener);
        // The observer holds ref and listener until onDestroy removes the listener from the query.
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner o) {
                ref.removeEventListener(listener);
            }
        });
    }

    /**
     * Hands each value of the node, read as the class, to onValue.
     */
    public static <T> void setupValueEventListener(LifecycleOwner owner, Query ref, BaseService.Consumer<T> onValue,
                                                   Class<T> klass, Predicate<T> condition, @Nullable T subject) {
        setupValueEventListener(owner, ref, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing node, or one that cannot be read as klass, reaches onValue as null.
                onValue.accept(DataUtils.getValue(snapshot, klass));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                AppUtil.onFirebaseDataError("Cannot read " + ref.getRef(), error);
            }
        }, false, condition, subject);
    }
}

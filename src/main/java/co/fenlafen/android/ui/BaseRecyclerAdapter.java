/*
 * Wraps FirebaseRecyclerAdapter so that subclasses bind rows through populateViewHolder, while the
 * owner's lifecycle starts and stops listening to the query. After each change set or query error,
 * the optional completion listener is told, with null or the error. It keeps being told until the
 * owner given with it is destroyed.
 */
package co.fenlafen.android.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

/**
 * A live list of the children of a query, parsed as models, while its owner lives.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends FirebaseRecyclerAdapter<T, VH> {
    private OnCompletionListener completionListener;

    protected BaseRecyclerAdapter(Class<T> modelClass, Class<VH> holderClass, Query query, LifecycleOwner owner) {
        super(new FirebaseRecyclerOptions.Builder<T>().setQuery(query, modelClass).setLifecycleOwner(owner).build());
    }

    protected BaseRecyclerAdapter(FirebaseRecyclerOptions<T> options, LifecycleOwner owner) {
        // Keeps only the snapshot array of the given options and rebinds it to the owner; options
        // from buildOptions come without an owner.
        super(new FirebaseRecyclerOptions.Builder<T>().setSnapshotArray(options.getSnapshots())
                .setLifecycleOwner(owner).build());
    }

    public static <T> FirebaseRecyclerOptions<T> buildOptions(SnapshotParser<T> parser, Query query) {
        return new FirebaseRecyclerOptions.Builder<T>().setQuery(query, parser).build();
    }

    protected abstract void populateViewHolder(VH holder, T model, int position);

    @Override
    protected void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model) {
        populateViewHolder(holder, model, position);
    }

    /**
     * No item, or only empty ones.
     */
    public boolean isEmpty() {
        // An adapter with no items returns true. With items, it returns false at the first item
        // that isEmpty(T) does not count as empty.
        for (int i = 0; i < getItemCount(); i++) {
            if (!isEmpty(getItem(i))) return false;
        }
        return true;
    }

    /**
     * By default only null counts as empty; subclasses override this to treat other items as
     * empty.
     */
    public boolean isEmpty(T item) {
        return item == null;
    }

    /**
     * Told after each load of the list, or its error, while the owner lives.
     */
    public void setCompletionListener(LifecycleOwner owner, OnCompletionListener listener) {
        completionListener = listener;
        // Clearing the listener when the owner is destroyed keeps later loads from calling into a
        // screen that is gone.
        owner.getLifecycle().addObserver(new androidx.lifecycle.DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner o) {
                completionListener = null;
            }
        });
    }

    public void onCompletion(@Nullable DatabaseError error) {
        if (completionListener != null) completionListener.onCompletion(error);
    }

    @Override
    public void onDataChanged() {
        // The base updates the rows first, then the listener hears of success with a null error.
        super.onDataChanged();
        onCompletion(null);
    }

    @Override
    public void onError(@NonNull DatabaseError error) {
        super.onError(error);
        onCompletion(error);
    }

    public interface OnCompletionListener {
        void onCompletion(@Nullable DatabaseError error);
    }
}

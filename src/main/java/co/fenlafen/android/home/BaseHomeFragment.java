/*
 * Base for card list pages. It inflates the shared header-recycler layout with its header hidden
 * and sets up a vertical list with the subclass's adapter. Subclasses can add decorations and fill
 * the empty layout through hooks. Progress shows from the start; for a live BaseRecyclerAdapter,
 * each load completion hides the progress and shows either the list or the empty state.
 */
package co.fenlafen.android.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.ui.EmptyLayout;

/**
 * A card list with progress and an empty state.
 */
public abstract class BaseHomeFragment<A extends RecyclerView.Adapter> extends Fragment {
    protected EmptyLayout mEmptyLayout;
    protected RecyclerView mRecyclerView;
    private View mProgress;
    private A mAdapter;

    /**
     * Called once per view in onViewCreated, after the views are found and before the layout
     * manager and adapter are set.
     */
    protected abstract A createAdapter();

    protected void populateEmptyListLayout() {
    }

    protected void setupRecyclerView() {
    }

    @Nullable
    public A getAdapter() {
        return mAdapter;
    }


    public void showProgress(boolean show) {
        // The progress view may be missing from the layout, so a null progress view is simply
        // skipped.
        if (mProgress != null) mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The empty layout and the list are exclusive: exactly one of them is visible after this call.
     * This needs onViewCreated to have run.
     */
    public void showEmptyHome(boolean empty) {
        mEmptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        return inflater.inflate(R.layout.fragment_header_recycler, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mProgress = view.findViewById(R.id.list_progress);
        view.findViewById(R.id.list_header).setVisibility(View.GONE);
        mAdapter = createAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        setupRecyclerView();
        // The empty layout is filled once here but kept hidden until a load reports an empty list.
        populateEmptyListLayout();
        mEmptyLayout.setVisibility(View.GONE);
        showProgress(true);
        // a live list ends its progress, and shows its empty state, after each load
        if (mAdapter instanceof BaseRecyclerAdapter) {
            BaseRecyclerAdapter<?, ?> live = (BaseRecyclerAdapter<?, ?>) mAdapter;
            live.setCompletionListener(getViewLifecycleOwner(), error -> {
                showProgress(false);
                showEmptyHome(live.isEmpty());
            });
        }
    }
}

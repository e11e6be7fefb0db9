/*
 * Base for list pages that load from a source of type S. onViewCreated finds the views and applies
 * the subclass's header flag, layout manager, decorations and side padding. It then creates the
 * adapter and starts with the list showing. Loading is left to subclasses through enqueueSource,
 * which refreshContent calls again after a delay with a fresh getSource. Subclasses toggle
 * progress and the empty state through showProgress and showEmptyHome.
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
import co.fenlafen.android.ui.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list page with an optional header, progress and an empty state. S is where its data comes
 * from; subclasses load it with {@link #enqueueSource(Object)}.
 */
public abstract class HeaderRecyclerFragment<A extends RecyclerView.Adapter, S> extends Fragment {
    protected A mAdapter;
    protected RecyclerView mRecyclerView;
    protected EmptyLayout mEmptyLayout;
    private View mProgress;
    private View mHeader;

    protected abstract A createAdapter(S source);

    @NonNull
    protected abstract S getSource();

    /**
     * Returns a new list on each call; each decoration in it is added once in onViewCreated.
     */
    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        return new ArrayList<>();
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Left and right padding of the list in pixels; the top and bottom padding keep the layout's
     * values.
     */
    protected int getPageLeftMargin() {
        return 0;
    }

    protected int getPageRightMargin() {
        return 0;
    }

    public String getTitle() {
        return "";
    }

    protected boolean hasHeader() {
        return false;
    }

    public boolean isSortable() {
        return false;
    }

    protected void populateEmptyListLayout() {
    }

    protected void refreshAdapter() {
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    public void refreshContent(int delayMillis) {
        // Posting on the list view runs the reload on the main thread after delayMillis, and
        // getSource is called then, not now. This needs the view to exist, since mRecyclerView is
        // set in onViewCreated.
        mRecyclerView.postDelayed(() -> enqueueSource(getSource()), delayMillis);
    }

    /**
     * Starts loading from the source.
     */
    protected void enqueueSource(S source) {
    }

    public A getAdapter() {
        return mAdapter;
    }


    public void showEmptyHome(boolean show) {
        mEmptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void showProgress(boolean show) {
        if (mProgress != null) mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Nullable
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
        mHeader = view.findViewById(R.id.list_header);
        // Hidden unless a subclass overrides hasHeader to return true.
        mHeader.setVisibility(hasHeader() ? View.VISIBLE : View.GONE);
        mRecyclerView.setLayoutManager(getLayoutManager());
        for (RecyclerView.ItemDecoration decoration : getItemDecorations()) {
            mRecyclerView.addItemDecoration(decoration);
        }
        mRecyclerView.setPadding(getPageLeftMargin(), mRecyclerView.getPaddingTop(), getPageRightMargin(),
                mRecyclerView.getPaddingBottom());
        // The adapter is created with a null source; data arrives later through enqueueSource.
        mAdapter = createAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
        populateEmptyListLayout();
        // Starts with the list visible and the empty layout hidden until a load says otherwise.
        showEmptyHome(false);
    }
}

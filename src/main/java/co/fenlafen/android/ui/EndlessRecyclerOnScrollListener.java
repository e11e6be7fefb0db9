package co.fenlafen.android.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the last rows come into sight and more can be loaded.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 2;

    private final RecyclerView.LayoutManager layoutManager;
    private int currentPage;

    public EndlessRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract boolean canLoadMore();

    public abstract void onLoadMore(int nextPage);

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || !(layoutManager instanceof LinearLayoutManager) || !canLoadMore()) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (lastVisible + VISIBLE_THRESHOLD >= layoutManager.getItemCount() - 1) {
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    /**
     * Starts again from the first page (after a refresh).
     */
    public void reset() {
        currentPage = 0;
    }
}

/*
 * Shows a paged list of applicant responses for one content type, which is passed in the fragment
 * arguments as the enum name and parsed in onCreate. Fetches go through getSource to the
 * activity-scoped ApplicantsViewModel. Their results come back through the LiveData observed in
 * onViewCreated and reach onResult, which fills the adapter and marks the last page. A scroll
 * listener asks for further pages while no load is pending and the last page hasn't been seen.
 * onResume resets paging and starts a full refresh.
 */
package co.fenlafen.android.jobs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.home.HeaderRecyclerFragment;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.EndlessRecyclerOnScrollListener;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.viewmodel.ApplicantsViewModel;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

public class ResponseListDataFragment extends HeaderRecyclerFragment<ResponseDataListAdapter, Task<EdgeApiData.ResponseListResult>> {
    /**
     * Caches the resolved view model; if the provider yields null, the reference itself is stored
     * as a marker so the lookup is not repeated.
     */
    private final AtomicReference<Object> viewModel = new AtomicReference<>();
    /**
     * Consumed by getSource through getAndSet(false), so only the first fetch after it is set asks
     * for a full refresh.
     */
    private final AtomicBoolean refreshAllContent = new AtomicBoolean(true);
    private ApplicantsViewModel.ContentType mContentType;

    /**
     * Set just before a page request and cleared in onResult; while true, canLoadMore refuses
     * further pages.
     */
    private boolean mIsLoadingMore;
    /**
     * Set once a result holds fewer items than the view model's page size.
     */
    private boolean mIsLastPage;
    /**
     * Page number last reported by the scroll listener, which getSource passes to fetchContent.
     */
    private int mCurrentPage;

    public static ResponseListDataFragment newInstance(final ApplicantsViewModel.ContentType contentType) {
        final Bundle args = new Bundle();
        // onCreate parses this name back with valueOf, so it must match a ContentType constant.
        BundleUtil.putExtraString(args, contentType.name());
        ResponseListDataFragment f = new ResponseListDataFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected ResponseDataListAdapter createAdapter(Task<EdgeApiData.ResponseListResult> source) {
        // The source is ignored. The hosting activity must be a BaseActivity or the cast throws.
        return new ResponseDataListAdapter((BaseActivity) requireActivity(), getViewModel());
    }

    @Override
    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        return Collections.singletonList(new LineSeparatorDecorator(getContext()));
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected int getPageLeftMargin() {
        return getResources().getDimensionPixelSize(R.dimen.page_horizontal_padding);
    }

    @Override
    protected int getPageRightMargin() {
        return getResources().getDimensionPixelSize(R.dimen.page_horizontal_padding);
    }

    @NonNull
    @Override
    protected Task<EdgeApiData.ResponseListResult> getSource() {
        // Example: after onResume sets the flag, the first call passes true and clears it, and
        // later load-more calls pass false.
        return getViewModel().fetchContent(mContentType, mCurrentPage, refreshAllContent.getAndSet(false));
    }

    @Override
    public String getTitle() {
        return getString(R.string.lbl_all);
    }

    /**
     * Double-checked locking: a lock-free read first, then a second read under the lock, so only
     * one thread asks the provider. A null from the provider is stored as the marker and mapped
     * back to null on return.
     */
    public ApplicantsViewModel getViewModel() {
        Object result = viewModel.get();

        if (result == null) {
            synchronized (viewModel) {
                result = viewModel.get();
                if (result == null) {
                    result = new ViewModelProvider(requireActivity()).get(ApplicantsViewModel.class);
                    // The reference itself marks a resolved null value
                    if (result == null) {
                        result = viewModel;
                    }
                    viewModel.set(result);
                }
            }
        }

        return (ApplicantsViewModel) (result == viewModel ? null : result);
    }

    @Override
    protected boolean hasHeader() {
        // The header is only shown in landscape.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // valueOf throws if the stored name matches no constant; onViewCreated's switch relies on
        // this field being set here.
        mContentType = ApplicantsViewModel.ContentType.valueOf(BundleUtil.getExtraString(getArguments()));
    }

    /**
     * Clearing mIsLoadingMore lets the scroll listener ask again. Example with a page size of 20:
     * a result of 12 items marks the last page, and a result of 0 with an empty adapter shows the
     * empty layout.
     */
    protected void onResult(@Nullable EdgeApiData.ResponseListResult result) {
        mIsLoadingMore = false;
        final int count = getAdapter().updateContent(result);
        if (count < getViewModel().getPageSize())
            mIsLastPage = true;
        showEmptyHome(count == 0 && getAdapter().getItemCount() == 0);
    }

    @Override
    protected void populateEmptyListLayout() {
        // Skips filling the layout when the fragment is no longer attached, since getString needs
        // an attached fragment.
        if (getActivity() == null)
            return;

        mEmptyLayout.populateEmptyListLayout(
                IconsUtils.getIncomingIcon(),
                getString(R.string.lbl_no_data),
                null
        );
    }

    @Override
    protected void refreshAdapter() {
        //noop
    }

    @Override
    public void refreshContent(final int delayMillis) {
        // Fetches at once, using the current page and refresh flag.
        enqueueSource(getSource());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the full refresh so the fetch made on return to the screen reloads everything
        // rather than appending; its result decides again whether paging has ended.
        refreshAllContent.set(true);
        mIsLastPage = false;
        refreshContent(0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // We might be called after we've left the activity.
        if (getActivity() == null)
            return;

        // The adapter is built here with a null source, which createAdapter does not read.
        mAdapter = createAdapter(null);
        mRecyclerView.setAdapter(mAdapter);

        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        mRecyclerView.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);

        // Each content type binds its own result and refreshing LiveData. Both are tied to the
        // view lifecycle, so the observers are removed when the view is destroyed.
        switch (mContentType) {
            case PENDING:
                getViewModel().getPending().observe(getViewLifecycleOwner(), this::onResult);
                getViewModel().getIsPendingRefreshing().observe(getViewLifecycleOwner(), isRefreshing -> showProgress(isRefreshing));
                break;
            case REJECTED:
                getViewModel().getRejected().observe(getViewLifecycleOwner(), this::onResult);
                getViewModel().getIsRejectedRefreshing().observe(getViewLifecycleOwner(), isRefreshing -> showProgress(isRefreshing));
                break;
            case ACCEPTED:
                getViewModel().getAccepted().observe(getViewLifecycleOwner(), this::onResult);
                getViewModel().getIsAcceptedRefreshing().observe(getViewLifecycleOwner(), isRefreshing -> showProgress(isRefreshing));
                break;
            case ALL:
                getViewModel().getAll().observe(getViewLifecycleOwner(), this::onResult);
                getViewModel().getIsAllRefreshing().observe(getViewLifecycleOwner(), isRefreshing -> showProgress(isRefreshing));
                break;
        }

        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mRecyclerView.getLayoutManager()) {
            @Override
            public boolean canLoadMore() {
                Timber.d("canLoadMore isLoadingMore=%s isLastPage=%s", mIsLoadingMore, mIsLastPage);
                return !mIsLoadingMore && !mIsLastPage;
            }

            @Override
            public void onLoadMore(final int currentPage) {
                final int currentCount = getAdapter().getItemCount();
                // With no items there is nothing to page past, so no request is made.
                if (currentCount == 0) {
                    Timber.d("onLoadMore %s stopped, currentCount=%s isLastPage=%s isLoadingMore=%s", currentCount, currentPage, mIsLastPage, mIsLoadingMore);
                } else {
                    // Set before enqueueing so that repeated scroll events cannot start a second
                    // request before onResult runs.
                    mIsLoadingMore = true;
                    // Stored so that getSource requests this page from the view model.
                    mCurrentPage = currentPage;
                    Timber.d("onLoadMore %s currentCount=%s", currentPage, currentCount);
                    getAdapter().showLoadMoreProgress();
                    enqueueSource(getSource());
                }
            }
        });
    }
}

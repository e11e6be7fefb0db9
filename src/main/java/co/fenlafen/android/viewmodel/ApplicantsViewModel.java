/*
 * Holds, per response status, the latest page of responses to the user's bounties and whether a
 * load for that status is running. fetchContent asks the server for one page, or for every page up
 * to it when refreshing, and publishes the result to the status's LiveData. It also returns a Task
 * that completes with the same result or with an error. Each status has its own pair of LiveData,
 * created in the constructor and exposed through the getters.
 */
package co.fenlafen.android.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.service.Services;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.EnumMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The responses received on my bounties, by status, a page at a time from the server.
 */
public class ApplicantsViewModel extends ViewModel {
    /**
     * Used both for paging offsets and for the size of a refresh.
     */
    private static final int PAGE_SIZE = 10;

    private final Map<ContentType, MutableLiveData<EdgeApiData.ResponseListResult>> results = new EnumMap<>(ContentType.class);
    private final Map<ContentType, MutableLiveData<Boolean>> refreshing = new EnumMap<>(ContentType.class);

    /**
     * Every status gets its LiveData up front, so the getters never return null. Results start
     * with no value and the refreshing flags start false.
     */
    public ApplicantsViewModel() {
        for (ContentType type : ContentType.values()) {
            results.put(type, new MutableLiveData<>());
            refreshing.put(type, new MutableLiveData<>(false));
        }
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    /**
     * Loads the page (0 first) of the type; with refreshAll, everything from the first page
     * through the given one.
     */
    public Task<EdgeApiData.ResponseListResult> fetchContent(ContentType type, int page, boolean refreshAll) {
        // Page 2 without refresh reads offset 20 with size 10. With refreshAll it reads offset 0
        // with size 30, so the list is rebuilt from the first page through page 2 in one call.
        int offset = refreshAll ? 0 : page * PAGE_SIZE;
        int size = refreshAll ? (page + 1) * PAGE_SIZE : PAGE_SIZE;
        TaskCompletionSource<EdgeApiData.ResponseListResult> task = new TaskCompletionSource<>();
        // LiveData.setValue works only on the main thread, so fetchContent must be called there.
        refreshing.get(type).setValue(true);
        // Retrofit on Android delivers these callbacks on the main thread, which lets them call
        // setValue.
        Services.get().getEdgeAPI().getApplicants(type.name(), offset, size)
                .enqueue(new Callback<EdgeApiData.ResponseListResult>() {
                    @Override
                    public void onResponse(@NonNull Call<EdgeApiData.ResponseListResult> call,
                                           @NonNull Response<EdgeApiData.ResponseListResult> response) {
                        // The flag is cleared on success, on an empty body and on failure alike.
                        refreshing.get(type).setValue(false);
                        EdgeApiData.ResponseListResult result = response.body();
                        if (result != null) {
                            // The result records whether it was a refresh, so observers know to
                            // replace the list instead of appending to it.
                            result.setRefreshAll(refreshAll);
                            results.get(type).setValue(result);
                            task.trySetResult(result);
                        } else {
                            // A response with no body, such as one with a non-success code, fails
                            // the task with that code. The LiveData keeps its previous value.
                            task.trySetException(new IllegalStateException("HTTP " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<EdgeApiData.ResponseListResult> call, @NonNull Throwable t) {
                        refreshing.get(type).setValue(false);
                        // A network failure also leaves the published result unchanged and only
                        // fails the task.
                        task.trySetException(new IllegalStateException(t));
                    }
                });
        return task.getTask();
    }

    public LiveData<EdgeApiData.ResponseListResult> getPending() {
        return results.get(ContentType.PENDING);
    }

    public LiveData<EdgeApiData.ResponseListResult> getRejected() {
        return results.get(ContentType.REJECTED);
    }

    public LiveData<EdgeApiData.ResponseListResult> getAccepted() {
        return results.get(ContentType.ACCEPTED);
    }

    public LiveData<EdgeApiData.ResponseListResult> getAll() {
        return results.get(ContentType.ALL);
    }

    public LiveData<Boolean> getIsPendingRefreshing() {
        return refreshing.get(ContentType.PENDING);
    }

    public LiveData<Boolean> getIsRejectedRefreshing() {
        return refreshing.get(ContentType.REJECTED);
    }

    public LiveData<Boolean> getIsAcceptedRefreshing() {
        return refreshing.get(ContentType.ACCEPTED);
    }

    public LiveData<Boolean> getIsAllRefreshing() {
        return refreshing.get(ContentType.ALL);
    }

    public enum ContentType {
        PENDING, REJECTED, ACCEPTED, ALL
    }
}

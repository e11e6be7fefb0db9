package co.fenlafen.android.home;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * A list page loaded from the app's server: each load is a new call, its body goes to the
 * adapter, and an empty result shows the empty state.
 */
public abstract class ApiHeaderRecyclerFragment<A extends RecyclerView.Adapter<?>, R> extends HeaderRecyclerFragment<A, Call<R>> {

    /**
     * @return whether there is anything to show
     */
    protected abstract boolean populateAdapter(@Nullable R response);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enqueueSource(getSource());
    }

    @Override
    protected void enqueueSource(Call<R> source) {
        showProgress(true);
        source.enqueue(new Callback<R>() {
            @Override
            public void onResponse(@NonNull Call<R> call, @NonNull Response<R> response) {
                show(response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onFailure(@NonNull Call<R> call, @NonNull Throwable t) {
                Timber.w(t, "Cannot load %s", getTitle());
                show(null);
            }
        });
    }

    private void show(@Nullable R body) {
        if (getView() == null) return;
        showProgress(false);
        boolean hasContent = populateAdapter(body);
        showEmptyHome(!hasContent);
        if (!hasContent) populateEmptyListLayout();
    }
}

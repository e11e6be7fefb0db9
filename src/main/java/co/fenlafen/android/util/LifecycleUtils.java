package co.fenlafen.android.util;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import retrofit2.Call;

/**
 * Ties requests to a lifecycle.
 */
public class LifecycleUtils {
    /**
     * Cancels the request (a Retrofit call) when the lifecycle is destroyed; returns it.
     */
    public static <T> T register(Lifecycle lifecycle, T request) {
        if (request instanceof Call) {
            lifecycle.addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner owner) {
                    ((Call<?>) request).cancel();
                }
            });
        }
        return request;
    }
}

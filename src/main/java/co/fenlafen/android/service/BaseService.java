package co.fenlafen.android.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the services: the database root and the types that service calls hand back.
 */
public abstract class BaseService {

    protected DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    @Nullable
    protected String myUid() {
        return Services.get().getCurrentUser() != null ? Services.get().getCurrentUser().getUid() : null;
    }

    /**
     * Hands a server call's answer on as a Result: its body, else the HTTP status or the failure.
     */
    protected static <T> Callback<T> toResult(Consumer<Result<T>> callback) {
        return new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                callback.accept(response.isSuccessful() ? Result.of(response.body())
                        : Result.error("HTTP " + response.code()));
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                if (!call.isCanceled()) callback.accept(Result.error(t.getMessage()));
            }
        };
    }

    /**
     * A one-argument callback.
     */
    public interface Consumer<T> {
        void accept(T value);
    }

    /**
     * The data of a call, or its error.
     */
    public static class Result<T> {
        private final T data;
        private final String errorMessage;

        private Result(T data, String errorMessage) {
            this.data = data;
            this.errorMessage = errorMessage;
        }

        public static <T> Result<T> of(@Nullable T data) {
            return new Result<>(data, null);
        }

        public static <T> Result<T> error(String message) {
            return new Result<>(null, message != null ? message : "error");
        }

        public boolean hasData() {
            return data != null;
        }

        public T getData() {
            return data;
        }

        public boolean isError() {
            return errorMessage != null;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * A call was refused before it was made (missing or invalid input).
     */
    public static class ValidationException extends Exception {
        public ValidationException(String message) {
            super(message);
        }
    }
}

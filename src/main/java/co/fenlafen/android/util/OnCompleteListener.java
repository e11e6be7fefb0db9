/*
 * A callback that receives a single result value of type T.
 */
package co.fenlafen.android.util;

/**
 * Callback interface.
 */
public interface OnCompleteListener<T> {
    void onComplete(T value);
}

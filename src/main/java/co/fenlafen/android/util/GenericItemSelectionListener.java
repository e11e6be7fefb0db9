/*
 * A single-method callback that receives the chosen item of type T.
 */
package co.fenlafen.android.util;

/**
 * Callback interface.
 */
public interface GenericItemSelectionListener<T> {
    void onGenericItemSelected(T item);
}

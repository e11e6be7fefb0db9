/*
 * A single-method callback that receives the selected item of type T.
 */
package co.fenlafen.android.util;

/**
 * Callback interface.
 */
public interface ItemSelectionListener<T> {
    void onItemSelected(T item);
}

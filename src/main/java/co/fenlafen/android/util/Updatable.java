/*
 * A one-method callback that receives new content of type T.
 */
package co.fenlafen.android.util;

/**
 * Callback interface.
 */
public interface Updatable<T> {
    void updateContent(T content);
}

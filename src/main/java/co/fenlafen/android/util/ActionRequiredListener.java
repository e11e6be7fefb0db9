/*
 * Callback that reports an integer code when some action is required.
 */
package co.fenlafen.android.util;

/**
 * Callback interface.
 */
public interface ActionRequiredListener {
    void onActionRequired(int code);
}

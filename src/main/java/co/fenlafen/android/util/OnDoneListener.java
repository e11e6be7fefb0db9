/*
 * A callback with no arguments, run when an action is done.
 */
package co.fenlafen.android.util;

/**
 * Callback interface.
 */
public interface OnDoneListener {
    void onDone();
}

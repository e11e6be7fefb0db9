/*
 * A callback with no arguments, run when signing up completes.
 */
package co.fenlafen.android.util;

/**
 * Callback interface.
 */
public interface SignupListener {
    void onComplete();
}

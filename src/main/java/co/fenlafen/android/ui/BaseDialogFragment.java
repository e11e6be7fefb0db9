/*
 * Adds a show overload that does nothing when the activity is null and otherwise uses its support
 * fragment manager.
 */
package co.fenlafen.android.ui;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's dialogs.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public void show(@Nullable FragmentActivity activity, String tag) {
        if (activity != null) show(activity.getSupportFragmentManager(), tag);
    }
}

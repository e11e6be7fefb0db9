/*
 * Base for routes that open their destination as an activity. startActivity starts whatever
 * getIntent returns from getContext. The fragment and main-part answers default to null for
 * subclasses that don't override them.
 */
package co.fenlafen.android.routing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.home.MainPart;

/**
 * A route with an app path, a notification id and the intent that opens it.
 */
public abstract class BaseRoute implements Route {

    public abstract String getAppPath();

    public abstract int getNotificationId();

    public abstract Intent getIntent();

    @NonNull
    public abstract Context getContext();

    @Override
    public void startActivity() {
        Intent intent = getIntent();
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as an application context.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    @Nullable
    @Override
    public Fragment getFragment() {
        return null;
    }

    @Nullable
    @Override
    public MainPart getMainPart() {
        return null;
    }
}

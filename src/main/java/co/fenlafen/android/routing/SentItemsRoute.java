package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainPart;
import co.fenlafen.android.home.MainWelcomeType;
import co.fenlafen.android.util.SingleFragActivity;

/**
 * The user's sent bounties: the MY_BOUNTIES tab, or a screen of their own.
 */
public class SentItemsRoute extends BaseRoute {
    @NonNull
    private final Context context;

    public SentItemsRoute(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Opens the sent items on a screen of their own, for when the main screen has no tab for them.
     */
    public void startStandalone() {
        SingleFragActivity.startWithContent(context, SingleFragActivity.Content.SENT);
    }

    @Override
    public MainPart getMainPart() {
        return MainPart.MY_BOUNTIES;
    }

    @Override
    public String getAppPath() {
        return "/sent";
    }

    @Override
    public int getNotificationId() {
        return NotificationIds.generateDynamicId(getAppPath());
    }

    @Override
    public Intent getIntent() {
        return MainActivity.newIntent(context, MainWelcomeType.UNKNOWN, MainPart.MY_BOUNTIES);
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }
}

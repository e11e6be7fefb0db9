/*
 * Route for a promotion. Its app path and notification id are built from the promotion id, but its
 * intent just opens the main screen and does not carry that id. Callers that want the offer read
 * it from getPromotionId.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainWelcomeType;

/**
 * A promotion's offer ("/promotions/{id}"): the caller shows its reward; opened on its own, it
 * leads to the main screen.
 */
public class PromotionRoute extends BaseRoute {
    @NonNull
    private final Context context;
    @NonNull
    private final String promotionId;

    public PromotionRoute(@NonNull Context context, @NonNull String promotionId) {
        this.context = context;
        this.promotionId = promotionId;
    }

    @NonNull
    public String getPromotionId() {
        return promotionId;
    }

    @Override
    public String getAppPath() {
        return "/promotions/" + promotionId;
    }

    @Override
    public int getNotificationId() {
        // Derived from the id's hashCode shifted left by four, so the same id always gives the
        // same notification id.
        return NotificationIds.generateDynamicId(promotionId);
    }

    @Override
    public Intent getIntent() {
        return MainActivity.newIntent(context, MainWelcomeType.UNKNOWN);
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }
}

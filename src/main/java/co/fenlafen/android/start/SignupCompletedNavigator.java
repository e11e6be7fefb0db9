package co.fenlafen.android.start;

import android.app.Activity;

import androidx.annotation.Nullable;

import co.fenlafen.android.events.PostSignupEvent;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainWelcomeType;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.shop.PromotionFlowHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * Where sign-up leads: the route that waited for sign-up (a bounty link's bounty), the free gift of
 * a shared link, or the main screen (with the invitation's welcome after a link).
 */
public class SignupCompletedNavigator {

    public static void onSignupCompleted(Activity activity, @Nullable Route postSignupRoute, boolean isFromBranch,
                                         boolean isFreeGiftSkipped) {
        EventBus.getDefault().removeStickyEvent(PostSignupEvent.class);
        Settings settings = Services.get().getUserService().getSettings();
        String promotionId = settings != null ? settings.getWelcomePromotionId() : null;
        if (postSignupRoute != null) {
            postSignupRoute.startActivity();
        } else if (isFromBranch && !isFreeGiftSkipped && promotionId != null) {
            PromotionFlowHandler.getInstance().start(activity, promotionId);
        } else {
            MainActivity.startActivity(activity, isFromBranch ? MainWelcomeType.INVITE_CALLBACK : MainWelcomeType.SIGNED_UP);
        }
    }
}

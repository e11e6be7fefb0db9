/*
 * Hosts UserSignupFragment in a single frame and forwards activity results, permission results and
 * user-data refreshes to it. When signup completes, it hands off to SignupCompletedNavigator with
 * the route from a sticky PostSignupEvent and two boolean launch extras, then finishes. Back is
 * blocked while the product requires user info that has not yet been updated.
 */
package co.fenlafen.android.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.events.PostSignupEvent;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.SignupListener;

import org.greenrobot.eventbus.Subscribe;

public class SignupActivity extends BaseActivity implements SignupListener {
    /**
     * Optional boolean extras read in onComplete: IS_FROM_BRANCH_EXTRA defaults to false and
     * IS_FREE_GIFT_SKIPPED defaults to true when absent.
     */
    public static final String IS_FROM_BRANCH_EXTRA = "IS_FROM_BRANCH_EXTRA";
    public static final String IS_FREE_GIFT_SKIPPED = "IS_FREE_GIFT_SKIPPED";

    private UserSignupFragment mUserSignupFragment;

    /**
     * Set only by the PostSignupEvent handler, so it is still null at onComplete if no such event
     * was received.
     */
    private Route mPostSignupRoute;

    @Override
    protected boolean isUpgradeAllowed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);

        initActionBar(false, false);

        // On a fresh launch the fragment is added. After recreation the fragment manager has
        // already restored it, so it is looked up by container id instead of adding a second copy.
        if (savedInstanceState == null) {
            mUserSignupFragment = UserSignupFragment.newInstance();
            getSupportFragmentManager().beginTransaction().
                    add(R.id.frame_fragment_containers, mUserSignupFragment).commitAllowingStateLoss();
        } else {
            // Get created fragment.
            mUserSignupFragment = (UserSignupFragment) getSupportFragmentManager().findFragmentById(
                    R.id.frame_fragment_containers);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment reference can be null if the lookup found nothing, so every forward is
        // guarded.
        if (mUserSignupFragment != null) {
            mUserSignupFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onUserData(@NonNull UserData userData) {
        if (mUserSignupFragment != null) {
            mUserSignupFragment.refreshUserData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (mUserSignupFragment != null) {
            mUserSignupFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Creates an intent to start Edge signup screen.
     *
     * @param context context.
     */
    @NonNull
    public static Intent newIntent(@NonNull Context context) {
        return new Intent(context, SignupActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Back is refused with a warning only when the product config makes user info mandatory
        // and the fragment does not report it as updated. A null fragment counts as not updated.
        boolean isUserInfoMandatory = AppUtil.getProductFlavour().getProductDefaults().getProductConfig().isUserInfoMandatory();
        boolean isUserInfoUpdated = mUserSignupFragment != null &&
                mUserSignupFragment.isUserInfoUpdated();

        if (isUserInfoMandatory && !isUserInfoUpdated) {
            Salute.warn(this, R.string.msg_info_not_confirmed, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onComplete() {
        // The two extras are read from the launching intent at completion time, with their
        // defaults applied when absent.
        SignupCompletedNavigator.onSignupCompleted(this, mPostSignupRoute,
                getIntent().getBooleanExtra(IS_FROM_BRANCH_EXTRA, false),
                getIntent().getBooleanExtra(IS_FREE_GIFT_SKIPPED, true));

        finish();
    }

    /**
     * As a sticky subscriber, this receives the last PostSignupEvent even if it was posted before
     * the subscription began.
     */
    @Subscribe(sticky = true)
    public void on(PostSignupEvent event) {
        mPostSignupRoute = event.getRoute();
    }
}

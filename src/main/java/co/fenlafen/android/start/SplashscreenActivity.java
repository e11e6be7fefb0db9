/*
 * Runs the splash animation and sign-in, then reads the user's data once and routes from it. It
 * goes to sign-up when the product requires user info that is incomplete, to a shared bounty when
 * the launch intent carries a bounty link, and otherwise to the main screen.
 * SplashAnimationHandler drives sign-in through AuthHelper, with this activity as the listener
 * whose onSignedIn receives the user, and every lifecycle call is forwarded to the handler. goOn
 * is the single decision point; each branch starts the next screen and finishes this one, the
 * bounty branch only after a second read.
 */
package co.fenlafen.android.start;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.events.PostSignupEvent;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainWelcomeType;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.routing.BountyRoute;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.SplashAnimationHandler;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.AuthHelper;
import co.fenlafen.android.util.DataUtils;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The launcher: the splash while the user is signed in, then sign-up when the product needs user
 * info that is missing (a bounty link waiting for it), a shared bounty when the app was opened by its link
 * (".../bounties/{id}?sharer={uid}&type=share|recommendation&msg=..."), or the main screen.
 */
public class SplashscreenActivity extends BaseActivity implements AuthHelper.Listener {
    private SplashAnimationHandler mSplashHandler;

    /**
     * Clears the task so the splash becomes its only screen, restarting the app's flow from
     * sign-in.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SplashscreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected boolean isUpgradeAllowed() {
        // The splash takes no part in BaseActivity's upgrade check.
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The AuthHelper is given this activity as its listener, which is how onSignedIn gets
        // called.
        mSplashHandler = new SplashAnimationHandler(this, new AuthHelper(this, this));
        mSplashHandler.onViewCreated(findViewById(R.id.splash_root));
        mSplashHandler.startFadingAndSignIn();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSplashHandler.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSplashHandler.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSplashHandler.onActivityResult();
    }

    @Override
    protected void onDestroy() {
        mSplashHandler.onDestroy();
        super.onDestroy();
    }

    /**
     * Signed in: once the user's data is read, goes on.
     */
    @Override
    public void onSignedIn(FirebaseUser user) {
        // Reads userData/{uid} from the database root in a single-value read. A failed read goes
        // on with null, which counts as incomplete info.
        Services.get().getUserService().getUserRef(user.getUid()).getRoot().child("userData").child(user.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        goOn(DataUtils.getValue(snapshot, UserData.class));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        goOn(null);
                    }
                });
    }

    /**
     * The user info that sign-up asks for: a name and an email.
     */
    public static boolean isUserInfoComplete(@Nullable UserData userData) {
        return userData != null && userData.getMyself() != null
                && StringUtils.isNotBlank(userData.getMyself().getName()) && StringUtils.isNotBlank(userData.getEmail());
    }

    private void goOn(@Nullable UserData userData) {
        // The read may answer after the activity has closed; then nothing is started.
        if (isFinishing()) return;
        Uri link = getIntent().getData();
        boolean fromLink = link != null;
        if (AppUtil.getProductFlavour().getProductDefaults().getProductConfig().isUserInfoMandatory()
                && !isUserInfoComplete(userData)) {
            Intent signup = SignupActivity.newIntent(this);
            signup.putExtra(SignupActivity.IS_FROM_BRANCH_EXTRA, fromLink);
            // Without a link the free gift is marked skipped, so SignupCompletedNavigator offers
            // the welcome promotion only after a link.
            signup.putExtra(SignupActivity.IS_FREE_GIFT_SKIPPED, !fromLink);
            if (fromLink && isBountyLink(link)) {
                // The bounty route is kept as a sticky event so it outlives this activity and
                // waits for sign-up to finish; SignupCompletedNavigator removes it when sign-up
                // completes.
                EventBus.getDefault().postSticky(new PostSignupEvent(new BountyRoute(getApplicationContext(),
                        link.getLastPathSegment(), BountyRoute.Part.DETAILS)));
            }
            startActivity(signup);
            finish();
        } else if (fromLink && isBountyLink(link)) {
            openSharedBounty(link);
        } else {
            MainActivity.startActivity(this, MainWelcomeType.UNKNOWN);
            finish();
        }
    }

    private static boolean isBountyLink(Uri link) {
        List<String> segments = link.getPathSegments();
        // The second-to-last segment must be "bounties". "/bounties/abc" matches with id abc,
        // while "/bounties" alone has one segment and does not.
        return segments.size() >= 2 && "bounties".equals(segments.get(segments.size() - 2));
    }

    private void openSharedBounty(Uri link) {
        String bountyId = link.getLastPathSegment();
        // The last path segment is the bounty id. A missing bounty or a failed read falls back to
        // the main screen.
        Services.get().getBountyService().getBountyRef(bountyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Bounty bounty = DataUtils.getValue(snapshot, Bounty.class);
                // A found bounty opens the deep link screen over the main screen. The link's type
                // defaults to "share" when missing, while sharer and msg may be null.
                if (bounty != null) {
                    // the welcome lies over the main screen, where its button leaves the user
                    startActivities(new Intent[]{MainActivity.newIntent(SplashscreenActivity.this, MainWelcomeType.UNKNOWN),
                            DeeplinkBountyActivity.newIntent(SplashscreenActivity.this,
                            link.getQueryParameter("sharer"), bounty,
                            StringUtils.defaultString(link.getQueryParameter("type"), "share"),
                            link.getQueryParameter("msg"))});
                } else {
                    MainActivity.startActivity(SplashscreenActivity.this, MainWelcomeType.UNKNOWN);
                }
                finish();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                MainActivity.startActivity(SplashscreenActivity.this, MainWelcomeType.UNKNOWN);
                finish();
            }
        });
    }
}

/*
 * Gives every screen a shared set of helpers and hooks: the toolbar setup and its colours, screen
 * titles, a progress dialog built on first use, finishing that falls back to the main screen, and
 * a redirect of anonymous users to sign-up. The EventBus subscription is held from onStart to
 * onStop. Both subscriptions are sticky, so each onStart redelivers the latest settings change and
 * user data, which refresh the look and call the onUserData hook. Subclasses call initActionBar
 * after setContentView, as AddPaymentActivity does, and onPostCreate then applies the window
 * decoration and toolbar colours.
 */
package co.fenlafen.android.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.fenlafen.android.R;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainWelcomeType;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.start.SignupActivity;
import co.fenlafen.android.util.IconsUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseUser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens: the toolbar as action bar, the progress dialog, the company's look
 * and feel, and the app's events (registered from onStart to onStop).
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Toolbar mToolbar;
    protected View mSnackbarContainer;
    private MaterialDialog mProgressDialog;

    /**
     * Needs a view with id toolbar in the current layout. Without one nothing is set, and the
     * colour refreshes skip the toolbar.
     */
    protected void initActionBar(boolean showHomeAsUp, boolean showTitle) {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar == null) {
            return;
        }
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
            actionBar.setDisplayShowTitleEnabled(showTitle);
        }
        refreshActionBarColors();
    }

    public void setScreenTitle(String title) {
        setTitle(title);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }

    /**
     * Ids of 0 or less set nothing.
     */
    public void setScreenTitle(@StringRes int title) {
        if (title > 0) setScreenTitle(getString(title));
    }

    public void showProgressDialog() {
        // Built once on first use and reused; show is skipped while the activity is finishing.
        if (mProgressDialog == null) {
            mProgressDialog = new MaterialDialog.Builder(this).content(R.string.msg_please_wait)
                    .progress(true, 0).cancelable(false).build();
        }
        if (!isFinishing()) mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    /**
     * Finishes; when this screen is the last of the app, the main screen opens instead.
     */
    public void smartFinish() {
        // Leaving the last screen of the task would close the app, so the main screen is started
        // first; MainActivity itself just finishes.
        if (isTaskRoot() && !(this instanceof MainActivity)) {
            MainActivity.startActivity(this, MainWelcomeType.UNKNOWN);
        }
        finish();
    }

    /**
     * An anonymous user signs up first: the sign-up screen opens and this one finishes.
     */
    protected boolean quitIfAnonymous() {
        FirebaseUser user = Services.get().getCurrentUser();
        // Only an anonymous user is redirected; a null user stays. A true result tells the caller
        // that this screen is finishing and it should stop.
        if (user != null && user.isAnonymous()) {
            startActivity(SignupActivity.newIntent(this));
            finish();
            return true;
        }
        return false;
    }

    /**
     * The colour of the toolbar's icons and title.
     */
    protected String getActionBarViewsColorCode() {
        // White by default; subclasses override this to recolour the toolbar's icons and title.
        return "#ffffff";
    }

    protected void refreshActionBarColors() {
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(IconsUtils.getPrimaryColor(this));
            IconsUtils.updateToolbarIconsColor(mToolbar, getActionBarViewsColorCode());
        }
    }

    protected void refreshLookAndFeel() {
        IconsUtils.decorateWindow(this, getWindow(), IconsUtils.PageType.DEFAULT);
        refreshActionBarColors();
    }

    /**
     * Whether this screen checks for app upgrades.
     */
    protected boolean isUpgradeAllowed() {
        return true;
    }

    /**
     * The signed-in user's data arrived or changed.
     */
    protected void onUserData(@NonNull UserData userData) {
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the toolbar set up there is already in place when the colours
        // are applied.
        refreshLookAndFeel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing dialog before the window goes away.
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts as back, so back handlers registered with the dispatcher also apply to
        // it.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(SettingsChangeEvent event) {
        refreshLookAndFeel();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserDataEvent(UserData userData) {
        onUserData(userData);
    }
}

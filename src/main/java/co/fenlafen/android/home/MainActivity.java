/*
 * Hosts the main screen. On creation it stops early for anonymous or signed-out users; otherwise
 * it builds the bottom navigation, the app drawer and the filter drawer, then routes the launch
 * intent's extras (welcome dialog, target part, market filter) to them, and onNewIntent re-runs
 * that routing. Event bus subscriptions rebuild the navigation on company or settings changes and
 * keep the notifications badge in sync. Back first closes an open drawer, then returns to the
 * first tab, then needs a second press within two seconds to exit. The static factories write the
 * extras that handleIntent reads.
 */
package co.fenlafen.android.home;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.databinding.MainLayoutBinding;
import co.fenlafen.android.drawer.AppDrawer;
import co.fenlafen.android.drawer.BottomNavigation;
import co.fenlafen.android.drawer.FilterDrawer;
import co.fenlafen.android.drawer.OnDrawerNavigation;
import co.fenlafen.android.events.CompanyEvent;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.UserActivity;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.routing.SentItemsRoute;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.service.Timing;
import co.fenlafen.android.shop.PromotionFlowHandler;
import co.fenlafen.android.start.SplashscreenActivity;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.ui.ToolbarIconHandler;
import co.fenlafen.android.util.ActionBarIconsHandler;
import co.fenlafen.android.util.AppRate;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.FilterUtils;
import co.fenlafen.android.util.InAppUpdatesHandler;
import co.fenlafen.android.util.MarketFilter;
import co.fenlafen.android.util.ShopUtils;
import co.fenlafen.android.util.SingleFragActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseUser;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class MainActivity extends BaseActivity
        implements FilterUtils.DrawerFilterable, OnDrawerNavigation.DrawerInteractionHelper {

    /**
     * Extra key holding a MainPart name, written by newIntent and read by handleIntent.
     */
    private static final String EXTRA_PART = "part";

    public static final String WELCOME_INVITER_ID = "inviter_id";

    /**
     * Extra key holding a MainWelcomeType name, written by newIntent and read by handleIntent.
     */
    private static final String WELCOME_MSG_KEY  = "welcome_msg";

    private BottomNavigation mBottomNav;

    private AppDrawer mDrawer;

    private FilterDrawer mFilterDrawer;

    private ActionBarIconsHandler actionBarIconsHandler;

    /**
     * Time in ms of the last "press again to exit" hint; starting at 0 makes the first back press
     * on the first tab always show the hint, since the elapsed time is far over 2000.
     */
    private long mExitTime = 0;

    /**
     * Created in onCreate and handed to handleUpdate on each CompanyEvent.
     */
    private AppUtil.InitialStartUpHandler mInitialSetupHandler;

    private InAppUpdatesHandler mInAppUpdatesHandler;

    /**
     * Gives the first tab's fragment, found by a tag equal to the first nav item's name, a chance
     * to handle back; false when that fragment is absent or not a HomeScreenFragment, so the exit
     * logic runs.
     */
    private boolean backPressConsumed() {
        final Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(mBottomNav.getFirstItem().name());
        if (fragment instanceof HomeScreenFragment) {
            return ((HomeScreenFragment) fragment).consumeBackPress();
        }
        return false;
    }

    /**
     * Three independent steps on the current intent's extras: welcome dialog, part selection,
     * market filter; nothing happens when the intent has no extras.
     */
    private void handleIntent() {
        final Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        @NonNull final MainWelcomeType mainWelcomeType =
                MainWelcomeType.asEnum(bundle.getString(WELCOME_MSG_KEY));
        // An UNKNOWN type shows no dialog.
        if (mainWelcomeType != MainWelcomeType.UNKNOWN) {
            showWelcome(mainWelcomeType);
        }

        @NonNull final MainPart part =
                MainPart.asEnum(bundle.getString(EXTRA_PART));
        // APP_UPDATE is not a tab, so it starts the update check instead; UNKNOWN keeps the
        // current tab; every other part goes to showParts. Example: extra "part" = "APP_UPDATE"
        // triggers the update check and leaves the tab unchanged.
        switch (part) {
            case APP_UPDATE:
                mInAppUpdatesHandler.triggerUpdateIfAvailable();
                break;
            case UNKNOWN:
                break;
            default:
                mBottomNav.showParts(part);
                break;
        }

        // Runs after the part step, so filter data in the bundle ends with the market tab selected
        // even if a part extra chose another tab.
        final MarketFilter.FilterData filterData = BundleUtil.getFilterDataFromBundle(bundle);
        if (filterData != null) {
            openMarketTab(filterData);
        }
    }

    /**
     * Builds an intent whose filter data makes handleIntent open the market tab with that filter
     * applied.
     */
    public static Intent newFilterDataIntent(final Context context, @NonNull final MarketFilter.FilterData filterData) {
        final Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BundleUtil.addFilterDataToIntent(i, filterData);
        return i;
    }

    public static void startActivity(@NonNull final Context context, MainWelcomeType mainWelcomeType) {
        context.startActivity(newIntent(context, mainWelcomeType));
    }

    @NonNull
    public static Intent newIntent(@NonNull final Context context, MainWelcomeType mainWelcomeType) {
        return newIntent(context, mainWelcomeType, null);
    }

    /**
     * A null welcome type or part adds no extra for it; the flag is set either way.
     */
    @NonNull
    public static Intent newIntent(@NonNull final Context context, MainWelcomeType mainWelcomeType,
                                   MainPart mainPartType) {
        final Intent intent = new Intent(context, MainActivity.class);
        if (mainWelcomeType != null) {
            intent.putExtra(WELCOME_MSG_KEY, mainWelcomeType.name());
        }
        if (mainPartType != null) {
            intent.putExtra(EXTRA_PART, mainPartType.name());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Wraps the intent from newIntent in a PendingIntent built by AppUtil with the given request
     * code.
     */
    @NonNull
    public static PendingIntent newPendingIntent(@NonNull final Context context,
                                                 final int requestCode,
                                                 final MainWelcomeType welcomeType) {
        final Intent intent = newIntent(context, welcomeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return AppUtil.newPendingIntent(context, MainActivity.class, requestCode, intent);
    }

    /**
     * With null filterData the current MarketFilter state is kept and only the tab changes; the
     * drawer is closed so the tab is visible.
     */
    private void openMarketTab(@Nullable final MarketFilter.FilterData filterData) {
        if (filterData != null) {
            MarketFilter.INSTANCE.init(filterData);
        }
        mBottomNav.selectMarketTab();
        mDrawer.closeDrawer();
    }

    private void showNotificationBubble(boolean show) {
        mBottomNav.setNotificationState(BottomNavigation.NavItem.NOTIFICATIONS, show);
    }


    /**
     * Only INVITE_CALLBACK has a dialog; any other type shows nothing.
     */
    private void showWelcome(@NonNull final MainWelcomeType type) {
        switch (type) {
            case INVITE_CALLBACK: {
                new MaterialDialog.Builder(this)
                        .title(R.string.invite_callback_title)
                        .content(getString(R.string.invite_callback_body, getString(R.string.app_name)))
                        .positiveText(R.string.close_lbl)
                        .show();
                break;
            }
        }
    }

    /**
     * True only when the route names a MainPart and the bottom navigation managed to show it.
     */
    @Override
    public boolean canHandleRoute(final Route route) {
        final MainPart targetMainPart = route.getMainPart();
        return targetMainPart != null && mBottomNav.showParts(targetMainPart);
    }

    @Override
    @Nullable
    public View getProfileAnimationView() {
        return mDrawer.getHeader().getView();
    }

    /**
     * Sticky, so the latest CompanyEvent is also delivered on registration; it rebuilds both
     * navigations and then updates the initial setup handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void on(CompanyEvent event) {
        mDrawer.rebuild();
        mBottomNav.rebuild();
        AppUtil.InitialStartUpHandler.handleUpdate(mInitialSetupHandler);
    }

    /**
     * The body runs for the COMPANY_SETTINGS and SYSTEM_SETTINGS reasons passed to
     * executeIfMemberOf: company settings rebuild the drawer and nav; both refresh decorations and
     * icon colours. The null checks cover onCreate returning before these fields were set.
     */
    @Override
    public void on(final SettingsChangeEvent event) {
        super.on(event);
        AppUtil.executeIfMemberOf(() -> {
                    if (SettingsChangeEvent.Reason.COMPANY_SETTINGS == event.getReason()) {
                        if (mDrawer != null) {
                            mDrawer.rebuild();
                        }
                        if (mBottomNav != null) {
                            mBottomNav.rebuild();
                        }
                    }

                    if (mBottomNav != null) {
                        mBottomNav.refreshDecorations();
                    }

                    actionBarIconsHandler.refreshIconsColor();
                },
                event.getReason(),
                SettingsChangeEvent.Reason.COMPANY_SETTINGS,
                SettingsChangeEvent.Reason.SYSTEM_SETTINGS);
    }

    /**
     * Sticky, so the badge on the NOTIFICATIONS item matches the latest pending flag as soon as
     * the subscriber is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void on(final UserActivity userActivity) {
        showNotificationBubble(userActivity.isNewNotificationPending());
    }

    /**
     * No thread mode is given, so this is delivered on the posting thread.
     */
    @Subscribe(sticky = true)
    public void on(final FirebaseUser firebaseUser) {
        mDrawer.on(firebaseUser);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 30: on success, show MY_BOUNTIES, or start the sent-items route standalone
        // if the nav can't show it. Cart codes reopen the market tab with the current filter. The
        // update code refreshes the update state whatever the result.
        switch (requestCode) {
            case 1:
            case 30:
                if (resultCode == RESULT_OK && !mBottomNav.showParts(MainPart.MY_BOUNTIES)) {
                    new SentItemsRoute(this).startStandalone();
                }
                break;
            case SingleFragActivity.REQ_CART:
            case 34:
                if (resultCode == RESULT_OK) {
                    openMarketTab(null);
                }
                break;
            case InAppUpdatesHandler.APP_UPDATE_VERSION_CODE:
                Timber.d("%s APP_UPDATE_VERSION_CODE resultCode=%s", "!IAU!", resultCode);
                mInAppUpdatesHandler.refreshState();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // Start and end splits bracket onCreate for startup timing.
        Timing.get().addStartupSplit("MainActivity:onCreate:start");
        super.onCreate(savedInstanceState);

        final MainLayoutBinding binding = MainLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initActionBar(true, true);

        // Returning here leaves every later field null, which later callbacks must tolerate.
        if (quitIfAnonymous()) {
            return;
        }

        mInitialSetupHandler = new AppUtil.InitialStartUpHandler(binding.mainLoadingContainer);
        actionBarIconsHandler = new ActionBarIconsHandler(this);
        ToolbarIconHandler.setupToolbarIcons(this, mToolbar, actionBarIconsHandler);

        final ShopUtils.PromoFlowResult promoFlowResult = PromotionFlowHandler.getInstance().getResult();
        // The completed-order dialog links to the deals screen; cleanup runs whether or not the
        // dialog was shown.
        if (promoFlowResult != ShopUtils.PromoFlowResult.NONE) {
            final boolean isFastDelivery = promoFlowResult == ShopUtils.PromoFlowResult.FAST_DELIVERY_ORDER;
            ShopUtils.displayOrderCompletedDialog(MainActivity.this, ShopUtils.OrderMode.PROMOTION, isFastDelivery,
                    di -> SingleFragActivity
                            .startWithContent(MainActivity.this, SingleFragActivity.Content.DEALS));
        }
        PromotionFlowHandler.cleanup();

        mSnackbarContainer = binding.snackbarLayout;

        // The callback refreshes action bar colours only when the nav mode is 0.
        mBottomNav =
                BottomNavigation.create(this,
                        binding.bottomNavigationBar,
                        navMode -> {
                            if (navMode == 0) {
                                refreshActionBarColors();
                            }
                        });

        final FirebaseUser currentUser = Services.get().getCurrentUser();
        // mBottomNav already exists here, but the drawers and update handler are never created on
        // this path.
        if (currentUser == null) {
            // no signed-in user: start over from the splash screen
            SplashscreenActivity.startActivity(this);
            finish();
            return;
        }

        mDrawer = AppDrawer.create(this, mToolbar, currentUser, savedInstanceState, this);
        // The drawer footer is cast to TextView and passed to the update handler.
        mInAppUpdatesHandler = new InAppUpdatesHandler(this, (TextView) mDrawer.getDrawer().getFooter());

        mFilterDrawer = FilterDrawer.create(this);

        // A fresh start selects the first tab; a restore resumes the index saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            mBottomNav.selectFirstItem();
        } else {
            mBottomNav.resumeCurrentIndex(savedInstanceState);
        }
        mBottomNav.refreshDecorations();

        // Runs after the nav, drawer and update handler exist, since handleIntent uses all three.
        handleIntent();

        // Example: mExitTime 0, press at t gives the hint and stores t; a press at t+1500
        // finishes; a press at t+2500 shows the hint again. The callback is disabled before finish
        // so it no longer intercepts back.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (mFilterDrawer != null && mFilterDrawer.isDrawerOpen()) {
                    mFilterDrawer.closeDrawer();
                } else if (mDrawer != null && mDrawer.isDrawerOpen()) {
                    mDrawer.closeDrawer();
                } else if (mBottomNav.isFirstItemSelected()) {
                    if (!backPressConsumed()) {
                        if (System.currentTimeMillis() - mExitTime > 2000) {
                            Salute.info(MainActivity.this, R.string.msg_press_again_exit_app, Toast.LENGTH_SHORT).show();
                            mExitTime = System.currentTimeMillis();
                        } else {
                            setEnabled(false);
                            MainActivity.this.finish();
                        }
                    }
                } else {
                    mBottomNav.selectFirstItem();
                }
            }
        });

        AppRate.showRateDialogIfMeetsConditions(this);

        Timing.get().addStartupSplit("MainActivity:onCreate:end");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because handleIntent reads getIntent().
        setIntent(intent);

        handleIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any progress dialog left showing when the activity pauses.
        hideProgressDialog();
    }

    @Override
    protected void onResume() {
        Timing.get().addStartupSplit("MainActivity:onResume:start");
        super.onResume();
        // Sends an activity update and refreshes the in-app update state on each resume.
        Services.get().getSystemService().sendActivityUpdate();
        mInAppUpdatesHandler.refreshState();
        Timing.get().addStartupSplit("MainActivity:onResume:end");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (mDrawer != null) {
            // The drawer may return a different bundle, and that bundle is the one that receives
            // the nav index and goes to super.
            outState = mDrawer.saveInstanceState(outState);
        }

        mBottomNav.saveCurrentIndex(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only fills the filter drawer's content for the given list and market mode.
     */
    @Override
    public void openFilterDrawer(Lists.ListDef listDef, BaseSettings.MarketMode marketMode,
                                 FilterUtils.ConfigChangeListener changeListener) {
        mFilterDrawer.refreshFilterContent(listDef, marketMode, changeListener);
    }

    /**
     * Passes the lock mode through to the app drawer.
     */
    public void setDrawerLockMode(int lockMode) {
        mDrawer.setDrawerLockMode(lockMode);
    }
}

/*
 * Shows one bounty's details with its contest content and keeps both current. onCreate requires a
 * logged-in user, sets up the layout, shows a progress dialog and asks SyncFetchUtil for the
 * argument bounty, which arrives in setupScreenContent. That method feeds the ContestViewModel and
 * fills the top container with a BountyDetailsFragment. updateScreenContent then picks what goes
 * in the bottom container: a cards list for outbound bounties, otherwise a question fragment while
 * the contest runs or a result fragment once it has ended. Later bounties, questions and contest
 * states come from the view model's LiveData, and the contest state decides whether going back
 * needs confirmation.
 */
package co.fenlafen.android.bounty;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import co.fenlafen.android.R;
import co.fenlafen.android.card.CardsListFragment;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.ActionRequiredListener;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ContestUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.SyncFetchUtil;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.ContestViewModel;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ContestDetailsActivity extends BaseActivity implements ActionRequiredListener {
    /**
     * Outbound flag of the argument bounty; updateScreenContent copies it onto every bounty it
     * stores, so bounties delivered by the view model keep it.
     */
    private boolean mOutboundBounty;
    /**
     * Latest bounty shown by this activity. It can be either the original argument bounty
     * or an updated bounty delivered by the view model.
     */
    private Bounty mLocalBounty;
    private FrameLayout mTopContainer;
    private FrameLayout mBottomContainer;
    private BountyDetailsFragment mTopFragment;
    private CardsListFragment mCardsListFragment;
    private ContestQuestionFragment mQuestionFragment;
    private DisplayContext mDisplayContext;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ContestViewModel mViewModel;
    /**
     * Starts as UNKNOWN, so back works normally until the view model reports a state.
     */
    private ContestViewModel.ContestState mContestState = ContestViewModel.ContestState.UNKNOWN;

    /**
     * Prefers the bounty's title and falls back to the given string resource, so before a bounty
     * is loaded, or when its title is null or empty, the resource string is shown.
     */
    private void refreshScreenTitle(int newState) {
        setScreenTitle(StringUtils.firstNonEmpty(mLocalBounty != null ? mLocalBounty.getTitle() : null,
                getString(newState)));
    }

    private void setupScreenContent(@Nullable Bounty argBounty) {
        // The dialog shown in onCreate is hidden on both paths, including the one that finishes
        // for a missing or invalid bounty.
        hideProgressDialog();

        if (argBounty == null || !argBounty.isValid()) {
            smartFinish();
            return;
        }

        mViewModel.setupWith(argBounty);
        // Must be set before updateScreenContent, which stamps this flag onto the bounty it
        // stores.
        mOutboundBounty = argBounty.isOutbound();

        // Runs while mTopFragment is still null, so it only stores the bounty and builds the
        // bottom content; the top fragment is created afterwards from the stored bounty.
        updateScreenContent(argBounty);

        // Repeated here because mLocalBounty now exists, and its title can replace the generic one
        // set in onCreate.
        refreshScreenTitle(R.string.title_activity_bounty_detail);

        mTopFragment = BountyDetailsFragment.newInstance(mLocalBounty, mDisplayContext);
        getSupportFragmentManager().beginTransaction().replace(mTopContainer.getId(), mTopFragment).commitAllowingStateLoss();

        int topPadding = getResources().getDimensionPixelSize(R.dimen.page_vertical_margins);
        mTopContainer.setPadding(0, topPadding, 0, 0);

        // LiveData hands an already held value to a new observer, so updateScreenContent may run
        // again right away; the null checks on the list and question fragments keep those from
        // being created twice.
        mViewModel.bountyLiveData.observe(this, this::updateScreenContent);
        mViewModel.contestState.observe(this, contestState -> mContestState = contestState);
    }

    /**
     * A null update is ignored, so the last shown bounty stays on screen.
     */
    private void updateScreenContent(@Nullable Bounty newLocalBounty) {
        if (newLocalBounty == null) {
            return;
        }
        mLocalBounty = newLocalBounty;
        mLocalBounty.setOutbound(mOutboundBounty);
        // update top fragment
        if (mTopFragment != null) {
            mTopFragment.update(mLocalBounty);
        }

        // update bottom fragment
        boolean isContestInfo;
        if (mOutboundBounty) {
            // The list and its observer are made once; later updates reach it through the observer.
            if (mCardsListFragment == null) {
                CardsListFragment cardsListFragment = CardsListFragment.newInstance(mLocalBounty, mDisplayContext);
                mCardsListFragment = cardsListFragment;
                getSupportFragmentManager().beginTransaction().replace(mBottomContainer.getId(), cardsListFragment).commitAllowingStateLoss();
                mViewModel.subBountiesLiveData.observe(this, cards -> cardsListFragment.updateContent(ObjectUtil.firstNonNull(cards, Collections.emptyList())));
            }
            // Makes onPrepareOptionsMenu run again with the new bounty, which may configure the
            // draft details action.
            invalidateOptionsMenu();
            isContestInfo = true;
        } else {
            Timber.d("!contest! getContestInfo=%s started?%s ended?%s",
                    mLocalBounty.getContestInfo(),
                    ContestUtils.hasContestStarted(mLocalBounty),
                    ContestUtils.hasContestEnded(mLocalBounty));
            // Checked before the started case, so once a contest counts as ended, the results take
            // the bottom container. The tagged question fragment is removed in the same
            // transaction that adds the result fragment.
            if (ContestUtils.hasContestEnded(mLocalBounty)) {
                Fragment questionFragment = getSupportFragmentManager().findFragmentByTag(ContestQuestionFragment.class.getSimpleName());
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (questionFragment != null) {
                    fragmentTransaction.remove(questionFragment);
                }
                final ContestResultFragment contestResultFragment = ContestResultFragment.newInstance(mLocalBounty);
                fragmentTransaction.replace(mBottomContainer.getId(), contestResultFragment).commitAllowingStateLoss();
                isContestInfo = true;
            } else if (ContestUtils.hasContestStarted(mLocalBounty)) {
                // One question fragment and one observer while the contest runs; a new one on each
                // bounty update would leave the replaced ones observing, with their countdowns.
                if (mQuestionFragment == null) {
                    ContestQuestionFragment contestFragment = ContestQuestionFragment.newInstance();
                    mQuestionFragment = contestFragment;
                    getSupportFragmentManager().beginTransaction().replace(mBottomContainer.getId(), contestFragment, ContestQuestionFragment.class.getSimpleName()).commitAllowingStateLoss();
                    mViewModel.currentQuestion.observe(this, contestFragment::updateContent);
                }
                isContestInfo = true;
            } else {
                isContestInfo = false;
            }
        }
        // True for outbound bounties and for running or ended contests; false only when an inbound
        // contest has not started.
        ViewUtils.setToolbarCollapsible(mCollapsingToolbarLayout, isContestInfo);
    }

    public Bounty getLocalBounty() {
        return mLocalBounty;
    }

    @Override
    public void onActionRequired(int actionId) {
        // The question card forwards these ids: 1 moves the view model to the next question, 2
        // submits a wrong answer to the current one, and any other id is ignored.
        switch (actionId) {
            case 1:
                mViewModel.goToNextQuestion();
                break;
            case 2:
                mViewModel.submitWrongAnswerToCurrentQuestion();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only a contest in progress asks for confirmation; every other state, including UNKNOWN,
        // goes back right away.
        if (mContestState != ContestViewModel.ContestState.IN_PROGRESS) {
            super.onBackPressed();
            return;
        }
        // Confirming does not go back directly: the view model's exit handling receives the normal
        // back action as its callback. Cancelling keeps the user in the contest.
        new MaterialDialog.Builder(this)
                .content(R.string.exit_trivia_warning)
                .negativeText(android.R.string.cancel)
                .positiveText(R.string.lbl_confirm)
                .onPositive((dialog, which) -> mViewModel.onExitUnfinishedContest(super::onBackPressed))
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so nothing below runs for a logged-out user.
        if (!Services.get().getUserService().isLoggedIn()) {
            smartFinish();
            return;
        }
        Bundle argsB = getIntent().getExtras();
        mDisplayContext = BundleUtil.getDisplayContextFromBundle(argsB);
        setContentView(R.layout.contest_activity_layout);
        initActionBar(true, true);
        refreshScreenTitle(R.string.title_activity_bounty_detail);

        mCollapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        mTopContainer = findViewById(R.id.contest_top_container);
        mBottomContainer = findViewById(R.id.contest_bottom_container);

        showProgressDialog();
        // The view model must exist before the fetch, because setupScreenContent uses it as soon
        // as the bounty arrives.
        mViewModel = new ViewModelProvider(this).get(ContestViewModel.class);
        SyncFetchUtil.fetchArgBounty(this, this, argsB, this::setupScreenContent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bounty_details_menu, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls, such as the one in onCreate, read
        // its extras; the restart helper is then called with a zero delay.
        setIntent(intent);
        Tools.restartActivityWithDelay(this, 0);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The details action is configured only for an outbound bounty in draft state, and finish
        // is passed to the helper as its callback.
        if (mLocalBounty != null && mLocalBounty.isOutbound() && mLocalBounty.getStateAsEnum().isDraft()) {
            MenuItem detailsItem = menu.findItem(R.id.details_menu_action);
            BountyUtils.handleDetailsActionMenu(this, mLocalBounty, detailsItem, this::finish);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}

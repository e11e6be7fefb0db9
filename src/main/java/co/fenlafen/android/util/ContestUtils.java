/*
 * Static helpers for contest cards: time checks against contest info, whether a question was
 * answered correctly, the row of per-question state dots, and the Next button and countdown of a
 * contest question. setupContestQuestion ties a CountDownTimer to the fragment view through
 * ViewUtils. Both the Next button and the timer's expiry go through goToNext, which cleans up that
 * tagged timer before handing the chosen BountyAction and card holder to the listener.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyAction;
import co.fenlafen.android.bounty.BountyHolder;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.bounty.OnBountyActionListener;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Survey;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.ProgressView;
import co.fenlafen.android.viewmodel.ContestViewModel;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ContestUtils {

    /**
     * Adds one 6 dp dot with 6 dp side margins. RIGHT is green, WRONG is red and CURRENT is white;
     * any other state, including null, uses the default indicator.
     */
    private static void addQuestionStateIndicator(LinearLayout containingView, ContestViewModel.QuestionState state) {
        Context context = containingView.getContext();
        int leftRightMargin = ViewUtils.dpToPx(context, 6);
        int size = ViewUtils.dpToPx(context, 6);
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.leftMargin = leftRightMargin;
        layoutParams.rightMargin = leftRightMargin;
        Drawable drawable = ContextCompat.getDrawable(context, state == ContestViewModel.QuestionState.RIGHT
                ? R.drawable.circle_green_indicator
                : state == ContestViewModel.QuestionState.WRONG
                ? R.drawable.circle_red_indicator
                : state == ContestViewModel.QuestionState.CURRENT
                ? R.drawable.circle_white_indicator
                : R.drawable.circle_default_indicator);
        view.setBackground(drawable);
        containingView.addView(view, layoutParams);
    }

    /**
     * Package-visible route into goToNext, which the timer's onFinish uses.
     */
    static void proceedToNext(View fragmentView, Bounty bounty, BountyAction action, BountyHolder cardHolder, OnBountyActionListener listener, String from) {
        goToNext(fragmentView, bounty, action, cardHolder, listener, from);
    }

    /**
     * Only MCQ questions whose parent contest is in progress can be acted upon.
     */
    public static boolean canActUponQuestion(Bounty cardBounty) {
        return cardBounty.isParentInProgress() && cardBounty.getTypeAsEnum() == Bounty.BountyType.MCQ;
    }

    /**
     * Counts the parent's sub-bounties and adds one when the parent can add a success message; a
     * null parent gives 0. For example, 4 sub-bounties with a success message allowed give 5.
     */
    public static int getNextQuestionIndex(Bounty parentBounty) {
        if (parentBounty == null) {
            return 0;
        }
        int subBounties = BountyUtils.getSubBounties(parentBounty);
        return parentBounty.canAddSuccessMessage() ? subBounties + 1 : subBounties;
    }

    /**
     * Returns the choice of the first CHOICE-type outbound response, in the order of the map's
     * values, and null when none exists.
     */
    private static String getSurveyChoice(Bounty bounty) {
        if (bounty == null || bounty.getOutboundResponses() == null) {
            return null;
        }
        for (BountyResponse response : bounty.getOutboundResponses().values()) {
            if (response.getTypeAsEnum() == BountyResponse.ResponseType.CHOICE) {
                return response.getChoice();
            }
        }
        return null;
    }

    /**
     * The Next click and the timer's onFinish both end here, so the timer tagged on fragmentView
     * is cleaned up before the listener acts, whichever path runs.
     */
    private static void goToNext(View fragmentView, Bounty bounty, BountyAction action, BountyHolder cardHolder, OnBountyActionListener listener, String from) {
        ViewUtils.cleanupTimer(fragmentView, "contestUtils.goToNext " + from);
        listener.onBountyActionSelected(action, bounty, cardHolder);
    }

    /**
     * The contest has ended only when the current time in epoch milliseconds is strictly past
     * endedAt. The result is false for a null bounty, a non-contest type, or missing contest info
     * or end time.
     */
    public static boolean hasContestEnded(Bounty bounty) {
        if (bounty == null) {
            return false;
        }
        return bounty.getTypeAsEnum().isContest()
                && bounty.getContestInfo() != null
                && bounty.getContestInfo().getEndedAt() != null
                && System.currentTimeMillis() > bounty.getContestInfo().getEndedAt();
    }

    /**
     * Same test as hasContestEnded, but against startedAt.
     */
    public static boolean hasContestStarted(Bounty bounty) {
        if (bounty == null) {
            return false;
        }
        return bounty.getTypeAsEnum().isContest()
                && bounty.getContestInfo() != null
                && bounty.getContestInfo().getStartedAt() != null
                && System.currentTimeMillis() > bounty.getContestInfo().getStartedAt();
    }

    /**
     * Any card whose bounty is of the THREAD type counts as the success question.
     */
    public static boolean hasSuccessQuestion(@Nullable List<Card> cards) {
        return AppUtil.contains(cards, c -> c.getBounty() != null
                && c.getBounty().getTypeAsEnum() == Bounty.BountyType.THREAD);
    }

    /**
     * Finds the code the user chose and looks it up among the survey result's answers, returning
     * that answer's correctness flag. It returns false when any part of the chain is missing, the
     * choice is empty, or no answer code matches.
     */
    public static boolean isAnsweredCorrectly(Card contestCard) {
        if (contestCard == null
                || contestCard.getBounty() == null
                || contestCard.getBounty().getSummary() == null
                || contestCard.getBounty().getSummary().getSurveyResult() == null
                || contestCard.getBounty().getSummary().getSurveyResult().getAnswers() == null) {
            return false;
        }
        String choice = getSurveyChoice(contestCard.getBounty());
        if (StringUtils.isEmpty(choice)) {
            return false;
        }
        for (Survey.SurveyAnswer answer : contestCard.getBounty().getSummary().getSurveyResult().getAnswers().values()) {
            if (choice.equals(answer.getCode())) {
                return answer.isCorrectAnswer();
            }
        }
        return false;
    }

    public static boolean isContestSubBounty(Bounty bounty) {
        return bounty != null && bounty.getParentBounty() != null && Bounty.BountyType.asEnum(bounty.getParentBounty().getType()).isContest();
    }

    /**
     * If the current user has already responded, Next is enabled, the timer is hidden and any
     * tagged timer is cleaned up. Otherwise Next stays disabled while the question's time limit
     * counts down in 100 ms ticks. When the countdown expires, Next is enabled and
     * SUBMIT_WRONG_ANSWER is sent automatically.
     */
    public static void setupContestQuestion(View fragmentView, ViewGroup containerView, Bounty bounty, BountyHolder cardHolder, OnBountyActionListener listener) {
        Context context = containerView.getContext();
        TextView nextBtn = containerView.findViewById(R.id.right_action);
        BountyResponse response = bounty.getMyResponse(Services.get().getUserService().getMyUser());
        nextBtn.setEnabled(response != null);
        nextBtn.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        nextBtn.setBackgroundResource(R.drawable.bg_btn_bounty_action_primary);
        nextBtn.setText(R.string.next);
        nextBtn.setAllCaps(true);
        nextBtn.setOnClickListener(v -> goToNext(fragmentView, bounty, BountyAction.NEXT, cardHolder, listener, "nextBtn click"));
        ViewUtils.hide(containerView.findViewById(R.id.left_action));
        ProgressView timer = containerView.findViewById(R.id.left_timer);
        if (response != null) {
            ViewUtils.hide(timer);
            ViewUtils.cleanupTimer(fragmentView, "contestUtils.setupContestQuestion myResponse != null");
        } else {
            ViewUtils.show(timer);
            timer.setBackgroundResource(R.drawable.bg_transparent_w_rounded_dark_grey_stroke);
            timer.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            // The time limit is in seconds and is converted to milliseconds; a null limit becomes
            // 0.
            long totalMillis = bounty.getTimeLimit() == null ? 0 : bounty.getTimeLimit() * 1000L;
            // This is the percentage of the bar that one second represents. A 20-second limit
            // gives 100000 / 20000 = 5.
            final float oneTickProgress = (100 * 1000f) / totalMillis;
            timer.setText(RewardUtils.formatRemainingTime(totalMillis));
            timer.enableTimerStyle();
            Drawable background = ContextCompat.getDrawable(context, R.drawable.bg_dark_grey_rounded);
            timer.updateContent(0, background);
            // The timer is started and tagged on the fragment view through ViewUtils, so the
            // cleanupTimer calls here and in goToNext can reach it.
            ViewUtils.startAndTagTimer(fragmentView, new CountDownTimer(totalMillis, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The bar runs one second ahead of elapsed time, capped at 100. With a 20 s
                    // limit and 15000 ms left: 5 + 100 * 5000 / 20000 = 30 percent.
                    float percent = Math.min(100f, oneTickProgress + (100 * (totalMillis - millisUntilFinished) / (float) totalMillis));
                    Drawable background = ContextCompat.getDrawable(context, R.drawable.bg_dark_grey_rounded);
                    timer.updateContent(percent, background);
                    timer.setText(RewardUtils.formatRemainingTime(millisUntilFinished));
                    timer.invalidate();
                }

                @Override
                public void onFinish() {
                    timer.updateContent(100, ContextCompat.getDrawable(context, R.drawable.bg_dark_grey_rounded));
                    timer.setText(context.getString(R.string.time_is_out));
                    timer.invalidate();
                    // Enables Next first, then submits a wrong answer on the user's behalf because
                    // the time ran out.
                    nextBtn.setEnabled(true);
                    proceedToNext(fragmentView, bounty, BountyAction.SUBMIT_WRONG_ANSWER, cardHolder, listener, "onFinish");
                }
            }, "contestUtils");
        }
    }

    /**
     * Rebuilds the dots from scratch on every call. The row is hidden when the question's index is
     * not within the states, for example index 3 with 3 states; otherwise it shows one dot per
     * state.
     */
    public static void updateContestState(@NonNull LinearLayout containingView, ContestViewModel.Question question) {
        containingView.removeAllViews();
        if (question.bounty.getIndex() >= question.states.size()) {
            containingView.setVisibility(View.GONE);
            return;
        }
        containingView.setVisibility(View.VISIBLE);
        for (ContestViewModel.QuestionState state : question.getStates()) {
            addQuestionStateIndicator(containingView, state);
        }
    }
}

/*
 * Drives a quiz-style contest from two Firebase-backed live values: the parent bounty and its list
 * of sub-bounty cards. Updates to either pass through pre-update hooks. Once the card count
 * matches the bounty's stats, those hooks stamp each card's bounty with outbound, parent-type,
 * index and in-progress values, sort the cards, and pick the first unanswered multiple-choice
 * question as the current one. The contest state only moves forward through the ContestState
 * order, and it is never changed for outbound bounties. setupWith must run first to attach both
 * references and seed mCurrentBounty. When no unanswered question is left, the contest is closed
 * through the bounty service.
 */
package co.fenlafen.android.viewmodel;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Survey;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.BountyService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.FirebaseLiveData;
import co.fenlafen.android.ui.FirebaseLiveListData;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.ContestUtils;
import co.fenlafen.android.util.OnDoneListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ContestViewModel extends ViewModel {

    /**
     * Runs before a new card list is published. The cards are annotated only when the list matches
     * mCurrentBounty's expected count, and it passes true so updateContentState may repost the
     * bounty.
     */
    public final FirebaseLiveListData<Card> subBountiesLiveData =
            new FirebaseLiveListData<Card>(Card.class, true) {
                @Override
                public void onPreValueUpdate(@Nullable List<Card> cards) {
                    if (cards != null &&
                            !isContentInvalid(mCurrentBounty, cards)) {
                        updateContentState(mCurrentBounty, cards, true);
                    }
                }
            };
    /**
     * Posted only by updateCurrentQuestion, and mirrors _currentQuestion.
     */
    public final MutableLiveData<Question> currentQuestion = new MutableLiveData<>();
    /**
     * Mirrors _state and is posted only on forward transitions, so observers never see the state
     * go back.
     */
    public final MutableLiveData<ContestState> contestState = new MutableLiveData<>();
    public final FirebaseLiveData<Bounty> bountyLiveData = new FirebaseLiveData<>(Bounty.class,
            true);
    /**
     * Runs before a new bounty is published. A bounty deep-equal to the current one is ignored, so
     * an echo of an unchanged bounty does no work.
     */
    private final FirebaseLiveData.PreUpdateListener<Bounty> mPreUpdateListener = (updated) -> {
        if (Objects.deepEquals(updated, this.mCurrentBounty)) {
            return;
        }

        refreshContestState(updated);

        final List<Card> cards = subBountiesLiveData.getValue();
        if (cards != null && !isContentInvalid(updated, cards)) {
            updateContentState(updated, cards, false);
            // Republishes the same list instance, which updateContentState mutated and re-sorted
            // in place, so its observers see the new indexes and flags.
            subBountiesLiveData.setValue(cards);
        } else {
            // Kept even before the cards match, so the list that completes the new count is
            // checked against this bounty.
            mCurrentBounty = updated;
        }
    };
    /**
     * Orders cards by bounty index ascending, and cards without a bounty go after all others. For
     * example, indexes 0, 1, 3 and a bounty-less card sort as 0, 1, 3, then the bounty-less card.
     */
    private final Comparator<? super Card> mSubBountiesComparator = (lhs, rhs) -> {
        if (lhs.getBounty() == null) {
            return rhs.getBounty() == null ? 0 : 1;
        } else if (rhs.getBounty() == null) {
            return -1;
        }
        return Integer.compare(lhs.getBounty().getIndex(), rhs.getBounty().getIndex());
    };
    /**
     * The last bounty seen, which isContentInvalid uses to check the card count and finishContest
     * closes.
     */
    private Bounty mCurrentBounty;
    /**
     * Copied from the bounty in setupWith. While true, the state never changes and no question is
     * chosen automatically.
     */
    private boolean mOutbound;
    private Question _currentQuestion;
    private ContestState _state = ContestState.UNKNOWN;
    /**
     * Only the most recently submitted question id is remembered, which stops submitWrongAnswer
     * from sending twice in a row for the same question.
     */
    private String mLastAnsweredQuestionId;

    @NonNull
    private String debugCards(@Nullable List<Card> cards) {
        if (cards == null) {
            return "null";
        }
        final StringBuilder sb = new StringBuilder();
        for (Card card : cards) {
            sb.append(card.getBounty() == null ? "null" : card.getBounty().getDescriptionText()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Asks the service to switch the contest off for mCurrentBounty, then marks the state
     * FINISHED. If the service throws a validation error, the state is left as it was and the
     * error goes to AppUtil.handle.
     */
    private void finishContest() {
        Timber.d("!contest! finishContest");
        try {
            final BountyService bountyService = Services.get().getBountyService();
            bountyService.changeContestState(mCurrentBounty, false);
            updateContestState(ContestState.FINISHED);
        } catch (BaseService.ValidationException e) {
            AppUtil.handle(e);
        }
    }

    /**
     * Returns true when the bounty is null, the list is empty, the stats are missing or report
     * zero sub-bounties, or the list size differs from the stats. For example, with stats of 5 and
     * a list of 4, the list is rejected and the next one is awaited.
     */
    private boolean isContentInvalid(@Nullable Bounty bounty, @NonNull List<Card> cards) {
        if (bounty == null || cards.isEmpty()) {
            Timber.d("!contest! areSubbountiesInvalid?false (%s)", bounty == null ?
                    "null bounty" : "no subbounties");
            return true;
        }

        final int expectedCount = bounty.getStats() == null ? 0 : bounty.getStats()
                .getSubBounties();
        final int actualCount = cards.size();
        final boolean isInvalid = expectedCount <= 0 || actualCount != expectedCount;
        Timber.d("!contest! areSubbountiesInvalid?%s, expectedCount=%s actualCount=%s", isInvalid,
                expectedCount, actualCount);
        return isInvalid;
    }

    /**
     * Ended is tested before started, so a bounty for which both hold becomes FINISHED. A later
     * bounty that reports an earlier phase cannot move the state back, because updateContestState
     * refuses that.
     */
    private void refreshContestState(Bounty bounty) {
        final ContestState newState;
        if (ContestUtils.hasContestEnded(bounty)) {
            newState = ContestState.FINISHED;
        } else if (ContestUtils.hasContestStarted(bounty)) {
            newState = ContestState.IN_PROGRESS;
        } else {
            newState = ContestState.NOT_STARTED;
        }
        updateContestState(newState);
    }

    /**
     * Only an MCQ sub-bounty that differs from the last submitted one is answered. Its id is
     * recorded before the survey is checked, so an invalid survey is not retried on the next call
     * either.
     */
    private void submitWrongAnswer(Bounty subBounty) {
        if (subBounty == null ||
                subBounty.getTypeAsEnum() != Bounty.BountyType.MCQ ||
                StringUtils.equals(subBounty.getId(), mLastAnsweredQuestionId)) {
            Timber.d("!contest! submitWrongAnswer earlyExit %s -> last answered Q id=%s",
                    subBounty == null ? "null bounty" : subBounty.getDescriptionText(),
                    mLastAnsweredQuestionId);
            return;
        }
        mLastAnsweredQuestionId = subBounty.getId();
        Timber.d("!contest! submitWrongAnswer to=%s (%s)", subBounty.getDescriptionText(),
                mLastAnsweredQuestionId);

        final Survey survey = subBounty.getAsSurvey();
        if (survey == null || !survey.isValid()) {
            return;
        }
        // Picks the first option for which isCorrectChoice(DEFAULT_CORRECT_ANSWER_WEIGHT) is false.
        // If every option passes, nothing is sent.
        for (Survey.Option option : survey.getOptions()) {
            if (option.isCorrectChoice(Survey.DEFAULT_CORRECT_ANSWER_WEIGHT)) {
                continue;
            }
            try {
                Services.get().getResponseService().sendSurveyResponse(subBounty, option);
            } catch (BaseService.ValidationException e) {
                AppUtil.handle(e);
            }
            break; // even if invalid
        }
    }

    /**
     * Mutates the bounty and each card's bounty in place. mCurrentBounty is replaced only after it
     * has been compared with the incoming bounty, which may be mCurrentBounty itself, so a change
     * of the success-message flag is noted before it is set.
     */
    private void updateContentState(@NonNull Bounty bounty, @NonNull List<Card> cards,
            boolean subbountiesChanged) {
        bounty.setOutbound(mOutbound);
        // A success message may be added only when no card is already a success question.
        final boolean canAddSuccessMessage = !ContestUtils.hasSuccessQuestion(cards);
        final boolean successFlagChanged = bounty.canAddSuccessMessage() != canAddSuccessMessage;
        bounty.setCanAddSuccessMessage(canAddSuccessMessage);
        Timber.d("!contest! updateContentState %s _state=%s %s\n%s", subbountiesChanged ?
                        "subbountiesChange" : "bountyChange", _state,
                mOutbound ? "" : "currentQuestion " + (_currentQuestion == null ? "null" :
                        _currentQuestion.getBounty().getDescriptionText()),
                debugCards(cards));
        // MCQ cards get indexes 0, 1, 2 and so on in their incoming order. THREAD cards get
        // cards.size() minus 1, and other types keep their index. For example, three MCQ cards and
        // one thread card get 0, 1, 2 and 3.
        int indexCount = 0;
        for (Card subBountyCard : cards) {
            if (subBountyCard.getBounty() == null) {
                continue;
            }
            subBountyCard.getBounty().setOutbound(mOutbound);
            if (subBountyCard.getBounty().getParentBounty() == null) {
                // Created when missing so the parent's type can be copied onto it.
                subBountyCard.getBounty().setParentBounty(new Bounty.ParentBounty());
            }
            subBountyCard.getBounty().getParentBounty().setType(bounty.getType());

            final Bounty.BountyType type = subBountyCard.getBounty().getTypeAsEnum();
            if (type == Bounty.BountyType.MCQ) {
                subBountyCard.getBounty().setIndex(indexCount);
                indexCount++;
            } else if (type == Bounty.BountyType.THREAD) {
                subBountyCard.getBounty().setIndex(cards.size() - 1);
            }
            subBountyCard.getBounty().setParentInProgress(_state == ContestState.IN_PROGRESS);
        }
        // Sorting after the indexes are assigned moves thread cards and cards without a bounty to
        // the end, so goToNextQuestion walks the questions in index order.
        Collections.sort(cards, mSubBountiesComparator);

        // Only card-list updates repost the bounty. The bounty path passes false because that call
        // already runs inside bountyLiveData's own update.
        if (subbountiesChanged && (successFlagChanged || !Objects.deepEquals(mCurrentBounty, bounty))) {
            bountyLiveData.postValue(bounty);
        }
        mCurrentBounty = bounty;

        // The first question is chosen automatically once the content is valid and the contest is
        // in progress. Later questions are reached only through goToNextQuestion.
        if (_currentQuestion == null && !mOutbound && _state == ContestState.IN_PROGRESS) {
            goToNextQuestion(cards);
        }
    }

    /**
     * Accepts only a state later in declaration order. For example, going from IN_PROGRESS to
     * NOT_STARTED, or repeating the same state, is refused. It uses postValue, so it can be called
     * off the main thread.
     */
    private void updateContestState(ContestState newState) {
        Timber.d("!contest! updateContestState newState=%s outbound=%s", newState, mOutbound);
        if (mOutbound) {
            return;
        }
        if (newState == null) {
            return;
        }
        if (_state != null && newState.ordinal() <= _state.ordinal()) {
            Timber.w("!contest! updateContestState can't go from %s to %s", _state, newState);
            return;
        }
        _state = newState;
        contestState.postValue(newState);
    }

    /**
     * A question deep-equal to the current one, with the same bounty and the same states list, is
     * ignored so observers do not redraw for nothing.
     */
    private void updateCurrentQuestion(@NonNull Question question) {
        if (Objects.deepEquals(_currentQuestion, question)) {
            Timber.d("!contest! updateCurrentQuestion ignored deepEquals");
            return;
        }
        Timber.d("!contest! updateCurrentQuestion question=%s",
                question.getBounty().getDescriptionText());
        _currentQuestion = question;
        currentQuestion.postValue(question);
    }

    /**
     * Uses the card list most recently published by the sub-bounty live data.
     */
    public void goToNextQuestion() {
        goToNextQuestion(subBountiesLiveData.getValue());
    }

    /**
     * Walks the MCQ cards in list order. The first one without the user's response becomes
     * CURRENT. Answered cards become RIGHT or WRONG, and unanswered cards after the current one
     * become UNKNOWN. For example, responses right, none, wrong, none give RIGHT, CURRENT, WRONG,
     * UNKNOWN, with the second card as the question. When no card is unanswered, the contest is
     * finished.
     */
    public void goToNextQuestion(@Nullable List<Card> cards) {
        Timber.d("!contest! goToNextQuestion cards=%s", debugCards(cards));
        if (cards == null || isContentInvalid(mCurrentBounty, cards)) {
            return;
        }

        final User user = Services.get().getUserService().getMyUser();
        Bounty nextQuestion = null;
        final List<QuestionState> states = new ArrayList<>();
        for (Card subBountyCard : cards) {
            if (subBountyCard.getBounty() == null) {
                continue;
            }
            final BountyResponse response = subBountyCard.getBounty().getMyResponse(user);
            if (subBountyCard.getBounty().getTypeAsEnum() != Bounty.BountyType.MCQ) {
                continue;
            }
            final QuestionState state;
            if (nextQuestion == null && response == null) {
                nextQuestion = subBountyCard.getBounty();
                state = QuestionState.CURRENT;
            } else {
                state = response != null ?
                        ContestUtils.isAnsweredCorrectly(subBountyCard) ?
                                QuestionState.RIGHT :
                                QuestionState.WRONG :
                        QuestionState.UNKNOWN;
            }
            states.add(state);
        }
        if (nextQuestion != null) {
            Timber.d("!contest! goToNextQuestion states=%s", states);
            updateCurrentQuestion(new Question(nextQuestion, states));
        } else {
            finishContest();
        }
    }

    /**
     * Detaches both Firebase listeners when the ViewModel is discarded.
     */
    @Override
    @CallSuper
    protected void onCleared() {
        subBountiesLiveData.stopListening();
        bountyLiveData.stopListening();
    }

    /**
     * Sends a wrong answer for every card the user has not answered (submitWrongAnswer skips
     * non-MCQ cards), then finishes the contest. onDone is called in both branches, after the
     * local calls return.
     */
    public void onExitUnfinishedContest(OnDoneListener onDone) {
        Timber.d("!contest! onExitUnfinishedContest");
        final List<Card> cards = subBountiesLiveData.getValue();
        if (cards != null && !cards.isEmpty()) {
            final User user = Services.get().getUserService().getMyUser();

            for (Card subBountyCard : cards) {
                if (subBountyCard.getBounty() == null) {
                    continue;
                }
                final BountyResponse response = subBountyCard.getBounty().getMyResponse(user);
                if (response == null) {
                    submitWrongAnswer(subBountyCard.getBounty());
                }
            }
            finishContest();
            onDone.onDone();
        } else {
            onDone.onDone();
        }
    }

    /**
     * If getting the bounty reference throws a validation error, nothing else is set up.
     * mCurrentBounty and mOutbound are set before the card reference is attached and the state is
     * refreshed, so the card hook has a bounty to check against and the outbound rule already
     * applies.
     */
    public void setupWith(@NonNull Bounty bounty) {
        try {
            final BountyService bountyService = Services.get().getBountyService();
            bountyLiveData.setRef(bountyService.getBountyRef(bounty));
            bountyLiveData.setPreUpdateListener(mPreUpdateListener);
        } catch (BaseService.ValidationException ignored) {
            Timber.w("!contest! setupWith ignored, already up to date [%s]", bounty.getId());
            return;
        }
        mCurrentBounty = bounty;
        mOutbound = bounty.isOutbound();
        subBountiesLiveData.setRef(Services.get().getBountyService().getBountySubbounties(bounty));
        refreshContestState(bounty);
    }

    /**
     * Works only while the contest is in progress and a question is showing.
     */
    public void submitWrongAnswerToCurrentQuestion() {
        if (_state != ContestState.IN_PROGRESS || _currentQuestion == null) {
            Timber.d("!contest! submitWrongAnswerToCurrentQuestion " + "stopped, _state=%s " +
                            "_currentQuestion=%s", _state,
                    _currentQuestion == null ? "null" : _currentQuestion.getBounty()
                            .getDescriptionText());
            return;
        }
        submitWrongAnswer(_currentQuestion.getBounty());
    }

    /**
     * The declaration order is significant, because updateContestState compares ordinals to allow
     * only forward moves.
     */
    public enum ContestState {
        UNKNOWN, NOT_STARTED, IN_PROGRESS, FINISHED
    }

    /**
     * One marker per MCQ card, held in Question.states.
     */
    public enum QuestionState {
        UNKNOWN, CURRENT, WRONG, RIGHT
    }

    /**
     * Lombok generates a constructor for the final fields and the equals used by
     * updateCurrentQuestion. The states list runs parallel to the MCQ cards in sorted order.
     */
    @Data
    public static class Question {

        public final Bounty bounty;
        public final List<QuestionState> states;
    }
}

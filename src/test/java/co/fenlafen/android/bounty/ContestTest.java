/*
 * Drives a two-question contest through its details screen and through ContestViewModel directly,
 * under Robolectric. The tests cover answering, the per-question countdown, the leave
 * confirmation, the result summary, live reaction to database edits, and a contest whose start
 * lies in the future. Data comes from the AppTestRule field, and written answers are read back
 * from responses/ paths. The tests call idle or idleUntil after actions that touch the database or
 * the UI, because those results land later on the main looper. The view helpers look under the
 * contest card layout, so they are only usable after open has seen the first question.
 */
package co.fenlafen.android.bounty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.fenlafen.android.AppTestRule;
import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.databinding.ContestResultFragmentBinding;
import co.fenlafen.android.databinding.ResultEntryStateViewBinding;
import co.fenlafen.android.databinding.TwoLineButtonsContainerBinding;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.ui.FirebaseLiveData;
import co.fenlafen.android.ui.FirebaseLiveListData;
import co.fenlafen.android.viewmodel.ContestViewModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContestTest {
    /**
     * The tests read contest1, its questions and their responses through this rule's static
     * helpers, so that seeded data is expected at the start of each test.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * Builds the details screen from the contest as stored, with an empty DisplayContext, and
     * returns only once the card shows the first question; without that wait, options and next
     * could find a card that has no question in it yet.
     */
    private static ContestDetailsActivity open() {
        Bounty contest = AppTestRule.read("bounties/contest1").getValue(Bounty.class);
        Intent intent = BountyUtils.intent(org.robolectric.RuntimeEnvironment.getApplication(), ContestDetailsActivity.class,
                contest, DisplayContext.builder().build());
        ContestDetailsActivity activity = Robolectric.buildActivity(ContestDetailsActivity.class, intent).setup().get();
        // While the card layout is absent, question yields an empty string, so this condition is
        // simply false instead of throwing.
        AppTestRule.idleUntil(() -> question(activity).contains("capital of France"));
        return activity;
    }

    /**
     * Joins all texts under the contest card into one string so callers can test for a phrase; an
     * empty string stands for a card not yet inflated.
     */
    private static String question(ContestDetailsActivity activity) {
        View card = activity.findViewById(R.id.contest_bounty_card_layout);
        return card == null ? "" : AppTestRule.texts(card);
    }

    /**
     * There is no null check on the card layout, so this throws if it is called before open has
     * finished waiting.
     */
    private static ViewGroup options(ContestDetailsActivity activity) {
        return activity.findViewById(R.id.contest_bounty_card_layout).findViewById(R.id.card_options);
    }

    private static View next(ContestDetailsActivity activity) {
        return activity.findViewById(R.id.contest_bounty_card_layout).findViewById(R.id.right_action);
    }

    /**
     * One child per question in the progress row, which is why the two-question contest expects 2
     * here.
     */
    private static int dots(ContestDetailsActivity activity) {
        return ((LinearLayout) activity.findViewById(R.id.contest_cards_states_container)).getChildCount();
    }

    /**
     * Walks the whole contest: answers the first question, lets the second run out of time, then
     * checks the result summary and its bindings.
     */
    @Test
    public void questionsComeOneAfterTheOtherAndTheResultTellsRightFromWrong() {
        ContestDetailsActivity activity = open();
        assertEquals(2, dots(activity));
        // Next stays disabled until an option is picked.
        assertFalse(next(activity).isEnabled());

        TwoLineButtonsContainerBinding buttons = TwoLineButtonsContainerBinding.bind(
                activity.findViewById(R.id.contest_bounty_card_layout).findViewById(R.id.card_contest_buttons));
        // Before any answer, the left slot of the card's buttons shows the timer and hides the
        // action.
        assertEquals(View.VISIBLE, buttons.leftTimer.getVisibility());
        assertEquals(View.GONE, buttons.leftAction.getVisibility());
        // Index 1 is the second option, which the seeded q1 labels B: Paris.
        options(activity).getChildAt(1).performClick(); // B: Paris
        AppTestRule.idle();
        assertTrue(next(activity).isEnabled());
        next(activity).performClick();
        // Waiting for the second question's wording confirms that next really advanced to q2.
        AppTestRule.idleUntil(() -> question(activity).contains("football"));

        // no answer: the countdown runs out and the question counts as wrong
        org.robolectric.shadows.ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
        // After 31 seconds of main-looper time, the card carries the time-out text; the card text
        // is passed as the failure message to show what it held instead.
        assertTrue(question(activity), question(activity).contains(activity.getString(R.string.time_is_out)));
        // The timeout alone writes exactly one response for q2, with no option chosen.
        assertEquals(1, AppTestRule.read("responses/q2").getChildrenCount());
        next(activity).performClick();
        // Both the result text view and a non-empty options list must exist before they are read.
        AppTestRule.idleUntil(() -> activity.findViewById(R.id.result_text) != null
                && AppTestRule.texts(activity.findViewById(R.id.result_options)).length() > 0);
        // With one of two answers wrong, the unsuccessful message is shown, formatted with the
        // user's name.
        assertEquals(activity.getString(R.string.msg_contest_result_unsuccessful_frm, "Ana Pop"),
                AppTestRule.texts(activity.findViewById(R.id.result_text)).trim());
        // One entry per question in contest order: q1 answered right, q2 counted wrong after its
        // timeout.
        assertEquals("Q1\nCorrect\nQ2\nIncorrect\n", AppTestRule.texts(activity.findViewById(R.id.result_options)));
        // the layouts carry what their bindings name
        ViewGroup result = (ViewGroup) activity.findViewById(R.id.result_text).getParent();
        // Binding the result container must resolve to the same options view that findViewById
        // returns.
        assertEquals(activity.findViewById(R.id.result_options), ContestResultFragmentBinding.bind(result).resultOptions);
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.result_options)).getChildAt(0);
        // The first cell of the first result row is the question label Q1.
        assertEquals("Q1", ResultEntryStateViewBinding.bind(row.getChildAt(0)).resultEntryStateQTv.getText().toString());
    }

    /**
     * Back on a running contest asks for confirmation; declining keeps the screen, and confirming
     * ends the contest.
     */
    @Test
    public void leavingAnUnfinishedContestAsksAndThenCountsTheRestWrong() {
        ContestDetailsActivity activity = open();
        // The first back press is declined, and the activity must stay open.
        activity.onBackPressed();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_trivia_warning), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        AppTestRule.idle();
        assertFalse(activity.isFinishing());

        // Second back press, this time confirmed with the positive button.
        activity.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppTestRule.idle();
        assertTrue(activity.isFinishing());
        // Leaving writes an answer for q1, which had none: choice A, while the first test picks B
        // (Paris) for q1.
        assertEquals("A", AppTestRule.read("responses/q1").getChildren().iterator().next().child("choice").getValue());
        // q2 likewise gets a response, with choice B.
        assertEquals("B", AppTestRule.read("responses/q2").getChildren().iterator().next().child("choice").getValue());
        // The contest is stamped as ended under contestInfo/endedAt.
        assertTrue(AppTestRule.read("bounties/contest1/contestInfo/endedAt").exists());
    }

    /**
     * Uses the view model without any screen, so only its LiveData fields and the database show
     * the outcome.
     */
    @Test
    public void theViewModelSendsOneWrongAnswerAQuestionAndMovesToTheFirstUnanswered() {
        ContestViewModel model = new ContestViewModel();
        model.setupWith(AppTestRule.read("bounties/contest1").getValue(Bounty.class));
        // currentQuestion is set asynchronously after setupWith, so the test waits until it is
        // non-null.
        AppTestRule.idleUntil(() -> model.currentQuestion.getValue() != null);
        assertEquals(ContestViewModel.ContestState.IN_PROGRESS, model.contestState.getValue());
        assertEquals("q1", model.currentQuestion.getValue().bounty.getId());
        // The states list has one entry per question, in order: the current one first, and the
        // not-yet-reached one as UNKNOWN.
        assertEquals(Arrays.asList(ContestViewModel.QuestionState.CURRENT, ContestViewModel.QuestionState.UNKNOWN),
                model.currentQuestion.getValue().states);

        // A second wrong answer for the same question must not produce a second response record.
        model.submitWrongAnswerToCurrentQuestion();
        model.submitWrongAnswerToCurrentQuestion();
        AppTestRule.idle();
        assertEquals(1, AppTestRule.read("responses/q1").getChildrenCount());
        // goToNextQuestion moves on to the first unanswered question, q2, and q1 is now shown as
        // WRONG.
        model.goToNextQuestion();
        AppTestRule.idle();
        assertEquals("q2", model.currentQuestion.getValue().bounty.getId());
        assertEquals(Arrays.asList(ContestViewModel.QuestionState.WRONG, ContestViewModel.QuestionState.CURRENT),
                model.currentQuestion.getValue().states);
    }

    /**
     * Edits the contest's questions in the database while the model runs and checks what it posts
     * and which question follows.
     */
    @Test
    public void theViewModelFollowsTheContestWhileItsQuestionsChange() {
        ContestViewModel model = new ContestViewModel();
        model.setupWith(AppTestRule.read("bounties/contest1").getValue(Bounty.class));
        AppTestRule.idleUntil(() -> model.currentQuestion.getValue() != null);
        List<Bounty> posted = new ArrayList<>();
        // The observer records every Bounty the model posts; the list is cleared after the initial
        // emissions so that only reactions to the edits below remain.
        model.bountyLiveData.observeForever(posted::add);
        AppTestRule.idle();
        posted.clear();

        // a success message (a THREAD) takes the second question's place: the contest is posted
        // again, now without room for another one
        FirebaseDatabase.getInstance().getReference("subbounties/contest1/q2/bounty/type").setValue("THREAD");
        AppTestRule.idle();
        assertFalse(posted.isEmpty());
        assertFalse(posted.get(posted.size() - 1).canAddSuccessMessage());

        // the count grows before the new cards (one of them without a bounty) arrive
        FirebaseDatabase.getInstance().getReference("bounties/contest1/stats/subBounties").setValue(4);
        // The count of sub-bounties is raised to 4 before the new cards are written.
        AppTestRule.idle();
        // Adds q3 as an MCQ at order 2, and a card named blank at order 3 that has no bounty at
        // all.
        FirebaseDatabase.getInstance().getReference("subbounties/contest1").updateChildren(Map.of(
                "q3", Map.of("id", "q3", "cardType", "SUBBOUNTY", "order", 2, "bounty", Map.of("id", "q3", "type", "MCQ",
                        "title", "Question 3", "description", "MCQ: Which colour is the home kit?\n\n--\nA: Red (=100)\nB: Blue (=0)",
                        "parentBounty", Map.of("id", "contest1", "type", "CONTEST"))),
                "blank", Map.of("id", "blank", "cardType", "SUBBOUNTY", "order", 3)));
        AppTestRule.idle();
        // This answers the current question q1.
        model.submitWrongAnswerToCurrentQuestion();
        AppTestRule.idle();
        model.goToNextQuestion();
        AppTestRule.idle();
        // q3 follows, and the states list still has two entries, so neither the THREAD card nor
        // the bounty-less card counts as a question.
        assertEquals("q3", model.currentQuestion.getValue().bounty.getId());
        assertEquals(Arrays.asList(ContestViewModel.QuestionState.WRONG, ContestViewModel.QuestionState.CURRENT),
                model.currentQuestion.getValue().states);
    }

    /**
     * Re-points each LiveData at a second reference, then edits data under the first one to check
     * that only the latest reference is followed.
     */
    @Test
    public void liveDataFollowsOnlyItsLatestQuery() {
        FirebaseLiveData<Bounty> bounty = new FirebaseLiveData<>(Bounty.class, true);
        // The list data is created through an anonymous subclass whose onPreValueUpdate does
        // nothing.
        FirebaseLiveListData<Card> cards = new FirebaseLiveListData<Card>(Card.class, true) {
            @Override
            public void onPreValueUpdate(List<Card> objList) {
            }
        };
        bounty.setRef(FirebaseDatabase.getInstance().getReference("bounties/p1"));
        bounty.setRef(FirebaseDatabase.getInstance().getReference("bounties/contest1"));
        cards.setRef(FirebaseDatabase.getInstance().getReference("subbounties/contest1"));
        cards.setRef(FirebaseDatabase.getInstance().getReference("subbounties/p1"));
        AppTestRule.idle();
        // These two writes land under the abandoned references: the bounty p1 and the contest1
        // card list.
        FirebaseDatabase.getInstance().getReference("bounties/p1/title").setValue("Changed");
        FirebaseDatabase.getInstance().getReference("subbounties/contest1/q1/order").setValue(5);
        AppTestRule.idle();
        // The bounty still reports contest1, so the edit to p1 did not replace it.
        assertEquals("contest1", bounty.getValue().getId());
        // The list follows subbounties/p1, which is empty, and the reorder under contest1 did not
        // reach it.
        assertEquals(0, cards.getValue().size());
    }

    @Test
    public void aContestNotYetStartedShowsNoQuestionAndTakesNoAnswer() {
        // Start time set one hour ahead (3,600,000 ms).
        FirebaseDatabase.getInstance().getReference("bounties/contest1/contestInfo/startedAt")
                .setValue(System.currentTimeMillis() + 3_600_000L);
        ContestViewModel model = new ContestViewModel();
        model.setupWith(AppTestRule.read("bounties/contest1").getValue(Bounty.class));
        AppTestRule.idle();
        assertEquals(ContestViewModel.ContestState.NOT_STARTED, model.contestState.getValue());
        // With no current question, this submit has nothing to answer, and no response appears
        // under q1.
        model.submitWrongAnswerToCurrentQuestion();
        AppTestRule.idle();
        assertEquals(null, model.currentQuestion.getValue());
        assertFalse(AppTestRule.read("responses/q1").exists());
    }
}

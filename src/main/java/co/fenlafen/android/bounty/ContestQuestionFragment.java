/*
 * Shows the current question of a running contest as a bounty card. The host activity pushes each
 * question from the view model into updateContent; a question delivered before the view exists is
 * only stored, and onViewCreated replays it. The card layout is initialized once, with a callback
 * that forwards card action ids to the host's ActionRequiredListener, and later questions only
 * update it.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.ActionRequiredListener;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ContestUtils;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.ContestViewModel;

public class ContestQuestionFragment extends Fragment {
    private BountyCardLayout mBountyCardLayout;
    private ProgressBar mProgressBar;
    private LinearLayout mContestStatesContainer;
    /**
     * Set only when the host context implements ActionRequiredListener; otherwise it stays null.
     */
    private ActionRequiredListener actionRequiredListener;
    private ContestViewModel.Question mQuestion;
    private DisplayContext displayContext;


    public static ContestQuestionFragment newInstance() {
        return new ContestQuestionFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ActionRequiredListener) {
            actionRequiredListener = (ActionRequiredListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ViewGroup contestView = (ViewGroup) inflater.inflate(R.layout.fragment_contest_question_layout,
                container,
                false);
        mBountyCardLayout = contestView.findViewById(R.id.contest_bounty_card_layout);
        mProgressBar = contestView.findViewById(R.id.contest_progress);
        mContestStatesContainer = contestView.findViewById(R.id.contest_cards_states_container);

        return contestView;
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while getView still returns the view whose timer is
        // cleaned up.
        ViewUtils.cleanupTimer(getView(), "contestCardsFragment.onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built before the stored question is replayed, because card initialization puts it into
        // the card's arguments.
        displayContext = DisplayContext.builder().location(DisplayLocation.UNSPECIFIED).build();
        // Replays a question that arrived before the view existed; if none did, this does nothing.
        updateContent(mQuestion);
    }

    public void updateContent(@Nullable ContestViewModel.Question question) {
        if (question == null) {
            return;
        }

        ViewUtils.hide(mProgressBar);
        ViewUtils.show(mBountyCardLayout);
        mQuestion = question;
        // Before onCreateView the layout is missing; the question is already stored, so
        // onViewCreated renders it later.
        if (mBountyCardLayout == null) {
            return;
        }
        // The first question initializes the card with the display context and the action
        // callback; each later question only swaps the bounty.
        if (!mBountyCardLayout.isInitialized()) {
            Bundle argsB = new Bundle();
            BundleUtil.addDisplayContextToBundle(argsB, displayContext);
            mBountyCardLayout.init((BaseActivity) getActivity(),
                    getView(),
                    mQuestion.bounty,
                    argsB,
                    x -> {
                        // A host without the listener ignores card actions.
                        if (actionRequiredListener != null) {
                            actionRequiredListener.onActionRequired(x);
                        }
                    });
        } else {
            mBountyCardLayout.update(mQuestion.bounty);
        }
        // The state row is refreshed for every question, whether the card was just initialized or
        // only updated.
        ContestUtils.updateContestState(mContestStatesContainer, question);
    }

}

/*
 * Shows the outcome of a finished contest for the bounty passed in the arguments. onViewCreated
 * subscribes mBountyListener to the bounty's sub-bounties, and every snapshot becomes a list of
 * Cards that goes to updateResults, which rebuilds the text and the results container. If any
 * question was answered wrongly, it shows the failure message and one numbered row per question.
 * Otherwise it shows the THREAD-type bounty as a thank-you, or a generic success message when
 * there is none. A cancelled read or an empty list shows a generic error.
 */
package co.fenlafen.android.bounty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ImagesCollage;
import co.fenlafen.android.ui.ResultEntryStateView;
import co.fenlafen.android.ui.RichTextView;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ContestUtils;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.FirebaseUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import timber.log.Timber;

public class ContestResultFragment extends Fragment {
    private Bounty mBounty;
    private RichTextView mResultTv;
    private LinearLayout mResultsContainer;

    /**
     * One listener instance serves the fragment's whole lifetime; each data change rebuilds the
     * results from scratch.
     */
    private final ValueEventListener mBountyListener = new ValueEventListener() {
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            Timber.e(databaseError.getMessage());
            // Passing null makes updateResults show the generic error message.
            updateResults(null);
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            List<Card> contestEntries = new ArrayList<>();
            // A missing node yields an empty list, which also ends in the error message.
            if (dataSnapshot.exists()) {
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    Card contestCard = DataUtils.getValue(snap, Card.class);
                    contestEntries.add(contestCard);
                }
            }
            updateResults(contestEntries);
        }
    };

    public static ContestResultFragment newInstance(@NonNull final Bounty bounty) {
        ContestResultFragment contestResultFragment = new ContestResultFragment();
        // The bounty travels in the arguments so that onCreate can read it back when the fragment
        // is recreated.
        contestResultFragment.setArguments(BundleUtil.bountyToBundle(bounty));
        return contestResultFragment;
    }

    private void updateResults(@Nullable List<Card> contestEntries) {
        // Cleared first so that repeated snapshots replace rows and attachments rather than append
        // them.
        mResultsContainer.removeAllViews();
        if (contestEntries == null || contestEntries.isEmpty()) {
            mResultTv.setText(R.string.msg_generic_error);
        } else {
            Bounty thankYouBounty = null;
            List<Pair<Bounty, Boolean>> questionInfoList = new ArrayList<>();
            // Stays true when no question card is found, for example when the only cards are a
            // THREAD bounty or have no bounty; that case leads to the success branch.
            boolean allAnsweredCorrectly = true;
            for (Card card : contestEntries) {
                if (card.getBounty() == null) {
                    continue;
                }
                // A THREAD bounty is the thank-you content, not a question; if several appear, the
                // last one wins.
                if (card.getBounty().getTypeAsEnum() == Bounty.BountyType.THREAD) {
                    thankYouBounty = card.getBounty();
                    continue;
                }
                boolean answeredCorrectly = ContestUtils.isAnsweredCorrectly(card);
                questionInfoList.add(Pair.of(card.getBounty(), answeredCorrectly));
                if (!answeredCorrectly) {
                    allAnsweredCorrectly = false;
                }
            }
            // This name fills both formatted result messages.
            final String userName = User.ensureUser(Services.get().getUserService().getMyUser()).getName();
            if (!allAnsweredCorrectly) {
                mResultTv.setText(getString(R.string.msg_contest_result_unsuccessful_frm, userName));
                // Rows are numbered from 1 in card order. For example, cards Q1 correct, Q2 wrong
                // and THREAD give row 1 (correct) and row 2 (wrong), and the THREAD card gets no
                // row.
                int i = 1;
                for (Pair<Bounty, Boolean> questionInfo : questionInfoList) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.default_padding);
                    mResultsContainer.addView(new ResultEntryStateView(getContext()).with(i, questionInfo.getValue()), layoutParams);
                    i++;
                }
            } else {
                if (thankYouBounty == null) {
                    mResultTv.setText(getString(R.string.msg_contest_result_successful_frm, userName));
                } else {
                    // The thank-you bounty's text and attachments fill the text view and the
                    // container cleared above.
                    ViewUtils.setRichViewText(mResultTv, thankYouBounty, true);
                    ViewUtils.displayAttachments((BaseActivity) requireActivity(), mResultsContainer, null, thankYouBounty, thankYouBounty.getDescriptionText(),
                            false, ImagesCollage.ImageType.DEFAULT, -1, null);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onViewCreated, which needs mBounty for the sub-bounty query and the
        // share button.
        mBounty = BundleUtil.getBountyFromBundle(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contest_result_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mResultTv = view.findViewById(R.id.result_text);
        mResultsContainer = view.findViewById(R.id.result_options);
        // The subscription starts only after both views are found, because the listener writes
        // into them.
        FirebaseUtils.setupValueEventListener(this,
                Services.get().getBountyService().getBountySubbounties(mBounty),
                mBountyListener,
                false,
                o -> true,
                null);
        view.findViewById(R.id.result_share_btn).setOnClickListener(v ->
                AppUtil.sendShare(getActivity(), mBounty));
    }
}

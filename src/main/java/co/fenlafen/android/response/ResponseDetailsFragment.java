/*
 * Shows the details of one response to a bounty and keeps them current from the Firebase Realtime
 * Database. onViewCreated reads the bounty and response that newInstance stored in the arguments,
 * attaches value listeners to their database references, then builds a BountyResponseHolder and
 * renders once. Each listener replaces its own cached model and re-renders the holder with the
 * latest copy of the other, so the two update streams can arrive in either order. The bounty's
 * outbound flag is read from the arguments once and reapplied to each bounty loaded from the
 * database.
 */
package co.fenlafen.android.response;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.OnApplicantResponseItemActionHandler;
import co.fenlafen.android.bounty.OnApplicantResponseItemActionListener;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.FirebaseUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import timber.log.Timber;

public class ResponseDetailsFragment extends Fragment {

    /**
     * Latest bounty and response; they start as the argument copies and are replaced by each
     * database update that maps to a model.
     */
    private Bounty mBounty;
    private BountyResponse mBountyResponse;
    private BountyResponseHolder mBountyResponseHolder;
    private OnApplicantResponseItemActionListener mOnApplicantResponseItemActionListener;
    private BountyResponseActionListener mBountyResponseActionListener;
    /**
     * Outbound flag of the bounty passed in, kept apart from mBounty because database updates
     * replace that object.
     */
    private boolean mOutboundBounty;

    private final ValueEventListener mBountyListener = new ValueEventListener() {
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            Timber.e(databaseError.getMessage());
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            Bounty bounty = DataUtils.getValue(dataSnapshot, Bounty.class);
            // A snapshot that does not map to a Bounty is ignored, leaving the current display as
            // it is.
            if (bounty != null) {
                // Restores the flag taken from the arguments before the database bounty replaces
                // mBounty.
                bounty.setOutbound(mOutboundBounty);
                mBounty = bounty;
                mBountyResponseHolder.setBountyResponse(
                        mBounty,
                        mBountyResponse,
                        mBountyResponseActionListener,
                        mOnApplicantResponseItemActionListener);
            }
        }
    };

    private final ValueEventListener mBountyResponseListener = new ValueEventListener() {
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            Timber.e(databaseError.getMessage());
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            BountyResponse bountyResponse = DataUtils.getValue(
                    dataSnapshot,
                    BountyResponse.class);
            // A snapshot that does not map to a BountyResponse is ignored.
            if (bountyResponse != null) {
                mBountyResponse = bountyResponse;
                // Re-renders with the new response and whatever bounty is current at this point.
                mBountyResponseHolder.setBountyResponse(
                        mBounty,
                        mBountyResponse,
                        mBountyResponseActionListener,
                        mOnApplicantResponseItemActionListener);
            }
        }
    };

    /**
     * Puts both models in the argument bundle so they are available again when the system
     * recreates the fragment.
     */
    public static ResponseDetailsFragment newInstance(Bounty bounty, BountyResponse response) {
        ResponseDetailsFragment fragment = new ResponseDetailsFragment();

        Bundle args = new Bundle();
        BundleUtil.addBountyToBundle(args, bounty);
        BundleUtil.addBountyResponseToBundle(args, response);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.bounty_response_details_fragment_layout,
                container,
                false);
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBounty = BundleUtil.getBountyFromBundle(getArguments());
        mBountyResponse = BundleUtil.getBountyResponseFromBundle(getArguments());

        // The bounty listener is attached only when the arguments hold a bounty; the response
        // listener below is attached either way.
        if (mBounty != null) {
            mOutboundBounty = mBounty.isOutbound();
            DatabaseReference bountyRef = Services.get().getBountyService()
                    .getInboundBountyRef(mBounty);
            // Registration is given the view's lifecycle owner rather than the fragment itself.
            FirebaseUtils.setupValueEventListener(
                    getViewLifecycleOwner(),
                    bountyRef,
                    mBountyListener,
                    false,
                    Bounty::isStoredInFirebase,
                    mBounty
            );
        }

        DatabaseReference bountyResponseRef = Services.get().getResponseService()
                .getResponseRef(mBounty, mBountyResponse);
        FirebaseUtils.setupValueEventListener(
                getViewLifecycleOwner(),
                bountyResponseRef,
                mBountyResponseListener,
                false
        );

        // The action listeners and holder are built after the database listeners are registered;
        // the database callbacks read these fields when they render.
        mBountyResponseActionListener =
                new BountyResponseActionListener((BaseActivity) getActivity());
        mOnApplicantResponseItemActionListener =
                new OnApplicantResponseItemActionHandler(getActivity());
        // The holder shows full, unellipsized text with description and translation, in the
        // details display mode.
        mBountyResponseHolder = new BountyResponseHolder(
                view.findViewById(R.id.bounty_response_details_layout),
                new ResCache(getContext()),
                DisplayContext.builder()
                        .ellipsizeText(false)
                        .showDescription(true)
                        .showTranslation(true)
                        .build(),
                Lists.DisplayMode.DETAILS);
        // First render from the argument models, before any database data is received.
        mBountyResponseHolder.setBountyResponse(
                mBounty,
                mBountyResponse,
                mBountyResponseActionListener,
                mOnApplicantResponseItemActionListener);
    }
}

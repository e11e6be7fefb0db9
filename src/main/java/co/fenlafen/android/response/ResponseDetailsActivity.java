/*
 * Loads one response by the ids in its intent and shows it in a ResponseDetailsFragment. It reads
 * the bounty once, then reads the response once through a reference built from that bounty, so the
 * two reads run in this order. A progress dialog covers both reads. A missing bounty or response,
 * or a cancelled read, hides the dialog and finishes the screen. startActivity builds the intent
 * through ResponseRoute from a bounty and response already in hand.
 */
package co.fenlafen.android.response;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.routing.ResponseRoute;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.DataUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * One response, as the route to it names it (bounty id, response id, outbound; a response to my
 * bounty is shown as mine whatever the route says).
 */
public class ResponseDetailsActivity extends BaseActivity {

    public static void startActivity(Context context, Bounty bounty, BountyResponse response) {
        new ResponseRoute(context, bounty.getId(), bounty.isOutbound(), response.getId(), false,
                ResponseRoute.Part.DETAILS).startActivity();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        initActionBar(true, true);
        setScreenTitle(R.string.title_response);
        // On recreation the fragment manager restores the details fragment, so nothing is loaded
        // again.
        if (savedInstanceState != null) return;
        Bundle extras = getIntent().getExtras();
        String bountyId = BundleUtil.getBountyIdFromBundle(extras);
        String responseId = BundleUtil.getResponseIdFromBundle(extras);
        // Missing extras mean not outbound.
        boolean outbound = extras != null && extras.getBoolean(ResponseRoute.EXTRA_OUTBOUND);
        showProgressDialog();
        Services.get().getBountyService().getBountyRef(bountyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Bounty bounty = DataUtils.getValue(snapshot, Bounty.class);
                if (bounty == null) {
                    hideProgressDialog();
                    smartFinish();
                    return;
                }
                // A route that says not outbound, for a bounty that BountyUtils.isMine accepts,
                // still yields outbound true. The route can add outbound but never remove it.
                bounty.setOutbound(outbound || BountyUtils.isMine(bounty));
                // A bare response carrying just the two ids serves as the lookup key for
                // getResponseRef.
                BountyResponse key = new BountyResponse();
                key.setId(responseId);
                key.setBountyId(bountyId);
                Services.get().getResponseService().getResponseRef(bounty, key)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                hideProgressDialog();
                                BountyResponse response = DataUtils.getValue(snapshot, BountyResponse.class);
                                if (response == null) {
                                    smartFinish();
                                    return;
                                }
                                // The stored value may come without an id, so the id from the
                                // intent is filled in before the fragment sees it.
                                if (response.getId() == null) response.setId(responseId);
                                // commitNow puts the fragment in at once, inside the read
                                // callback.
                                getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragment_containers,
                                        ResponseDetailsFragment.newInstance(bounty, response)).commitNow();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                hideProgressDialog();
                                smartFinish();
                            }
                        });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                hideProgressDialog();
                smartFinish();
            }
        });
    }
}

/*
 * The three things a host can do with an applicant's response to a bounty: accept it, reject it,
 * or chat about it.
 */
package co.fenlafen.android.bounty;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;

/**
 * Actions on an applicant's response.
 */
public interface OnApplicantResponseItemActionListener {
    void onAccept(Bounty bounty, BountyResponse response);

    void onReject(Bounty bounty, BountyResponse response);

    void onChat(Bounty bounty, BountyResponse response);
}

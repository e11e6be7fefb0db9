/*
 * Implements the applicant-response actions. Accept and reject set the response's status through
 * the response service, and chat opens a private chat with the response's author.
 */
package co.fenlafen.android.bounty;

import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;

/**
 * Accepts or rejects an applicant's response, or opens a chat with the applicant.
 */
public class OnApplicantResponseItemActionHandler implements OnApplicantResponseItemActionListener {
    private final FragmentActivity activity;

    public OnApplicantResponseItemActionHandler(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccept(Bounty bounty, BountyResponse response) {
        // The bounty and the response are passed to the response service together with the new
        // status.
        Services.get().getResponseService().setStatus(bounty, response, BountyResponse.ResponseStatus.ACCEPTED);
    }

    @Override
    public void onReject(Bounty bounty, BountyResponse response) {
        Services.get().getResponseService().setStatus(bounty, response, BountyResponse.ResponseStatus.REJECTED);
    }

    @Override
    public void onChat(Bounty bounty, BountyResponse response) {
        // Nothing happens when the response has no author, or when the activity is not a
        // BaseActivity, because the chat call needs one.
        if (response.getAuthor() != null && activity instanceof BaseActivity) {
            ChatActivity.navigateToPrivateChat((BaseActivity) activity, null, response.getAuthor(), null);
        }
    }
}

/*
 * Builds the database references for responses to bounties and writes comments, statuses and
 * survey answers. Response paths are keyed by bounty id and then response id, so any method that
 * points at one response needs the bounty id, taken from the bounty when given or else from the
 * response. A survey answer is written in two or three places (the responses list, the bounty's
 * own copy and, for a question inside a contest, the contest's card), and it is also put into the
 * in-memory bounty so the screen shows it before the database answers.
 */
package co.fenlafen.android.service;

import androidx.annotation.Nullable;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Survey;
import co.fenlafen.android.model.User;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.util.HashMap;

/**
 * Responses to bounties. Layout: responses/{bountyId}/{responseId} (BountyResponse), my own copy
 * under bounties/{bountyId}/outboundResponses/{responseId}, and response cards under
 * responseCards/{uid}/{in|out}/{responseKey}/{cardKey}.
 */
public class ResponseService extends BaseService {

    /**
     * The query covers every response stored under the bounty's id; it does not filter by author
     * or status.
     */
    public Query getInboundResponsesByBountySortedBy(Bounty bounty, BountyResponse.SortKey sortKey) {
        // oldest first, by creation time; the list that shows them lays them out newest first
        return root().child("responses").child(bounty.getId()).orderByChild("createdAt");
    }

    public DatabaseReference getResponseRef(@Nullable Bounty bounty, BountyResponse response) {
        // The bounty may be null, and then the response's own bountyId gives the parent key; for
        // example, a response with bountyId b1 and id r1 resolves to responses/b1/r1 either way.
        String bountyId = bounty != null ? bounty.getId() : response.getBountyId();
        return root().child("responses").child(bountyId).child(response.getId());
    }

    public DatabaseReference getResponseCardRef(String responseKey, String cardKey, Boolean outbound) {
        // Cards sit under the signed-in user's uid; only Boolean.TRUE selects out, so both false
        // and null select in.
        return root().child("responseCards").child(myUid()).child(Boolean.TRUE.equals(outbound) ? "out" : "in")
                .child(responseKey).child(cardKey);
    }

    /**
     * Adds my comment to the response.
     */
    public void comment(@Nullable Bounty bounty, BountyResponse response, String text) {
        // push() makes a new child key on the client, and that key becomes the comment's id, so
        // the stored comment carries its own key; comments are stored under the response id alone.
        DatabaseReference ref = root().child("comments").child(response.getId()).push();
        co.fenlafen.android.model.Comment comment = new co.fenlafen.android.model.Comment();
        comment.setId(ref.getKey());
        comment.setAuthor(Services.get().getUserService().getMyUser());
        comment.setText(text);
        comment.setCreatedAt(System.currentTimeMillis());
        ref.setValue(comment);
    }

    public void setStatus(@Nullable Bounty bounty, BountyResponse response, BountyResponse.ResponseStatus status) {
        // The status is stored as the enum constant's name string, so readers map it back by name.
        getResponseRef(bounty, response).child("status").setValue(status.name());
    }

    /**
     * Sends my choice of the survey's option.
     */
    public void sendSurveyResponse(Bounty surveyBounty, Survey.Option option) throws ValidationException {
        // Checked before any write, so a missing survey, survey id or option leaves the database
        // untouched.
        if (surveyBounty == null || surveyBounty.getId() == null || option == null) {
            throw new ValidationException("No survey or option");
        }
        User me = Services.get().getUserService().getMyUser();
        // The push key is used as the response id and as the child key in every copy written
        // below, so all copies of one answer share one key.
        DatabaseReference ref = root().child("responses").child(surveyBounty.getId()).push();
        BountyResponse response = new BountyResponse();
        response.setId(ref.getKey());
        response.setBountyId(surveyBounty.getId());
        response.setType(BountyResponse.ResponseType.CHOICE.name());
        response.setChoice(option.getCode());
        // When no user object is available, the author id falls back to the signed-in uid.
        response.setAuthorId(me != null ? me.getId() : myUid());
        response.setAuthor(me);
        response.setCreatedAt(System.currentTimeMillis());
        ref.setValue(response);
        // the shown bounty carries my answer at once
        if (surveyBounty.getOutboundResponses() == null) surveyBounty.setOutboundResponses(new HashMap<>());
        surveyBounty.getOutboundResponses().put(ref.getKey(), response);
        if (surveyBounty.getParentBounty() != null && surveyBounty.getParentBounty().getId() != null) {
            // the question's card in its contest carries my answer too
            root().child("subbounties").child(surveyBounty.getParentBounty().getId()).child(surveyBounty.getId())
                    .child("bounty").child("outboundResponses").child(ref.getKey()).setValue(response);
        }
        root().child("bounties").child(surveyBounty.getId()).child("outboundResponses").child(ref.getKey())
                .setValue(response);
    }
}

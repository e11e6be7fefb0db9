/*
 * Binds one response to a card: its author, text and status, plus buttons whose visibility depends
 * on whether the bounty is outbound and the response is pending. The click handlers forward to the
 * two listeners passed in at bind time. The comment listener takes comments, and the applicant
 * listener takes accept, reject and chat.
 */
package co.fenlafen.android.response;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.OnApplicantResponseItemActionListener;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.util.ViewUtils;

/**
 * A response card: who responded, what, its status, and the actions that the bounty's owner (or
 * the responder) has.
 */
public class BountyResponseHolder extends RecyclerView.ViewHolder {
    /**
     * Line cap for list cards when the display context asks for ellipsized text.
     */
    private static final int LIST_MAX_LINES = 2;

    private final DisplayContext displayContext;
    private final Lists.DisplayMode displayMode;
    private final ImageView avatar;
    private final TextView author;
    private final TextView message;
    private final TextView status;
    private final View accept;
    private final View reject;
    private final View chat;
    private final View comment;

    public BountyResponseHolder(View itemView, ResCache resCache, DisplayContext displayContext,
                                Lists.DisplayMode displayMode) {
        super(itemView);
        this.displayContext = displayContext;
        this.displayMode = displayMode;
        avatar = itemView.findViewById(R.id.response_avatar);
        author = itemView.findViewById(R.id.response_author);
        message = itemView.findViewById(R.id.response_message);
        status = itemView.findViewById(R.id.response_status);
        accept = itemView.findViewById(R.id.response_accept);
        reject = itemView.findViewById(R.id.response_reject);
        chat = itemView.findViewById(R.id.response_chat);
        comment = itemView.findViewById(R.id.response_comment);
    }

    /**
     * The owner of the bounty accepts or rejects a pending response and chats with the responder;
     * both may comment.
     */
    public void setBountyResponse(@Nullable Bounty bounty, @Nullable BountyResponse response,
                                  BountyResponseActionListener actionListener,
                                  OnApplicantResponseItemActionListener applicantListener) {
        if (response == null) return;
        ViewUtils.populateUser(response.getAuthor(), author, avatar);
        // The choice stands in only when there is a choice and no message. Choice "A" with no
        // message shows "A", while choice "A" with message "hi" shows "hi".
        message.setText(response.getChoice() != null && response.getMessage() == null ? response.getChoice()
                : response.getMessage());
        // Any other mode, or ellipsizing turned off, lets the text run to its full length.
        message.setMaxLines(displayMode == Lists.DisplayMode.LIST && displayContext.isEllipsizeText()
                ? LIST_MAX_LINES : Integer.MAX_VALUE);
        status.setText(response.getStatusAsEnum().name());
        // An outbound bounty is treated as the viewer's own, and with no bounty no owner actions
        // show.
        boolean owner = bounty != null && bounty.isOutbound();
        boolean pending = response.getStatusAsEnum() == BountyResponse.ResponseStatus.PENDING;
        // An owner sees accept and reject only while the status is PENDING, but sees chat in every
        // status. The comment button's visibility is never changed here.
        ViewUtils.setVisibility(owner && pending ? View.VISIBLE : View.GONE, accept, reject);
        ViewUtils.setVisibility(owner ? View.VISIBLE : View.GONE, chat);
        // Handlers are set on every bind, even for hidden buttons, so a recycled card never keeps
        // the previous response's handlers.
        accept.setOnClickListener(v -> applicantListener.onAccept(bounty, response));
        reject.setOnClickListener(v -> applicantListener.onReject(bounty, response));
        chat.setOnClickListener(v -> applicantListener.onChat(bounty, response));
        comment.setOnClickListener(v -> actionListener.onComment(bounty, response));
    }
}

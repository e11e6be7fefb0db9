/*
 * Binds one chat message into a RecyclerView row and supplies that row's long-press context menu.
 * setChatMessage styles the row by message type and ownership. It also fills the text, footer,
 * avatar, attachments and action button, and records in parentAuthor the author of the live
 * bounty's origin bounty. A long press first posts the row's adapter position on the default
 * EventBus. The press is not consumed, so the context menu is then built from parentAuthor.
 * setChatMessage must therefore have run for the current message before the menu opens.
 */
package co.fenlafen.android.chat;

import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.databinding.ChatMessageBinding;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ChatMessage;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserChat;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ImagesCollage;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ChatMessageHolder extends RecyclerView.ViewHolder
        implements View.OnLongClickListener, View.OnCreateContextMenuListener {
    /**
     * Item ids for the context menu count up from Menu.FIRST, which is 1, so copy is 1 and profile
     * is 4.
     */
    static final int MENU_COPY = Menu.FIRST;
    static final int MENU_FWD = Menu.FIRST + 1;
    static final int MENU_DETAILS = Menu.FIRST + 2;
    static final int MENU_PROFILE = Menu.FIRST + 3;

    private final ChatMessageBinding mBinding;
    /**
     * Author of the origin bounty of the live bounty given to the last setChatMessage call, or
     * null; it decides whether the forward item appears in the context menu.
     */
    private User parentAuthor;

    ChatMessageHolder(final ChatMessageBinding binding) {
        super(binding.getRoot());
        mBinding = binding;

        // Both listeners go on the whole row, so a long press anywhere on it leads to the menu
        // built below.
        itemView.setOnCreateContextMenuListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Timber.i("onCreateContextMenu menu: %s, info: %s", menu, menuInfo);
        menu.setHeaderTitle(R.string.message_options);
        // Copy passes Menu.FIRST as its order and the other items pass their own id, so the menu
        // order follows id order: copy, forward, details, profile.
        menu.add(Menu.NONE, MENU_COPY, Menu.FIRST, R.string.copy_text);
        // The forward item is left out when the bound message had no live bounty, or when that
        // bounty has no origin bounty.
        if (parentAuthor != null) {
            menu.add(Menu.NONE, MENU_FWD, MENU_FWD, itemView.getContext().getString(R.string.fwd_to_parent, parentAuthor.getName()));
        }
        menu.add(Menu.NONE, MENU_DETAILS, MENU_DETAILS, R.string.view_details);
        menu.add(Menu.NONE, MENU_PROFILE, MENU_PROFILE, R.string.view_profile);
    }

    @Override
    public boolean onLongClick(View v) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row is being removed or
        // the adapter changed since the last layout.
        EventBus.getDefault().post(new ChatMessageContextMenuPressed(getAdapterPosition()));
        // Returning false leaves the long press unconsumed, so the view goes on to show the
        // context menu created above.
        return false;
    }

    void setChatMessage(BaseActivity activity,
                        @NonNull UserChat chat,
                        @NonNull ChatMessage message,
                        boolean isOwn,
                        @Nullable Bounty liveBounty,
                        @NonNull ChatMessageRecyclerAdapter.OnChatMessageActionListener chatMessageActionListener) {
        User msgAuthor = message.getAuthor();

        ViewUtils.setRichViewText(mBinding.textContent, message.getMsg());

        String timeString = DateUtil.getShortTime(itemView.getContext(), message.getSentAt());
        // With no author the footer shows only the short time; otherwise msg_footer_fmt receives
        // the author name and that time.
        mBinding.msgFooter.setText(msgAuthor != null
                ? itemView.getContext().getString(R.string.msg_footer_fmt, msgAuthor.getName(), timeString)
                : timeString);

        ChatMessageAttachments messageAttachments = new ChatMessageAttachments(message);
        // Rows wrap their content, so a recycled row drops an earlier message's width; a MSG with
        // attachments widens both below.
        ViewUtils.updateWidthParams(mBinding.lytThread, (ViewGroup.MarginLayoutParams) mBinding.lytThread.getLayoutParams(), ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewUtils.updateWidthParams(mBinding.lytContainer, (ViewGroup.MarginLayoutParams) mBinding.lytContainer.getLayoutParams(), ViewGroup.LayoutParams.WRAP_CONTENT);

        // Each type sets avatar visibility, gravity, bubble background and both text colors,
        // because a recycled row keeps whatever the previous message set. Only MSG overrides the
        // WRAP_CONTENT widths set just above.
        switch (message.getTypeAsEnum()) {
            case MSG:
                // Own messages sit at the end with a dark bubble, light text and no avatar; others
                // sit at the start with a white bubble, dark text and the author's avatar.
                if (isOwn) {
                    // own message
                    mBinding.avatar.setVisibility(View.GONE);

                    ((RelativeLayout) itemView).setGravity(Gravity.END);

                    ViewUtils.setRoundedColorBackground(ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_msg_dark),
                            R.dimen.default_corner_radius, mBinding.lytThread);

                    mBinding.msgFooter.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_ts_light));
                    mBinding.textContent.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_msg_light));
                } else {
                    // others message
                    mBinding.avatar.setVisibility(View.VISIBLE);

                    ((RelativeLayout) itemView).setGravity(Gravity.START);

                    ViewUtils.setRoundedColorBackground(ContextCompat.getColor(itemView.getContext(), R.color.color_white),
                            R.dimen.default_corner_radius, mBinding.lytThread);

                    mBinding.msgFooter.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_ts_dark));
                    mBinding.textContent.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_msg_dark));

                    // Only this branch fills the avatar; every other branch hides it, so a stale
                    // image left from an earlier message is never visible.
                    ViewUtils.populateUser(msgAuthor, null, mBinding.avatar);
                }
                // For example, a message with attachments makes both layouts MATCH_PARENT so the
                // attachments get the full row width, while a plain text message stays at
                // WRAP_CONTENT.
                int widthParams = messageAttachments.hasAttachments()
                        ? ViewGroup.LayoutParams.MATCH_PARENT
                        : ViewGroup.LayoutParams.WRAP_CONTENT;
                ViewUtils.updateWidthParams(mBinding.lytThread, (ViewGroup.MarginLayoutParams) mBinding.lytThread.getLayoutParams(), widthParams);
                ViewUtils.updateWidthParams(mBinding.lytContainer, (ViewGroup.MarginLayoutParams) mBinding.lytContainer.getLayoutParams(), widthParams);
                break;

            // STATUS and INFO rows are centered and HELP rows are start-aligned. All three have no
            // avatar and keep the wrap width set before the switch.
            case STATUS:
                mBinding.avatar.setVisibility(View.GONE);

                ((RelativeLayout) itemView).setGravity(Gravity.CENTER_HORIZONTAL);

                ViewUtils.setRoundedColorBackground(ContextCompat.getColor(itemView.getContext(), R.color.edge_light_grey),
                        R.dimen.default_corner_radius, mBinding.lytThread);

                mBinding.msgFooter.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_ts_dark));
                mBinding.textContent.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_msg_dark));
                break;

            case HELP:
                mBinding.avatar.setVisibility(View.GONE);

                ((RelativeLayout) itemView).setGravity(Gravity.START);

                ViewUtils.setRoundedColorBackground(ContextCompat.getColor(itemView.getContext(), R.color.edge_light_grey),
                        R.dimen.default_corner_radius, mBinding.lytThread);

                mBinding.msgFooter.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_ts_dark));
                mBinding.textContent.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_msg_dark));
                break;

            case INFO:
                mBinding.avatar.setVisibility(View.GONE);

                ((RelativeLayout) itemView).setGravity(Gravity.CENTER_HORIZONTAL);

                // INFO replaces the background with a stroked rounded drawable, while the other
                // types get a plain rounded color through ViewUtils.setRoundedColorBackground.
                mBinding.lytThread.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.bg_white_grey_stroke_rect_rounded));

                mBinding.msgFooter.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_ts_dark));
                mBinding.textContent.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.edge_chat_msg_dark));
                break;
        }

        // The action button shows only when the message flags include PENDING_AGENT. Tapping it
        // hands both the message and its chat to the listener.
        mBinding.chatMessageActionBtn.setVisibility(message.getFlagsAsEnums().contains(ChatMessage.MessageFlag.PENDING_AGENT)
                ? View.VISIBLE : View.GONE);
        // Both click listeners are set again on every bind, so their lambdas capture this message
        // rather than one bound earlier to the same recycled row.
        mBinding.chatMessageActionBtn.setOnClickListener(v -> chatMessageActionListener.onHandleClientSelected(message, chat));
        itemView.setOnClickListener(v -> chatMessageActionListener.onChatMessageSelected(message));

        // Reset before the check so a row recycled from a message that had a live bounty does not
        // keep offering the old forward target.
        parentAuthor = null;
        if (liveBounty != null && liveBounty.getOriginBounty() != null) {
            Bounty parentBounty = liveBounty.getOriginBounty();
            parentAuthor = parentBounty.getAuthor();
        }

        // Emptied first so views from the previous message's attachments do not remain; inline
        // attachments are then placed ahead of YouTube ones.
        mBinding.attachmentsContainer.removeAllViews();
        ViewUtils.displayInlineAttachments(activity, mBinding.attachmentsContainer, messageAttachments,
                true, ImagesCollage.ImageType.DEFAULT, -1, null, messageAttachments.getInlineAttachments());
        ViewUtils.displayYoutubeAttachments(activity, mBinding.attachmentsContainer,
                messageAttachments.getYoutubeAttachments());
    }
}

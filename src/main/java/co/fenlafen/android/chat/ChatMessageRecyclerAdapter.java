/*
 * Binds the live messages of a chat room, loaded by the base adapter from the given database
 * reference, to ChatMessageHolder rows built from ChatMessageBinding. Each row gets the activity,
 * the room's UserChat, the message, whether the message is the current user's, the bounty if any,
 * and the listener that handles the row's actions. The bounty can arrive after construction
 * through setBounty, which rebinds all rows. A populate listener, when set, sees every loaded
 * message on each data change before the base adapter refreshes.
 */
package co.fenlafen.android.chat;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.databinding.ChatMessageBinding;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ChatMessage;
import co.fenlafen.android.model.UserChat;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.Tools;

import com.google.firebase.database.DatabaseReference;

import org.apache.commons.lang3.StringUtils;

/**
 * The live messages of a room.
 */
public class ChatMessageRecyclerAdapter extends BaseRecyclerAdapter<ChatMessage, ChatMessageHolder> {
    private final BaseActivity activity;
    private final UserChat userChat;
    /**
     * Null until the chat's bounty is known; it is passed as is to every holder on each bind.
     */
    @Nullable
    private Bounty bounty;
    private final OnChatMessageActionListener listener;
    private ChatMessagePopulateListener populateListener;

    public ChatMessageRecyclerAdapter(BaseActivity activity, DatabaseReference messagesRef, UserChat userChat,
                                      @Nullable Bounty bounty, OnChatMessageActionListener listener) {
        super(ChatMessage.class, ChatMessageHolder.class, messagesRef, activity);
        this.activity = activity;
        this.userChat = userChat;
        this.bounty = bounty;
        this.listener = listener;
    }

    /**
     * The chat's bounty, once it is known (the message menu's actions follow it).
     */
    public void setBounty(@Nullable Bounty bounty) {
        this.bounty = bounty;
        // Rebinds every row so each holder receives the new bounty.
        notifyDataSetChanged();
    }

    /**
     * Told of every loaded message, whether it is mine.
     */
    public void setChatMessagePopulateListener(ChatMessagePopulateListener listener) {
        populateListener = listener;
    }

    /**
     * My id comes from the chat's own member record first and falls back to the current signed-in
     * user's uid. StringUtils.equals treats two nulls as equal, so with no id known, a message
     * with no author id counts as own.
     */
    private boolean isOwn(ChatMessage message) {
        String me = userChat.getMyself() != null ? userChat.getMyself().getId()
                : Services.get().getCurrentUser() != null ? Services.get().getCurrentUser().getUid() : null;
        return StringUtils.equals(me, message.getAuthorId());
    }

    @Override
    public void onDataChanged() {
        // The whole snapshot list is replayed on every change, so the listener sees the same
        // message again each time the data changes.
        if (populateListener != null) {
            for (ChatMessage message : getSnapshots()) populateListener.onChatMessagePopulated(message, isOwn(message));
        }
        // Runs after the populate pass, so the listener has seen every message before the base
        // adapter's own handling.
        super.onDataChanged();
    }

    @NonNull
    @Override
    public ChatMessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatMessageHolder(ChatMessageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    protected void populateViewHolder(ChatMessageHolder holder, ChatMessage message, int position) {
        holder.setChatMessage(activity, userChat, message, isOwn(message), bounty, listener);
    }

    public interface OnChatMessageActionListener {
        void onHandleClientSelected(ChatMessage message, UserChat chat);

        void onChatMessageSelected(ChatMessage message);
    }

    public interface ChatMessagePopulateListener {
        void onChatMessagePopulated(ChatMessage message, boolean isMine);
    }

    /**
     * An agent takes the client over through the chat service; a tap on a row hides the keyboard.
     */
    public static class DefaultChatMessageActionListener implements OnChatMessageActionListener {
        private final BaseActivity activity;

        public DefaultChatMessageActionListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onHandleClientSelected(ChatMessage message, UserChat chat) {
            Services.get().getChatService().handleClient(chat, message);
            // The toast appears as soon as handleClient returns.
            Salute.info(activity, R.string.msg_client_handled, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onChatMessageSelected(ChatMessage message) {
            Tools.hideKeyboard(activity);
        }
    }
}

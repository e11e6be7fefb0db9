/*
 * Home tab that lists the signed-in user's chats. ChatsAdapter is a BaseRecyclerAdapter over the
 * service's user-chats reference, tied to this fragment's view lifecycle. Each row shows the room
 * name and the last message, in bold when unread, and a tap opens that chat. The empty layout
 * shows the incoming icon with a no-chats label.
 */
package co.fenlafen.android.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.home.BaseHomeFragment;
import co.fenlafen.android.model.UserChat;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.util.ChatUtils;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.LineSeparatorDecorator;

/**
 * The chats tab: my chats, the most recent first; a tap opens the chat.
 */
public class ChatListFragment extends BaseHomeFragment<ChatListFragment.ChatsAdapter> {

    @Override
    protected ChatsAdapter createAdapter() {
        return new ChatsAdapter(this);
    }

    @Override
    protected void populateEmptyListLayout() {
        mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(), R.string.lbl_no_chats, -1, false);
    }

    @Override
    protected void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Reverse layout plus stackFromEnd put the adapter's last item at the top and fill rows
        // from the top down.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new LineSeparatorDecorator(requireContext()));
    }

    static class ChatsAdapter extends BaseRecyclerAdapter<UserChat, ChatRow> {
        private final Fragment fragment;

        ChatsAdapter(Fragment fragment) {
            // getViewLifecycleOwner throws before the fragment's view exists, so the adapter can
            // only be built once the view has been created.
            super(UserChat.class, ChatRow.class, Services.get().getChatService().getMyUserChatsRef(),
                    fragment.getViewLifecycleOwner());
            this.fragment = fragment;
        }

        @NonNull
        @Override
        public ChatRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChatRow(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false));
        }

        @Override
        protected void populateViewHolder(ChatRow holder, UserChat chat, int position) {
            holder.name.setText(ChatUtils.getRoomName(holder.itemView.getContext(), chat));
            holder.lastMessage.setText(chat.getLastMessage());
            // The typeface is set on every bind, in both states, so a recycled row never keeps
            // bold from an unread chat.
            holder.name.setTypeface(null, chat.isUnread() ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
            // The listener is set again on each bind, so it always opens the chat now bound to the
            // row.
            holder.itemView.setOnClickListener(v ->
                    ChatActivity.navigateToUserChat(fragment.requireActivity(), holder.itemView, chat, null));
        }
    }

    static class ChatRow extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView lastMessage;

        ChatRow(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.chat_list_name);
            lastMessage = itemView.findViewById(R.id.chat_list_last_message);
        }
    }
}

/*
 * Keeps a chat screen's chat and its bounty as live values. setRoomId and setUserChatRef both end
 * in follow, either at once or once a lookup answers. follow moves the single chatListener to a
 * new database reference, and the listener turns each snapshot into userChatLiveData's value.
 * setBounty points the bounty's FirebaseLiveData at a node, and onCleared detaches both feeds.
 */
package co.fenlafen.android.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserChat;
import co.fenlafen.android.service.ChatService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.FirebaseLiveData;
import co.fenlafen.android.util.DataUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * The chat of the chat screen and the bounty it is about, live.
 */
public class ChatModel extends ViewModel {
    private final FirebaseLiveData<Bounty> bounty = new FirebaseLiveData<>(Bounty.class, true);
    public final LiveData<Bounty> bountyLiveData = bounty;
    public final MutableLiveData<UserChat> userChatLiveData = new MutableLiveData<>();

    private DatabaseReference chatRef;
    private String bountyId;

    private final ValueEventListener chatListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            UserChat chat = DataUtils.getValue(snapshot, UserChat.class);
            // the read state of the chat is not a change of the chat
            UserChat current = userChatLiveData.getValue();
            // An update that differs only in the unread flag is dropped. Once the shown flag is
            // copied in, equality means nothing else changed, so observers keep the earlier
            // object. Example: the shown chat has unread=true and the incoming one is the same but
            // with unread=false; after the copy they are equal, so nothing is emitted.
            if (chat != null && current != null) {
                boolean unread = chat.isUnread();
                chat.setUnread(current.isUnread());
                if (Objects.equals(chat, current)) return;
                // Something else changed, so the incoming flag goes back before emitting.
                chat.setUnread(unread);
            }
            userChatLiveData.setValue(chat);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            // A cancelled read empties the chat value.
            userChatLiveData.setValue(null);
        }
    };

    /**
     * My chat of the room; null when there is no such room.
     */
    public void setRoomId(String roomId) {
        follow(Services.get().getChatService().getUserChatRef(roomId));
    }

    private void follow(DatabaseReference ref) {
        // Detaching first keeps one reference feeding userChatLiveData; otherwise the previous
        // room's updates would still arrive.
        if (chatRef != null) chatRef.removeEventListener(chatListener);
        chatRef = ref;
        chatRef.addValueEventListener(chatListener);
    }

    /**
     * The existing chat that the reference describes; nothing is emitted while there is none (it
     * is created with the first message).
     */
    public void setUserChatRef(ChatActivity.UserChatRef ref) {
        ChatService chatService = Services.get().getChatService();
        // Bounty plus choice, a survey room, wins over a private chat; with neither, nothing is
        // followed.
        if (ref.getBounty() != null && ref.getChoice() != null) {
            String roomId = ChatService.surveyRoomId(ref.getBounty().getId(), ref.getChoice());
            chatService.getUserChatRef(roomId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // A room not created yet is not followed, and a failed read is ignored.
                    if (snapshot.exists()) follow(snapshot.getRef());
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        } else if (ref.getUser() != null) {
            User me = ref.getMyself() != null ? ref.getMyself() : Services.get().getUserService().getMyUser();
            if (me == null) return;
            chatService.findPrivateChat(me, ref.getUser(), ref.getBountyId(), chat -> {
                if (chat != null) follow(chatService.getUserChatRef(chat.getRoomId()));
            });
        }
    }

    /**
     * The given bounty, else the one of the id; re-read only when the id changes.
     */
    public void setBounty(@Nullable String bountyId, @Nullable Bounty bounty) {
        // A given bounty shows at once, then stays live from its node if it has an id. An id alone
        // re-points the reference only when it differs from the stored one, so setBounty("b1",
        // null) twice reads once.
        if (bounty != null) {
            this.bountyId = bounty.getId();
            this.bounty.setValue(bounty);
            if (bounty.getId() != null) {
                this.bounty.setRef(Services.get().getBountyService().getBountyRef(bounty.getId()));
            }
        } else if (bountyId != null && !StringUtils.equals(bountyId, this.bountyId)) {
            this.bountyId = bountyId;
            this.bounty.setRef(Services.get().getBountyService().getBountyRef(bountyId));
        }
    }

    @Override
    protected void onCleared() {
        if (chatRef != null) chatRef.removeEventListener(chatListener);
        bounty.stopListening();
    }
}

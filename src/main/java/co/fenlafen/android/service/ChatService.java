/*
 * Creates chat rooms and posts messages in the Firebase Realtime Database, keeping each member's
 * UserChat view of a room in step with the room. A private room is first looked up among my
 * userChats by collocutor and bounty, and a new one is pushed only when none matches. A survey
 * room's id is derived from bounty and choice, so everyone choosing the same option meets in the
 * same room. post() writes each message; for ordinary messages, touchRoom then copies text and
 * time into the room and each member's userChat and sets unread flags. Writes are multi-path
 * updateChildren calls, and results reach callers through Consumer callbacks.
 */
package co.fenlafen.android.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ChatMessage;
import co.fenlafen.android.model.ChatRoom;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserChat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Chat rooms and messages. Layout: rooms/{roomId} (type, shortId, bountyId, choice, lastMessage,
 * updatedAt), userChats/{uid}/{roomId} (UserChat: each member's view of the room) and
 * messages/{roomId}/{messageId} (ChatMessage).
 */
public class ChatService extends BaseService {
    /**
     * Sent as the answer to /help, and appended to the answer for unknown commands.
     */
    private static final String HELP = "Commands: /help shows this text, /info shows the room.";

    public DatabaseReference getChatMessagesRef(String roomId) {
        return root().child("messages").child(roomId);
    }

    public DatabaseReference getUserChatRef(String roomId) {
        return root().child("userChats").child(myUid()).child(roomId);
    }

    /**
     * My chats, the most recently active last.
     */
    public Query getMyUserChatsRef() {
        // touchRoom refreshes updatedAt on every ordinary message, which keeps this order current.
        return root().child("userChats").child(myUid()).orderByChild("updatedAt");
    }

    /**
     * My private room with the user (about the bounty, if one is given), created when there is none.
     */
    public void getOrCreatePrivateChatRoom(@Nullable User myself, User user, @Nullable String bountyId,
                                           Consumer<Result<UserChat>> callback) {
        User me = myself != null ? myself : Services.get().getUserService().getMyUser();
        // Refuses when no current user is known, when no user is given, or when both ids are
        // equal, so a room is never made with oneself.
        if (me == null || user == null || StringUtils.equals(me.getId(), user.getId())) {
            callback.accept(Result.error("no one to chat with"));
            return;
        }
        // Creation happens inside the lookup's callback, so a room is pushed only after my chats
        // were read. A cancelled read also yields null and therefore leads to a new room.
        findPrivateChat(me, user, bountyId, found -> {
            if (found != null) {
                callback.accept(Result.of(found));
                return;
            }
            String roomId = root().child("rooms").push().getKey();
            UserChat mine = newUserChat(roomId, ChatRoom.RoomType.PRIVATE, me, user, bountyId, null);
            UserChat theirs = newUserChat(roomId, ChatRoom.RoomType.PRIVATE, user, me, bountyId, null);
            Map<String, Object> update = new HashMap<>();
            // The room node gets type, shortId and bountyId from my view. The room and both
            // userChats are written in one atomic update.
            update.put("rooms/" + roomId, roomOf(mine));
            update.put("userChats/" + me.getId() + "/" + roomId, mine);
            update.put("userChats/" + user.getId() + "/" + roomId, theirs);
            root().updateChildren(update);
            // The callback gets my view right away, without waiting for the write to finish.
            callback.accept(Result.of(mine));
        });
    }

    /**
     * My private chat with the user about the bounty, or null.
     */
    public void findPrivateChat(User me, User user, @Nullable String bountyId, Consumer<UserChat> callback) {
        // Reads all my userChats once and returns the first private chat whose collocutor id
        // equals the user's and whose bountyId matches. StringUtils.equals treats two nulls as
        // equal, so a null bountyId matches only chats that have no bounty.
        root().child("userChats").child(me.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    UserChat chat = child.getValue(UserChat.class);
                    if (chat != null && chat.getRoomTypeAsEnum() == ChatRoom.RoomType.PRIVATE
                            && chat.getCollocutor() != null && StringUtils.equals(chat.getCollocutor().getId(), user.getId())
                            && StringUtils.equals(chat.getBountyId(), bountyId)) {
                        callback.accept(chat);
                        return;
                    }
                }
                callback.accept(null);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read reports null, exactly like finding no match.
                callback.accept(null);
            }
        });
    }

    /**
     * The room of everyone who chose the option of the survey; I join it.
     */
    public void getOrCreateSurveyChatRoom(Bounty surveyBounty, String choice, Consumer<Result<UserChat>> callback) {
        User me = Services.get().getUserService().getMyUser();
        if (me == null || surveyBounty == null || surveyBounty.getId() == null) {
            callback.accept(Result.error("no survey"));
            return;
        }
        // The id is deterministic: bounty b1 and choice yes give survey_b1_yes. Repeated calls by
        // any user therefore address the same room.
        String roomId = surveyRoomId(surveyBounty.getId(), choice);
        UserChat mine = newUserChat(roomId, ChatRoom.RoomType.SURVEY_CHOICE, me, null, surveyBounty.getId(), choice);
        Map<String, Object> update = new HashMap<>();
        // Room fields are written one by one rather than as a whole node, so joining does not wipe
        // lastMessage or updatedAt already set by touchRoom.
        update.put("rooms/" + roomId + "/type", ChatRoom.RoomType.SURVEY_CHOICE.name());
        update.put("rooms/" + roomId + "/bountyId", surveyBounty.getId());
        update.put("rooms/" + roomId + "/choice", choice);
        update.put("userChats/" + me.getId() + "/" + roomId, mine);
        root().updateChildren(update);
        // Called right after the write is queued, not when it completes.
        callback.accept(Result.of(mine));
    }

    public static String surveyRoomId(String bountyId, String choice) {
        return "survey_" + bountyId + "_" + choice;
    }

    private static UserChat newUserChat(String roomId, ChatRoom.RoomType type, User myself, @Nullable User collocutor,
                                        @Nullable String bountyId, @Nullable String choice) {
        UserChat chat = new UserChat();
        chat.setRoomId(roomId);
        // The short id is the last six characters of the room id, or the whole id when it is six
        // characters or fewer. For example, survey_b1_yes gives b1_yes.
        chat.setRoomShortId(roomId.length() > 6 ? roomId.substring(roomId.length() - 6) : roomId);
        chat.setRoomType(type.name());
        chat.setMyself(myself);
        chat.setCollocutor(collocutor);
        chat.setBountyId(bountyId);
        chat.setChoice(choice);
        // Starts at creation time, so a new chat already has a place in getMyUserChatsRef's order.
        chat.setUpdatedAt(System.currentTimeMillis());
        return chat;
    }

    private static Map<String, Object> roomOf(UserChat chat) {
        Map<String, Object> room = new HashMap<>();
        room.put("type", chat.getRoomType());
        room.put("shortId", chat.getRoomShortId());
        room.put("bountyId", chat.getBountyId());
        return room;
    }

    /**
     * Posts the text in the room as the chat's own user; the other members see the room unread.
     *
     * @return the new message's key
     */
    public String sendChatMessage(UserChat chat, String text) {
        return post(chat, text, ChatMessage.MessageType.MSG);
    }

    private String post(UserChat chat, String text, ChatMessage.MessageType type) {
        // The author is the chat's own user when one is set, otherwise the current user. authorId
        // falls back to myUid() when neither is known.
        User author = chat.getMyself() != null ? chat.getMyself() : Services.get().getUserService().getMyUser();
        // push() yields a unique, time-ordered key that also serves as the message id.
        DatabaseReference ref = getChatMessagesRef(chat.getRoomId()).push();
        ChatMessage message = new ChatMessage();
        message.setId(ref.getKey());
        message.setMsg(text);
        message.setType(type.name());
        message.setSentAt(System.currentTimeMillis());
        message.setAuthor(author);
        message.setAuthorId(author != null ? author.getId() : myUid());
        ref.setValue(message);
        // Only MSG posts update the last message, the time and unread state. HELP, INFO and STATUS
        // posts are stored but leave the chat list untouched.
        if (type == ChatMessage.MessageType.MSG) {
            touchRoom(chat, message);
        }
        return ref.getKey();
    }

    private void touchRoom(UserChat chat, ChatMessage message) {
        // Reads the whole userChats node once to find every user who has an entry for this room.
        root().child("userChats").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Map<String, Object> update = new HashMap<>();
                update.put("rooms/" + chat.getRoomId() + "/lastMessage", message.getMsg());
                update.put("rooms/" + chat.getRoomId() + "/updatedAt", message.getSentAt());
                for (DataSnapshot user : snapshot.getChildren()) {
                    if (user.hasChild(chat.getRoomId())) {
                        String base = "userChats/" + user.getKey() + "/" + chat.getRoomId() + "/";
                        update.put(base + "lastMessage", message.getMsg());
                        update.put(base + "updatedAt", message.getSentAt());
                        // Every member except the author gets unread set to true. The author's own
                        // entry is set to false, so sending also marks the room as read for the
                        // sender.
                        update.put(base + "unread", !StringUtils.equals(user.getKey(), message.getAuthorId()));
                    }
                }
                // The room summary and all members' entries go in one update. If the read is
                // cancelled, nothing is written.
                root().updateChildren(update);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Runs a "/" command: /help lists the commands, /info tells the room; others are unknown.
     */
    public void sendChatCommand(UserChat chat, String command, Consumer<Result<?>> callback) {
        // Matching ignores surrounding spaces and case, so " /HELP " counts as /help. Locale.US
        // keeps lowercasing stable in locales such as Turkish.
        String name = command.trim().toLowerCase(java.util.Locale.US);
        String answer;
        ChatMessage.MessageType type;
        if (name.equals("/help")) {
            answer = HELP;
            type = ChatMessage.MessageType.HELP;
        } else if (name.equals("/info")) {
            answer = "Room " + chat.getRoomShortId() + " (" + chat.getRoomTypeAsEnum() + ")";
            type = ChatMessage.MessageType.INFO;
        } else {
            // Quotes the command as typed, not the trimmed and lowercased form.
            answer = "Unknown command " + command + ". " + HELP;
            type = ChatMessage.MessageType.INFO;
        }
        // The answer is stored in the room as a HELP or INFO message, so it does not change the
        // last message or unread flags.
        post(chat, answer, type);
        callback.accept(Result.of(answer));
    }

    /**
     * Clears my unread state of the chat, when it is unread.
     */
    public void markUserChatAsRead(UserChat chat) {
        // Writes only when there is an unread flag to clear, saving a write for chats already
        // read.
        if (chat != null && chat.isUnread() && chat.getRoomId() != null) {
            getUserChatRef(chat.getRoomId()).child("unread").setValue(false);
        }
    }

    /**
     * An agent takes the client's message over: it is no longer waiting for an agent.
     */
    public void handleClient(UserChat chat, ChatMessage message) {
        if (message.getId() != null) {
            // Removes the message's flags node. A message without an id is skipped, but the STATUS
            // post below is still made; it leaves unread state unchanged.
            getChatMessagesRef(chat.getRoomId()).child(message.getId()).child("flags").removeValue();
        }
        post(chat, "An agent is handling this conversation", ChatMessage.MessageType.STATUS);
    }
}

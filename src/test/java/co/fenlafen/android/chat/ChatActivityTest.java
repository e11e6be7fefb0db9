/*
 * Tests the chat screen and its message rows under Robolectric. Chats are opened by room id or by
 * a user reference; the tests cover marking as read, skipping blank text, and creating a private
 * room with the first message. They also cover the copy, profile and forward menu items, an
 * initial message across recreation, and how ChatMessageHolder lays out own, others' and status
 * messages. open builds the activity and idles once. messages reads the adapter count, or 0 while
 * no adapter exists, so tests poll it with idleUntil.
 */
package co.fenlafen.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.AppTestRule;
import co.fenlafen.android.R;
import co.fenlafen.android.databinding.ChatMessageBinding;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ChatMessage;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserChat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Provides the seeded room1 between u1 and u2, and the read and idle helpers used throughout.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * setup drives the activity through resume; the idle then lets queued database work run before
     * the caller asserts.
     */
    private static ChatActivity open(Intent intent) {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        AppTestRule.idle();
        return chat;
    }

    private static int messages(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // Zero while the list has no adapter yet, so the count can be polled from the first
        // moment.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The message field (message rows have a text_content view too). */
    private static EditText input(ChatActivity chat) {
        // Resolved through the send button's parent so that a message row's text_content is never
        // picked instead.
        return ((View) chat.findViewById(R.id.btn_send).getParent()).findViewById(R.id.text_content);
    }

    private static DataSnapshot read(String path) {
        return AppTestRule.read(path);
    }

    @Test
    public void aChatByRoomIdShowsItsMessagesAndIsMarkedRead() throws Exception {
        // Opens room1 by its id, with no initial message.
        ChatActivity chat = open(ChatActivity.getIntent(RuntimeEnvironment.getApplication(), "room1", null));
        AppTestRule.idleUntil(() -> messages(chat) == 1);
        // The title is the other member's name.
        assertEquals("Ben Stone", chat.getTitle().toString());
        // Opening the room sets the user's own unread flag to false.
        assertEquals(Boolean.FALSE, read("userChats/u1/room1/unread").getValue());

        // a blank message is not sent; a message is, and listed
        EditText text = input(chat);
        // Whitespace-only text is not sent; the count of 2 further down means only the real
        // message was added to the room's one message.
        text.setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        text.setText("Yes, see you there");
        chat.findViewById(R.id.btn_send).performClick();
        AppTestRule.idleUntil(() -> messages(chat) == 2);
        // The input is cleared after a successful send.
        assertEquals("", text.getText().toString());
        // The other member's chat entry gets the new last message and is marked unread.
        assertEquals("Yes, see you there", read("userChats/u2/room1/lastMessage").getValue());
        assertEquals(Boolean.TRUE, read("userChats/u2/room1/unread").getValue());
    }

    @Test
    public void aPrivateChatWithAMemberIsCreatedWithTheFirstMessage() throws Exception {
        User carla = new User();
        carla.setId("u3");
        carla.setName("Carla Diaz");
        // A reference that carries only the member, with no room id, so the room must be created
        // on first send.
        ChatActivity.UserChatRef ref = new ChatActivity.UserChatRef();
        ref.setUser(carla);
        ChatActivity chat = open(ChatActivity.getIntent(RuntimeEnvironment.getApplication(), ref, null));
        assertEquals(0, messages(chat));
        input(chat).setText("Hi Carla");
        chat.findViewById(R.id.btn_send).performClick();
        AppTestRule.idleUntil(() -> messages(chat) == 1);
        // The new room id is not known in advance, so u1's chat entries are scanned for the one
        // whose collocutor is u3.
        DataSnapshot mine = read("userChats/u1");
        String roomId = null;
        for (DataSnapshot room : mine.getChildren()) {
            UserChat userChat = room.getValue(UserChat.class);
            if ("u3".equals(userChat.getCollocutor().getId())) roomId = userChat.getRoomId();
        }
        assertNotNull(roomId);
        // The first message stored under the new room holds the sent text.
        assertEquals("Hi Carla", read("messages/" + roomId).getChildren().iterator().next().child("msg").getValue());
        // The other member gets a chat entry for the same room.
        assertTrue(read("userChats/u3/" + roomId).exists());
    }

    @Test
    public void theMessageMenuCopiesTheText() {
        ChatActivity chat = open(ChatActivity.getIntent(RuntimeEnvironment.getApplication(), "room1", null));
        AppTestRule.idleUntil(() -> messages(chat) == 1);
        // Marks the message at position 0 as the context-menu target before the copy item is
        // chosen.
        chat.on(new ChatMessageContextMenuPressed(0));
        chat.onContextItemSelected(new RoboMenuItem(ChatMessageHolder.MENU_COPY));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi Ana! Are you coming on Sunday?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anInitialMessageIsSentOnceThoughTheScreenIsRecreated() {
        // Opens room1 with an initial message, which makes two messages with the one already
        // there.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.getIntent(RuntimeEnvironment.getApplication(), "room1", "On my way")).setup();
        AppTestRule.idleUntil(() -> messages(controller.get()) == 2);
        // After recreation the screen shows two messages again, and the database still holds
        // exactly two, so the initial message was not sent a second time.
        controller.recreate();
        AppTestRule.idleUntil(() -> messages(controller.get()) == 2);
        AppTestRule.idle();
        assertEquals(2, read("messages/room1").getChildrenCount());
    }

    @Test
    public void theAuthorsProfileOpensOnceForItsMenuItem() {
        ChatActivity chat = open(ChatActivity.getIntent(RuntimeEnvironment.getApplication(), "room1", null));
        AppTestRule.idleUntil(() -> messages(chat) == 1);
        // Targets the first message, whose author is u2, and picks the profile item.
        chat.on(new ChatMessageContextMenuPressed(0));
        chat.onContextItemSelected(new RoboMenuItem(ChatMessageHolder.MENU_PROFILE));
        AppTestRule.idle();
        assertNotNull(shadowOf(chat).getNextStartedActivity());
        // the author's data changes later: the profile is not opened again
        FirebaseDatabase.getInstance().getReference("users/u2/name").setValue("Ben S.");
        AppTestRule.idle();
        // A later change to u2's data starts nothing further, so the profile opens only once for
        // the menu choice.
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void aChatAboutAForwardedBountyOpenedByRoomIdOffersForwarding() throws Exception {
        // Creates a bounty whose origin author is Ben Stone and links room1 to it through u1's
        // chat entry.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("bounties/fwd1").setValue(java.util.Map.of(
                "id", "fwd1", "type", "POST", "title", "Shared ride", "originBounty",
                java.util.Map.of("id", "orig1", "author", java.util.Map.of("id", "u2", "name", "Ben Stone"))));
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("userChats/u1/room1/bountyId").setValue("fwd1");
        ChatActivity chat = open(ChatActivity.getIntent(RuntimeEnvironment.getApplication(), "room1", null));
        AppTestRule.idleUntil(() -> messages(chat) == 1);
        AppTestRule.idle();
        ChatMessageHolder holder = (ChatMessageHolder) ((RecyclerView) chat.findViewById(R.id.recycler_view))
                .findViewHolderForAdapterPosition(0);
        // ContextMenuBuilder is an internal platform class, so it is built by reflection to obtain
        // a real ContextMenu.
        ContextMenu menu = (ContextMenu) Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
                .getConstructor(Context.class).newInstance(chat);
        holder.onCreateContextMenu(menu, holder.itemView, null);
        // The forward item's title names the author of the forwarded bounty's origin.
        assertEquals("Forward to Ben Stone", menu.findItem(ChatMessageHolder.MENU_FWD).getTitle().toString());
    }

    @Test
    public void messagesShowOwnOthersAndStatusRowsApartAndOfferForwarding() throws Exception {
        ChatActivity chat = open(ChatActivity.getIntent(RuntimeEnvironment.getApplication(), "room1", null));
        // The holder is inflated on its own, outside the list, so its layout can be driven with
        // hand-built messages.
        ChatMessageHolder holder = new ChatMessageHolder(ChatMessageBinding.inflate(LayoutInflater.from(chat)));
        UserChat userChat = new UserChat();
        ChatMessage message = new ChatMessage();
        message.setMsg("hello");
        message.setAuthor(new User());
        ChatMessageRecyclerAdapter.DefaultChatMessageActionListener listener =
                new ChatMessageRecyclerAdapter.DefaultChatMessageActionListener(chat);

        // With the fourth argument true the row is laid out as the user's own message: no avatar
        // and right-aligned, with the gravity masked to its horizontal part.
        holder.setChatMessage(chat, userChat, message, true, null, listener);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.avatar).getVisibility());
        assertEquals(Gravity.RIGHT, ((RelativeLayout) holder.itemView).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        Bounty bounty = new Bounty();
        Bounty.OriginBounty origin = new Bounty.OriginBounty();
        User author = new User();
        author.setName("Ben Stone");
        origin.setAuthor(author);
        bounty.setOriginBounty(origin);
        // As another member's message the avatar shows, and a bounty with an origin author adds
        // the forward item.
        holder.setChatMessage(chat, userChat, message, false, bounty, listener);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.avatar).getVisibility());
        ContextMenu menu = (ContextMenu) Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
                .getConstructor(Context.class).newInstance(chat);
        holder.onCreateContextMenu(menu, holder.itemView, null);
        assertEquals("Forward to Ben Stone", menu.findItem(ChatMessageHolder.MENU_FWD).getTitle().toString());

        // A STATUS message is centred without an avatar, even though the fourth argument is false
        // here.
        message.setType("STATUS");
        holder.setChatMessage(chat, userChat, message, false, null, listener);
        assertEquals(Gravity.CENTER_HORIZONTAL, ((RelativeLayout) holder.itemView).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.avatar).getVisibility());
    }
}

/*
 * Works out quick-reply texts from the latest local and remote message times and the remote text,
 * and publishes them as LiveData. Every setter and message call updates that state and rebuilds
 * the whole list, so observers get a new value only when the list differs. Suggestions appear only
 * for the CHAT type outside support rooms, while the newest remote message is newer than the
 * newest local one.
 */
package co.fenlafen.android.util;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ChatRoom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Quick replies to the conversation: offered when the other side wrote last, from what it wrote
 * (a question gets yes/no answers) and what the chat is about.
 */
public class CannedSuggestions {
    private final Context context;
    private final SuggestionsType type;
    /**
     * Starts empty, so observers get a list, never null, from the first read.
     */
    private final MutableLiveData<List<String>> suggestions = new MutableLiveData<>(Collections.emptyList());
    private Bounty.BountyType bountyType = Bounty.BountyType.NONE;
    private ChatRoom.RoomType chatType = ChatRoom.RoomType.PRIVATE;
    private long lastLocal;
    private long lastRemote;
    private String lastRemoteText;

    public CannedSuggestions(Context context, LifecycleOwner owner, SuggestionsType type) {
        this.context = context;
        this.type = type;
    }

    public LiveData<List<String>> getSuggestions() {
        return suggestions;
    }

    public void resetSuggestions() {
        suggestions.setValue(Collections.emptyList());
    }

    public void setBountyType(Bounty.BountyType bountyType) {
        this.bountyType = bountyType;
        refresh();
    }

    public void setChatType(ChatRoom.RoomType chatType) {
        this.chatType = chatType;
        refresh();
    }

    public void addMessageForLocalUser(String text, long sentAt) {
        // Only the time of a local message matters, and the newest send time is kept even if
        // messages arrive out of order.
        lastLocal = Math.max(lastLocal, sentAt);
        refresh();
    }

    public void addMessageForRemoteUser(String text, long sentAt, String remoteUserId) {
        // An older remote message doesn't replace the latest text, but one with an equal time
        // does.
        if (sentAt >= lastRemote) {
            lastRemote = sentAt;
            lastRemoteText = text;
        }
        refresh();
    }

    private void refresh() {
        List<String> result = new ArrayList<>();
        // Strictly newer, so a local reply in the same millisecond counts as an answer. E.g.
        // remote "Ready?" at 200 and local at 150 give yes, no and thanks, and a local message at
        // 250 then clears them.
        if (type == SuggestionsType.CHAT && lastRemoteText != null && lastRemote > lastLocal
                && chatType != ChatRoom.RoomType.SUPPORT) {
            if (lastRemoteText.trim().endsWith("?")) {
                result.add(context.getString(R.string.canned_yes));
                result.add(context.getString(R.string.canned_no));
            } else {
                result.add(context.getString(R.string.canned_ok));
            }
            result.add(context.getString(R.string.canned_thanks));
            if (bountyType == Bounty.BountyType.ORDER) {
                result.add(context.getString(R.string.canned_order_status));
            }
        }
        // Comparing first avoids notifying observers with an equal list; setValue needs the main
        // thread.
        if (!result.equals(suggestions.getValue())) suggestions.setValue(result);
    }

    public enum SuggestionsType {
        CHAT, COMMENT
    }
}

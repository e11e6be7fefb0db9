package co.fenlafen.android.chat;

/**
 * A message row was long-pressed (posted on the EventBus).
 */
public class ChatMessageContextMenuPressed {
    private final int position;

    public ChatMessageContextMenuPressed(int adapterPosition) {
        this.position = adapterPosition;
    }

    public int getPosition() {
        return position;
    }
}

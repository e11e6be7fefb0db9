package co.fenlafen.android.util;

import android.app.NotificationManager;
import android.content.Context;

import co.fenlafen.android.routing.NotificationIds;

/**
 * Notifications of the app.
 */
public class NotificationUtils {
    /**
     * Removes the notifications of the chat room.
     */
    public static void cancelChatRoomNotifications(Context context, String roomId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(roomId, NotificationIds.generateDynamicId(roomId));
    }
}

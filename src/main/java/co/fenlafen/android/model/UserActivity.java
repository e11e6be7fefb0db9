package co.fenlafen.android.model;

import lombok.Data;

/**
 * The signed-in user's activity state, posted as a sticky event.
 */
@Data
public class UserActivity {
    private boolean newNotificationPending;
    private long lastActiveAt;
}

package co.fenlafen.android.routing;

/**
 * Offsets of notification ids per kind of destination; the dynamic part comes from the item.
 */
public enum NotificationIds {
    BOUNTIES_DETAILS(1),
    BOUNTIES_EDIT(2),
    RESPONSE_DETAILS(3),
    RESPONSE_EDIT(4);

    private final int id;

    NotificationIds(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * A stable id for the key, a multiple of 16 so the offsets of one item never collide with
     * another item's.
     */
    public static int generateDynamicId(String key) {
        return (key == null ? 0 : key.hashCode()) << 4;
    }
}

package co.fenlafen.android.service;

/**
 * The signed-in user's presence.
 */
public class SystemService extends BaseService {

    /**
     * Records that the user is active now.
     */
    public void sendActivityUpdate() {
        String uid = myUid();
        if (uid != null) {
            root().child("activity").child(uid).child("lastActiveAt").setValue(System.currentTimeMillis());
        }
    }
}

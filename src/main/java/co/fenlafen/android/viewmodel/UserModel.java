/*
 * Follows one user's node as live data, optionally showing a given user until the first read
 * arrives.
 */
package co.fenlafen.android.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.FirebaseLiveData;

/**
 * One user, live.
 */
public class UserModel extends ViewModel {
    private final FirebaseLiveData<User> user = new FirebaseLiveData<>(User.class, true);
    public final LiveData<User> userLiveData = user;
    private String userId;

    /**
     * Shows the fallback until the user's node is read.
     */
    public void setUser(String userId, User fallback) {
        // Null or the current id changes nothing, fallback included.
        if (userId == null || userId.equals(this.userId)) return;
        this.userId = userId;
        // Set before the reference so observers have something at once.
        if (fallback != null) user.setValue(fallback);
        user.setRef(Services.get().getUserService().getUserRef(userId));
    }
}

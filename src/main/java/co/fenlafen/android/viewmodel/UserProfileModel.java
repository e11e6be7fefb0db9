/*
 * Follows one profile node as live data; setUserId re-points the reference only when handed a new,
 * non-null id, so repeated calls leave it untouched.
 */
package co.fenlafen.android.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.FirebaseLiveData;

/**
 * One user's or group's profile, live.
 */
public class UserProfileModel extends ViewModel {
    private final FirebaseLiveData<UserProfile> profile = new FirebaseLiveData<>(UserProfile.class, true);
    public final LiveData<UserProfile> userProfileLiveData = profile;
    private String userId;

    public void setUserId(String userId) {
        // Null is ignored and keeps the previous profile.
        if (userId == null || userId.equals(this.userId)) return;
        this.userId = userId;
        profile.setRef(Services.get().getUserService().getUserProfileRef(userId));
    }
}

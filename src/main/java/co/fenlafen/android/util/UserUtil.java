package co.fenlafen.android.util;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.viewmodel.UserModel;

/**
 * User helpers.
 */
public class UserUtil {
    /**
     * Passports and permits may be uploaded as a document (PDF) instead of photos.
     */
    public static boolean isAttachmentOnly(UserProfile.IdentityCardType type) {
        return type == UserProfile.IdentityCardType.PASSPORT || type == UserProfile.IdentityCardType.RESIDENCE_PERMIT;
    }

    /**
     * The back page of a passport is optional.
     */
    public static boolean isPhotoTypeOptional(UserProfile.IdentityCardType type, UserProfile.PhotoType photoType) {
        return photoType == UserProfile.PhotoType.BACK && type == UserProfile.IdentityCardType.PASSPORT;
    }

    /**
     * Non-members of a group that is not open are told to join to see its members.
     */
    @StringRes
    public static int getEmptyContentResId(boolean isMember, Group.JoiningStrategy strategy, @StringRes int fallback) {
        return !isMember && strategy != Group.JoiningStrategy.OPEN ? R.string.msg_join_to_see_members : fallback;
    }

    /**
     * The live user of the id, one model per user.
     */
    public static UserModel getUserModelById(ViewModelStoreOwner owner, String userId, @Nullable User fallback) {
        UserModel model = new ViewModelProvider(owner).get(userId, UserModel.class);
        model.setUser(userId, fallback);
        return model;
    }
}

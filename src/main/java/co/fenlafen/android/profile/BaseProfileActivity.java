/*
 * Shows a user's picture and name, first from the User carried in the launching intent and then
 * from the live user model, which redraws both views on every non-null update. navigate and intent
 * pack the user into the extras that getProfileUser reads back. Subclasses reuse intent and
 * override getLayoutId to swap the layout; the avatar and name views are still looked up by the
 * same ids.
 */
package co.fenlafen.android.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.User;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.UserUtil;
import co.fenlafen.android.util.ViewUtils;

/**
 * A user's profile: picture and name, live.
 */
public class BaseProfileActivity extends BaseActivity {

    /**
     * The options bundle built from sharedElement goes along with the intent, and the element may
     * be null.
     */
    public static void navigate(Activity source, @Nullable View sharedElement, User user) {
        source.startActivity(intent(source, BaseProfileActivity.class, user),
                BundleUtil.createActivityOptionsBundle(source, sharedElement));
    }

    static Intent intent(Activity source, Class<?> screen, User user) {
        Bundle extras = new Bundle();
        BundleUtil.addUserToBundle(extras, user);
        return new Intent(source, screen).putExtras(extras);
    }

    protected User getProfileUser() {
        return BundleUtil.getUserFromBundle(getIntent().getExtras());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId is called here, so a subclass's override picks the layout before any view
        // lookup below.
        setContentView(getLayoutId());
        initActionBar(true, true);
        User user = getProfileUser();
        ImageView avatar = findViewById(R.id.profile_avatar);
        TextView name = findViewById(R.id.profile_name);
        ViewUtils.populateUser(user, name, avatar);
        // The title comes only from the intent's user and is not refreshed by the live updates
        // below. With no user it is empty.
        setScreenTitle(user != null ? user.getName() : "");
        // Without an id there is nothing to observe, so the screen keeps the intent's data.
        if (user != null && user.getId() != null) {
            UserUtil.getUserModelById(this, user.getId(), user).userLiveData.observe(this, live -> {
                if (live != null) ViewUtils.populateUser(live, name, avatar);
            });
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_profile;
    }
}

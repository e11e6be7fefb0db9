/*
 * Opens a single-frame screen holding CreateGroupFragment, either for a new group based on my own
 * user or for editing an existing group or company. The static starters pack a user and a create
 * flag into the intent extras through BundleUtil. onCreate reads both back to pick the screen
 * title and to build the fragment.
 */
package co.fenlafen.android.groups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;

/**
 * Creates a group, or edits a group or company.
 */
public class CreateGroupActivity extends BaseActivity {

    public static void editGroup(@Nullable FragmentActivity source, User group) {
        // With no activity there is nothing to start from, so the call does nothing.
        if (source == null) return;
        source.startActivity(intent(source, group, false));
    }

    /**
     * A new group, created by me.
     */
    public static void createGroup(Context source) {
        // Passes my own user as the bundle's user, with create set to true.
        source.startActivity(intent(source, Services.get().getUserService().getMyUser(), true));
    }

    private static Intent intent(Context source, User user, boolean create) {
        Bundle extras = new Bundle();
        BundleUtil.addUserToBundle(extras, user);
        // Read back by getExtraBoolean in onCreate, where it decides both the title and the
        // fragment's mode.
        BundleUtil.putExtraBoolean(extras, create);
        return new Intent(source, CreateGroupActivity.class).putExtras(extras);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        initActionBar(true, true);
        boolean create = BundleUtil.getExtraBoolean(getIntent().getExtras());
        setScreenTitle(create ? R.string.lbl_create_group : R.string.lbl_edit_group);
        // On recreation the fragment manager restores the existing fragment with its state, so the
        // fragment is added only when there is no saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragment_containers,
                    CreateGroupFragment.newInstance(BundleUtil.getUserFromBundle(getIntent().getExtras()), create))
                    .commitNow();
        }
    }
}

/*
 * Screen for writing a post's title and description, or for editing an existing bounty when the
 * extras carry a bounty id. In edit mode the bounty is read once and prefills the fields. The
 * member picker hands its choice back through onGenericItemSelected, and save() writes the bounty
 * through the bounty service and then closes the screen with RESULT_OK.
 */
package co.fenlafen.android.bounty;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.groups.SelectableMembersFragment;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.User;
import co.fenlafen.android.routing.BountyRoute;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.GenericItemSelectionListener;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates a post (or edits the bounty of the route): title and description, made as myself or on
 * behalf of a colleague.
 */
public class CreatePostActivity extends BaseCreateActivity implements GenericItemSelectionListener<User> {
    /**
     * The loaded bounty when editing; it stays null for a new post, or when the read failed or
     * hasn't come back yet.
     */
    private Bounty mBounty;
    /**
     * Set only from the member picker; null means the post is made as myself.
     */
    private User mOnBehalfOf;
    private EditText mTitle;
    private EditText mDescription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        initActionBar(true, true);
        mTitle = findViewById(R.id.create_post_title);
        mDescription = findViewById(R.id.create_post_description);
        // The activity is itself the GenericItemSelectionListener<User>, and onGenericItemSelected
        // records the member that is picked.
        findViewById(R.id.create_post_on_behalf).setOnClickListener(v ->
                SelectableMembersFragment.newInstance().show(this, SelectableMembersFragment.class.getSimpleName()));
        Button save = findViewById(R.id.create_post_save);
        save.setOnClickListener(v -> save());
        String bountyId = BundleUtil.getBountyIdFromBundle(getIntent().getExtras());
        // Whether there is a bounty id in the extras decides both the edit or new title and
        // whether a read happens.
        setScreenTitle(bountyId != null ? R.string.lbl_edit_post : R.string.lbl_new_post);
        if (bountyId != null) {
            Services.get().getBountyService().getBountyRef(new BountyRoute(this).getBountyId())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // The fields are prefilled only when the snapshot parses into a
                            // Bounty.
                            mBounty = DataUtils.getValue(snapshot, Bounty.class);
                            if (mBounty != null) {
                                mTitle.setText(mBounty.getTitle());
                                mDescription.setText(mBounty.getDescription());
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
        }
    }

    /**
     * The colleague the post is made on behalf of.
     */
    @Override
    public void onGenericItemSelected(User user) {
        mOnBehalfOf = user;
        ((android.widget.TextView) findViewById(R.id.create_post_on_behalf)).setText(
                getString(R.string.lbl_on_behalf_of) + ": " + user.getName());
    }

    private void save() {
        String title = mTitle.getText().toString().trim();
        String description = mDescription.getText().toString().trim();
        // Trimmed input is checked, and the warning shows only when both fields are empty: a title
        // of blanks with description "x" still saves.
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(description)) {
            Salute.warn(this, R.string.lbl_please_fill, Toast.LENGTH_SHORT).show();
            return;
        }
        Bounty bounty = mBounty != null ? mBounty : new Bounty();
        // Only a new bounty takes its type from the extras; an edited one keeps the type it
        // already had.
        if (mBounty == null) {
            bounty.setType(BundleUtil.getBountyTypeFromBundle(getIntent().getExtras()).name());
        }
        // The bounty's author is replaced only when a member was picked.
        if (mOnBehalfOf != null) bounty.setMyself(mOnBehalfOf);
        bounty.setTitle(title);
        bounty.setDescription(description);
        // The result is set and the screen finishes right after the save call, without waiting for
        // it to complete.
        Services.get().getBountyService().saveMyBounty(bounty);
        setResult(RESULT_OK);
        finish();
    }
}

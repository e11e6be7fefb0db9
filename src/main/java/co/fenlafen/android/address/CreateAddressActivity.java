/*
 * Hosts CreateAddressFragment in a single-frame layout to add or edit an address. Callers put the
 * address, possibly null, and a boolean flag into the intent extras, and onCreate reads both back
 * for the fragment. The screen is titled "add" when no address arrived and "edit" otherwise.
 */
package co.fenlafen.android.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.model.MailingAddress;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;

public class CreateAddressActivity extends BaseActivity {

    /**
     * Starts the screen without expecting a result and always stores true as the boolean extra.
     */
    public static void startActivity(Activity source, MailingAddress address) {
        final Intent intent = new Intent(source, CreateAddressActivity.class);
        Bundle args = new Bundle();
        BundleUtil.addAddressToBundle(args, address);
        BundleUtil.putExtraBoolean(args, true);
        intent.putExtras(args);
        source.startActivity(intent);
    }

    /**
     * The result returns to the calling fragment under actionRequestCode, and the caller chooses
     * the boolean flag here.
     */
    public static void startActivityForResult(Fragment source, MailingAddress address, boolean isAddressSelect, int actionRequestCode) {
        final Intent intent = new Intent(source.getContext(), CreateAddressActivity.class);
        Bundle args = new Bundle();
        BundleUtil.addAddressToBundle(args, address);
        BundleUtil.putExtraBoolean(args, isAddressSelect);
        intent.putExtras(args);
        source.startActivityForResult(intent, actionRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        initActionBar(true, true);

        Bundle args = getIntent().getExtras();
        MailingAddress mailingAddress = BundleUtil.getAddressFromBundle(args);

        setScreenTitle(mailingAddress == null ? R.string.lbl_add_address: R.string.lbl_edit_address);

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing one, so adding again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_fragment_containers,
                    CreateAddressFragment.newInstance(mailingAddress, BundleUtil.getExtraBoolean(getIntent().getExtras())))
                .commit();
        }
    }
}

/*
 * Feeds MailingAddress entities from a Firebase database Query into a RecyclerView through
 * BaseRecyclerAdapter, inflating one address row per item and binding it with AddressHolder. A
 * single listener, built in the constructor and shared by all rows, decides what taps do. In
 * selection mode, a row tap returns the address to the calling activity as its result and finishes
 * it. The more menu offers delete, after a confirmation dialog, or edit through
 * CreateAddressActivity.
 */
package co.fenlafen.android.address;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import co.fenlafen.android.R;
import co.fenlafen.android.model.MailingAddress;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.util.BundleUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.Query;

public class AddressesRecyclerViewAdapter extends BaseRecyclerAdapter<MailingAddress, AddressHolder>{

    /**
     * When false, row taps do nothing and only the more menu acts.
     */
    private final boolean mIsAddressSelect;
    private final AddressInteractionListener addressInteractionListener;

    public AddressesRecyclerViewAdapter(Query query, LifecycleOwner owner, BaseActivity activity, boolean isAddressSelect) {
        super(MailingAddress.class, AddressHolder.class, query, owner);
        mIsAddressSelect = isAddressSelect;
        this.addressInteractionListener = new AddressInteractionListener() {
            @Override
            public void onAddressClicked(MailingAddress address) {
                if (mIsAddressSelect){
                    // The address travels back packed into the result intent for the activity that
                    // asked for a selection.
                    Intent intent = BundleUtil.addressToIntent(address);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }

            @Override
            public void onMoreClicked(MailingAddress address) {
                AddressMoreMenuDialogFragment dialogFragment = AddressMoreMenuDialogFragment.newInstance();
                dialogFragment.show(activity.getSupportFragmentManager(), dialogFragment.getTag());
                dialogFragment.setOptionListener((option, button) -> {
                    switch (option) {
                        case DELETE:
                            // Deletion goes to the user service only after the user confirms with
                            // OK; cancel just closes the dialog. Options other than DELETE and
                            // EDIT fall out of the switch with no action.
                            MaterialDialog dialog = new MaterialDialog.Builder(activity)
                                    .title(R.string.Delete_this_address)
                                    .negativeText(R.string.cancel)
                                    .positiveText(android.R.string.ok)
                                    .onPositive((dialog1, which) -> {
                                        Services.get().getUserService().deleteMyAddress(address);
                                    })
                                    .build();
                            dialog.show();
                            break;
                        case EDIT:
                            // Edits through the plain start path, which always sets the activity's
                            // boolean extra to true.
                            CreateAddressActivity.startActivity(activity, address);
                            break;
                    }
                });
            }
        };
    }

    @NonNull
    @Override
    public AddressHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.address_list_item, parent, false);
        return new AddressHolder(view);
    }

    @Override
    protected void populateViewHolder(AddressHolder holder, MailingAddress entity, int position) {
        holder.setAddress(entity, addressInteractionListener);
    }

    public interface AddressInteractionListener {
        void onAddressClicked(MailingAddress address);
        void onMoreClicked(MailingAddress address);
    }
}

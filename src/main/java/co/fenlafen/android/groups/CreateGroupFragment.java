/*
 * Form for creating or editing a group or, when the passed user is a company, editing the
 * company's name, description and tax address. The arguments carry the user and a create flag;
 * onCreate reads them and decides company mode. onViewCreated then shows either the join-policy
 * spinner or the address row and, when editing, prefills the fields from view models. The
 * options-menu action validates the form and calls the group service: companies are updated, new
 * groups are created after member selection, and existing groups are updated. The address editor
 * returns its result through onActivityResult, and sticky settings events re-set up the action
 * menu.
 */
package co.fenlafen.android.groups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import co.fenlafen.android.R;
import co.fenlafen.android.address.AddressUtil;
import co.fenlafen.android.address.CreateAddressActivity;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.model.MailingAddress;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.OnDoneListener;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.CompanySettingModel;
import co.fenlafen.android.viewmodel.UserProfileModel;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class CreateGroupFragment extends Fragment {

    private EditText descriptionEt;
    private EditText nameET;
    private TextView addressTv;
    /**
     * Null until an address is loaded or picked; in company mode a null value blocks saving and
     * shows the fill-in prompt.
     */
    @Nullable
    private MailingAddress companyTaxAddress;
    private Spinner spinner;
    /**
     * The user taken from the arguments; it is the edited group or company, and when creating it
     * is passed to the service as the current user.
     */
    private User group;
    private boolean create;
    private boolean isCompany;
    /**
     * Request code that onActivityResult matches to recognise a result from the address editor.
     */
    private static final int REQ_COMPANY_ADDRESS = 1;
    /**
     * Kept from setupMenuItem so that settings-change events can set the same item up again.
     */
    private MenuItem mActionMenu;
    private TextInputLayout nameTL, descriptionTl;

    public static CreateGroupFragment newInstance(@Nullable User group, boolean create) {
        Bundle bundle = new Bundle();
        BundleUtil.addUserToBundle(bundle, group);
        BundleUtil.putExtraBoolean(bundle, create);
        CreateGroupFragment createGroupFragment = new CreateGroupFragment();
        createGroupFragment.setArguments(bundle);
        return createGroupFragment;
    }

    /**
     * Checks run in order (name, description, then the address for companies only). The first
     * failure sets its error and stops, so only one error shows at a time.
     */
    private void onMenuItemClick() {

        String groupName = nameET.getText().toString();
        String groupDescription = descriptionEt.getText().toString();
        if (StringUtils.trimToNull(groupName) == null) {
            nameTL.setError(getString(R.string.lbl_invalid_group_name));
        } else if (StringUtils.trimToNull(groupDescription) == null) {
            descriptionTl.setError(getString(R.string.lbl_invalid_group_description));
        } else if (companyTaxAddress == null && isCompany) {
            addressTv.setError(getString(R.string.lbl_invalid_address));
        } else {
            if (isCompany) {
                // The address is always marked as TAX before it is sent, whatever type it was
                // loaded or edited with.
                companyTaxAddress.setType(MailingAddress.AddressType.TAX.toString());
                Services.get().getGroupService().updateCompany(group, groupName, null, groupDescription, companyTaxAddress, null);
            } else {
                int pos = spinner.getSelectedItemPosition();
                // Position 0 is the placeholder with no policy. The user is prompted and the
                // spinner is opened, and the screen stays open.
                if (pos == 0) {
                    Salute.info(getActivity(), R.string.msg_select_join_policy, Toast.LENGTH_SHORT).show();
                    spinner.performClick();
                    return;
                }
                Group.JoiningStrategy joiningStrategy = getJoiningStrategy(pos);
                // Creation returns early so the activity closes only in the callback, after
                // members are picked; the shared finishActivity below would otherwise close the
                // screen under the picker.
                if (create) {
                    createGroup(requireActivity(), group, groupName, groupDescription, joiningStrategy, () -> {
                        Salute.info(getActivity(), R.string.msg_group_created).show();
                        Tools.finishActivity(getActivity());
                    });
                    return;
                } else {
                    Services.get().getGroupService().updateGroup(group, null, groupName,
                            null, groupDescription, joiningStrategy);
                }
            }
            Tools.finishActivity(getActivity());
        }
    }

    /**
     * Opens the member picker. When it reports the selected admins, a GENERIC group is created
     * with them and the listener's onDone runs.
     */
    private static void createGroup(
            @NonNull final FragmentActivity activity,
            @NonNull final User currentUser,
            final String groupName,
            final String groupDescription,
            final Group.JoiningStrategy joiningStrategy,
            final OnDoneListener listener) {
        SelectableMembersFragment frag = SelectableMembersFragment.newInstance((companyId, selectedAdmins) -> {
            Services.get().getGroupService().createGroup(currentUser,
                    Group.GroupType.GENERIC,
                    groupName,
                    groupDescription,
                    joiningStrategy,
                    selectedAdmins);
            listener.onDone();
        });
        frag.show(activity, SelectableMembersFragment.class.getSimpleName());
    }


    /**
     * Offsets by the placeholder at position 0: position 1 gives values()[0] and position 2 gives
     * values()[1].
     */
    private Group.JoiningStrategy getJoiningStrategy(int pos) {
        return Group.JoiningStrategy.values()[pos - 1];
    }

    /**
     * Does nothing for a null item. Otherwise the title reads create or save depending on the
     * mode, and the click runs the form submission.
     */
    private void refreshActionMenu(MenuItem menuItem) {
        if (menuItem == null) {
            return;
        }
        @StringRes int menuTitle = create ? R.string.lbl_create : R.string.lbl_save;
        mActionMenu = ViewUtils.setupMenuItem(getActivity(), menuItem, getString(menuTitle),
                true, view -> onMenuItemClick());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        group = BundleUtil.getUserFromBundle(getArguments());
        create = BundleUtil.getExtraBoolean(getArguments());
        // Company mode switches the form between a join-policy spinner and a tax-address row, and
        // changes what the menu action saves.
        isCompany = group.getKindAsEnum() == User.UserKind.COMPANY;
    }

    @Override
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_group_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameTL = view.findViewById(R.id.group_name_text_layout);
        nameTL.setHint(getString(isCompany ? R.string.lbl_company_name_hint : R.string.lbl_group_name_hint));

        descriptionTl = view.findViewById(R.id.group_description_text_layout);

        nameET = view.findViewById(R.id.group_name_et);
        descriptionEt = view.findViewById(R.id.group_description_et);
        addressTv = view.findViewById(R.id.group_address_tv);
        TextView joinLabel = view.findViewById(R.id.groupJoinLbl);
        spinner = view.findViewById(R.id.groupJoinSpinner);
        boolean showJoin = !isCompany;
        ViewUtils.setVisibility(showJoin ? View.VISIBLE : View.GONE,
                spinner, joinLabel);
        View addressLbl = view.findViewById(R.id.group_address_lbl);
        ViewUtils.setVisibility(isCompany ? View.VISIBLE : View.GONE,
                addressTv, addressLbl);
        if (isCompany) {
            // Starts with the fill-in prompt in the accent colour until an address is loaded or
            // picked.
            populateTaxAddress(null);
            addressTv.setOnClickListener(v -> CreateAddressActivity.startActivityForResult(CreateGroupFragment.this, companyTaxAddress, false, REQ_COMPANY_ADDRESS));
            if (!create) {
                CompanySettingModel companyModel = new ViewModelProvider(this).get(CompanySettingModel.class);
                companyModel.setCompanyId(group.getId());
                companyModel.companySettingsLiveData.observe(getViewLifecycleOwner(), companySetting -> {
                    // Once an address is set, whether loaded or picked in the editor, later
                    // emissions do not overwrite it.
                    if (companyTaxAddress != null) {
                        return;
                    }
                    if (companySetting != null && companySetting.getAddresses() != null
                            && !companySetting.getAddresses().isEmpty()) {
                        MailingAddress address = getAddressOfType(companySetting.getAddresses(), MailingAddress.AddressType.TAX);
                        populateTaxAddress(address);
                    }
                });
            }
        }
        joinLabel.setOnClickListener(v -> spinner.performClick());
        // The name comes from the arguments at once and is replaced by the profile name when that
        // arrives. The description is filled only if it is still empty, and the spinner only if it
        // is still at the placeholder, so edits made before loading survive.
        if (!create) {
            nameET.setText(group.getName());
            UserProfileModel groupDetailsViewModel = new ViewModelProvider(this).get(UserProfileModel.class);
            groupDetailsViewModel.setUserId(group.getId());
            groupDetailsViewModel.userProfileLiveData.observe(getViewLifecycleOwner(), profileLiteModel -> {
                if (profileLiteModel != null) {
                    if (profileLiteModel.getUser() != null) {
                        nameET.setText(profileLiteModel.getUser().getName());
                    }
                    if (descriptionEt.getText().toString().isEmpty()) {
                        descriptionEt.setText(profileLiteModel.getDescription());
                    }
                    if (showJoin) {
                        if (spinner.getSelectedItemPosition() == 0) {
                            Group.JoiningStrategy previousSelection = profileLiteModel.getJoiningStrategyAsEnum();
                            int max = spinner.getAdapter().getCount() - 1;
                            Timber.d("editGroup previousSelection %s -> %s max %s", previousSelection, previousSelection.ordinal(), max);
                            // Reverses the offset in getJoiningStrategy: ordinal plus one, capped
                            // at the last position. For example, ordinal 2 gives position 3, but
                            // with three entries the cap makes it 2.
                            spinner.setSelection(Math.min(max, previousSelection.ordinal() + 1));
                        }
                    }
                }
            });
        }
        AppUtil.subscribeToEventBus(this);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_create_action);
        refreshActionMenu(menuItem);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    public MailingAddress getAddressOfType(@NonNull Map<String, MailingAddress> addresses, MailingAddress.AddressType type) {
        for (MailingAddress address : addresses.values()) {
            if (address != null && address.getTypeAsEnum() == type) {
                return address;
            }
        }
        return null;
    }

    /**
     * Stores the address even when no view exists; the text and colour update only while the view
     * and a context are available.
     */
    public void populateTaxAddress(@Nullable final MailingAddress address) {
        Timber.d("populateEditableAddress %s", address);
        companyTaxAddress = address;
        if (addressTv != null && getContext() != null) {
            int colorRes = companyTaxAddress == null ? R.color.colorAccent : R.color.color_black;
            addressTv.setTextColor(ContextCompat.getColor(getContext(), colorRes));
            if (companyTaxAddress == null) {
                addressTv.setText(R.string.lbl_please_fill);
            } else {
                addressTv.setText(AddressUtil.listAddressContent(address, true));
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(SettingsChangeEvent event) {
        if (getView() == null) {
            return;
        }
        // Only company-settings and system-settings reasons re-run setup on the kept menu item;
        // other reasons are ignored.
        AppUtil.executeIfMemberOf(() -> {
            refreshActionMenu(mActionMenu);
        }, event.getReason(), new SettingsChangeEvent.Reason[]{SettingsChangeEvent.Reason.COMPANY_SETTINGS,
                SettingsChangeEvent.Reason.SYSTEM_SETTINGS});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or any other request code leaves the current address unchanged.
        if (requestCode == REQ_COMPANY_ADDRESS && resultCode == Activity.RESULT_OK) {
            populateTaxAddress(BundleUtil.getAddressFromIntent(data));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Builds one clickable entry row for the MyHub list from a drawer item definition. The view
 * inflates its own binding, and the static setup fills in the icon and title for the item kind.
 * setup also wires clicks to the drawer handler and appends the row to the given container. A
 * click sends the definition's effective action when it is non-empty, and otherwise sends the item
 * itself. getCustomizableView lets callers reach either the whole row or only its content area.
 */
package co.fenlafen.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.databinding.MyHubActivityEntryBinding;
import co.fenlafen.android.drawer.AppDrawer;
import co.fenlafen.android.drawer.OnDrawerNavigation;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import org.apache.commons.lang3.StringUtils;

/**
 * The lint check is silenced because only the Context constructor exists, so this view is built in
 * code and not inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class MyHubActivityEntryLayout extends FrameLayout {

    public MyHubActivityEntryLayout(@NonNull Context context) {
        super(context);
        // The instance initializer has already run by this point, so the binding exists before the
        // padding is set.
        setPadding(0, getResources().getDimensionPixelSize(R.dimen.default_padding), 0, 0);
    }

    final MyHubActivityEntryBinding binding;

    {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing true attaches the inflated root as a child of this FrameLayout, so callers add
        // only this layout to their container.
        binding = MyHubActivityEntryBinding.inflate(inflater, this, true);
    }

    /**
     * Creates a MyHub entry for a drawer item, binds it and adds it to the container.
     *
     * @param itemDef definition for the menu entry
     * @param container container of this
     * @param drawerHandler handler notified when the entry is clicked
     * @return the created entry layout
     */
    public static MyHubActivityEntryLayout setup(
            final AppDrawer.ItemDef itemDef,
            final ViewGroup container,
            final OnDrawerNavigation drawerHandler) {

        final MyHubActivityEntryLayout layout = new MyHubActivityEntryLayout(container.getContext());
        // The action is read when the click happens, not during setup. With a null or empty
        // action, the click goes to onItemSelected.
        layout.binding.getRoot().setOnClickListener(view -> {
            final String action = itemDef.getEffectiveAction();
            if (StringUtils.isNotEmpty(action)) {
                drawerHandler.onCustomSelected(action);
            } else {
                drawerHandler.onItemSelected(itemDef.getItem());
            }
        });

        // An item value with no case here keeps the icon and title from the inflated layout.
        switch (itemDef.getItem()) {
            case NEW:
            case CHATS:
            case GROUPS:
            case CREATE_GROUP:
                layout.binding.icon.setIcon(new IconicsDrawable(container.getContext(),
                        itemDef.getItem().icon));
                layout.binding.title.setText(itemDef.getItem().label);
                break;
            case SENT:
                layout.binding.icon.setImageResource(R.drawable.ic_baseline_outbox_24);
                layout.binding.title.setText(itemDef.getItem().label);
                break;
            case INVITE:
                layout.binding.icon.setImageResource(R.drawable.ic_baseline_ios_share_24);
                // INVITE shows a fixed label resource instead of the item's own label.
                layout.binding.title.setText(R.string.lbl_invite_friends);
                break;
            case REFERRAL_CODE:
                layout.binding.icon.setIcon(new IconicsDrawable(container.getContext(),
                        GoogleMaterial.Icon.gmd_library_add));
                layout.binding.title.setText(itemDef.getItem().label);
                break;
            case CUSTOM:
                // The icon comes from the custom definition, with image_placeholder passed as the
                // fallback drawable.
                ViewUtils.loadImage(layout.binding.icon,
                        itemDef.getCustom().getIcon(),
                        R.drawable.image_placeholder,
                        null, false);
                layout.binding.title.setText(itemDef.getCustom().getLabel());
                break;
        }

        // The row is appended last, so repeated setup calls keep the rows in call order.
        container.addView(layout);

        return layout;
    }

    public enum Type {
        CREATE,
        SENT,
        CHATS,
        INVITE_FRIEND,
        ADD_REFERRAL,
        CUSTOM,
    }

    public View getCustomizableView(final boolean isEntireView) {
        // With false, callers get only the inner contentContainer, so the padding and the click
        // listener on the root stay as they are.
        return isEntireView ? binding.getRoot() : binding.contentContainer;
    }
}

/*
 * Binds one MailingAddress into a list row. The first line shows line one, and the second shows
 * the AddressUtil summary without line one. Taps on the row or its more-menu view go to the
 * adapter's listener along with the bound address.
 */
package co.fenlafen.android.address;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.MailingAddress;

class AddressHolder extends RecyclerView.ViewHolder {

    private final TextView addressLine1;
    private final TextView addressLine2;
    private final View moreMenu;

    AddressHolder(View itemView) {
        super(itemView);
        addressLine1 = itemView.findViewById(R.id.address_line_1);
        addressLine2 = itemView.findViewById(R.id.address_line_2);
        moreMenu = itemView.findViewById(R.id.address_more_menu);
    }

    /**
     * Runs on every bind and replaces both click listeners, so a recycled row never reports the
     * address it showed before.
     */
    void setAddress(MailingAddress address, AddressesRecyclerViewAdapter.AddressInteractionListener listener) {
        addressLine1.setText(address.getLine1());

        addressLine2.setText(AddressUtil.listAddressContent(address, false));

        moreMenu.setOnClickListener(v -> listener.onMoreClicked(address));

        itemView.setOnClickListener(v -> listener.onAddressClicked(address));
    }
}

/*
 * Shows one order-summary section as a vertical stack of plain text lines, rebuilt on each
 * populate, then adds itself to the given container.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.ShoppingCart.OrderSummary;
import co.fenlafen.android.util.CurrencyUtils;

/**
 * One section of an order summary: its title by how it is paid, then subtotal, delivery,
 * discount and total; the last section's total stands out.
 */
public class OrderSummarySectionLayout extends LinearLayout {

    public OrderSummarySectionLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void populate(ViewGroup container, OrderSummary.OrderSectionType type, OrderSummary.OrderSection section,
                         boolean isLast) {
        // Clears earlier lines so a repeated populate does not stack them. The view must still
        // have no parent, since addView below fails on a view that already has one.
        removeAllViews();
        addLine(getContext().getString(titleOf(type)), null, true);
        addLine(getContext().getString(R.string.lbl_subtotal), section.getSubtotal(), false);
        // The delivery-fee and discount lines appear only when those amounts are present, while
        // subtotal and total are always added.
        if (section.getDeliveryFee() != null) addLine(getContext().getString(R.string.lbl_delivery_fee), section.getDeliveryFee(), false);
        if (section.getDiscount() != null) addLine(getContext().getString(R.string.lbl_discount), section.getDiscount(), false);
        addLine(getContext().getString(R.string.lbl_total), section.getTotal(), isLast);
        container.addView(this);
    }

    private static int titleOf(OrderSummary.OrderSectionType type) {
        // Both on-delivery types title the section as pay on delivery, and every other type as pay
        // in app.
        switch (type) {
            case ON_DELIVERY:
            case ON_DELIVERY_RESELLER_PAYMENT:
                return R.string.lbl_pay_on_delivery;
            default:
                return R.string.lbl_pay_in_app;
        }
    }

    private void addLine(String label, Reward amount, boolean bold) {
        TextView line = new TextView(getContext());
        // A null amount, as for the title, prints the label alone; otherwise the line reads
        // "label: amount".
        line.setText(amount == null ? label : label + ": " + CurrencyUtils.formatReward(getContext(), amount));
        if (bold) line.setTypeface(line.getTypeface(), Typeface.BOLD);
        addView(line);
    }
}

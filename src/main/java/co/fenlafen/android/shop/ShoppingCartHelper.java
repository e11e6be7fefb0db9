/*
 * Reads the payment options from the user's settings and presents them to the cart.
 * getPaymentOptions folds missing settings, missing options and an empty list into null, so
 * callers test only for null. getLabel maps a payment type to its string, and
 * PaymentOptionsAdapter uses it to show each option's label in a plain list row.
 */
package co.fenlafen.android.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.BaseSettings.PaymentOptions.PaymentOption;
import co.fenlafen.android.model.BaseSettings.PaymentOptions.PaymentType;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.service.Services;

import java.util.List;

/**
 * The company's payment options.
 */
public class ShoppingCartHelper {

    /**
     * The configured options; null when there are none.
     */
    @Nullable
    public static List<PaymentOption> getPaymentOptions() {
        Settings settings = Services.get().getUserService().getSettings();
        List<PaymentOption> options = settings != null && settings.getPaymentOptions() != null
                ? settings.getPaymentOptions().getOptions() : null;
        return options == null || options.isEmpty() ? null : options;
    }

    /**
     * Paid on delivery: the courier needs a phone number.
     */
    public static boolean isPhoneRequired(PaymentType paymentType) {
        // A null type needs no phone.
        return paymentType != null && paymentType.isOnDelivery();
    }

    /**
     * Every type besides CASH_ON_DELIVERY and WITH_POINTS falls to the card label.
     */
    public static String getLabel(Context context, PaymentType paymentType) {
        switch (paymentType) {
            case CASH_ON_DELIVERY:
                return context.getString(R.string.lbl_cash_on_delivery);
            case WITH_POINTS:
                return context.getString(R.string.lbl_with_points);
            default:
                return context.getString(R.string.lbl_with_card);
        }
    }

    /**
     * The options by their labels.
     */
    public static class PaymentOptionsAdapter extends ArrayAdapter<PaymentOption> {
        public PaymentOptionsAdapter(Context context, List<PaymentOption> options) {
            super(context, android.R.layout.simple_list_item_1, options);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The row is the platform's simple_list_item_1, a single TextView, so the cast holds;
            // the base adapter's text is then replaced by the option's label.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(getLabel(getContext(), getItem(position).getPaymentTypeAsEnum()));
            return view;
        }
    }
}

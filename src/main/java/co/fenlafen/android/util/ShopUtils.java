/*
 * Fills shop views from the user's saved addresses and cards and from cart contents, and shows the
 * order-completed dialog. Each populate method sets a view's text and its R.id.tag_state tag. The
 * tag records whether the field is empty, holds the user's default, or holds another chosen value.
 * Cart totals are built in three steps. The listed products are copied into a ShoppingCart keyed
 * by id. Each priced product's money and points are multiplied by its quantity. The results are
 * then summed with Reward.sum.
 */
package co.fenlafen.android.util;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.address.AddressUtil;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.model.MailingAddress;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.ui.database.ObservableSnapshotArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shop helpers: the cart's fields and prices, the order-completed dialog.
 */
public class ShopUtils {
    /**
     * Tag values for R.id.tag_state. Empty means no address or card exists, default means the
     * user's own default is shown, and filled means any other value.
     */
    static final String TAG_EMPTY = "empty";
    static final String TAG_DEFAULT = "default";
    static final String TAG_FILLED = "filled";

    public static void displayOrderCompletedDialog(BaseActivity activity, OrderMode orderMode, boolean isFastDelivery,
                                                   DialogInterface.OnDismissListener onDismiss) {
        new MaterialDialog.Builder(activity)
                .title(R.string.title_order_completed)
                .content(isFastDelivery ? R.string.msg_order_completed_fast
                        : orderMode == OrderMode.PROMOTION ? R.string.msg_order_completed_gift
                        : R.string.msg_order_completed)
                .positiveText(R.string.ok)
                .dismissListener(onDismiss)
                .show();
    }

    public static void populateAddress(TextView view, MailingAddress address, boolean asDefault, boolean withLineOne) {
        view.setText(AddressUtil.listAddressContent(address, withLineOne));
        // asDefault only chooses the tag; the text is the same either way.
        view.setTag(R.id.tag_state, asDefault ? TAG_DEFAULT : TAG_FILLED);
    }

    public static void populateCardInfo(TextView view, CardInfo cardInfo) {
        populateCardInfo(view, cardInfo, false);
    }

    public static void populateCardInfo(TextView view, CardInfo cardInfo, boolean asDefault) {
        view.setText(cardInfo.toString());
        view.setTag(R.id.tag_state, asDefault ? TAG_DEFAULT : TAG_FILLED);
    }

    /**
     * Shows my default (first shipping, else first) address tagged "default", or an "add address"
     * prompt tagged "empty".
     */
    @Nullable
    public static MailingAddress populateMyDefaultAddress(TextView view) {
        MailingAddress result = null;
        // Takes the first address, then replaces it with the first shipping address if the one
        // held is not a shipping address. For example, [A (not shipping), B (shipping), C
        // (shipping)] yields B.
        for (MailingAddress address : Services.get().getUserService().getMyAddresses()) {
            if (result == null || (address.getTypeAsEnum() == MailingAddress.AddressType.SHIPPING
                    && result.getTypeAsEnum() != MailingAddress.AddressType.SHIPPING)) {
                result = address;
            }
        }
        if (result != null) {
            populateAddress(view, result, true, true);
        } else {
            // With no addresses, the view shows the prompt with the empty tag, and null is
            // returned.
            view.setText(R.string.lbl_add_address);
            view.setTag(R.id.tag_state, TAG_EMPTY);
        }
        return result;
    }

    /**
     * Shows my first payment card tagged "default", or an "add card" prompt tagged "empty".
     */
    @Nullable
    public static CardInfo populateMyDefaultPaymentMethod(TextView view) {
        List<CardInfo> cards = Services.get().getUserService().getMyCards();
        if (!cards.isEmpty()) {
            // The first card counts as the default; no other card is looked at.
            populateCardInfo(view, cards.get(0), true);
            return cards.get(0);
        }
        view.setText(R.string.lbl_add_payment_card);
        view.setTag(R.id.tag_state, TAG_EMPTY);
        return null;
    }

    /**
     * Price times quantity of each product that has a price.
     */
    public static List<Reward> getShoppingCartPrices(ShoppingCart cart) {
        List<Reward> prices = new ArrayList<>();
        if (cart.getProducts() != null) {
            for (ShoppingCart.ProductInfo product : cart.getProducts().values()) {
                // Products without a price add nothing to the list; a quantity of 0 adds a zero
                // price.
                if (product.getPrice() != null) prices.add(times(product.getPrice(), product.getQuantity()));
            }
        }
        return prices;
    }

    private static Reward times(Reward price, int quantity) {
        Reward result = new Reward();
        // Money and points are scaled separately. A price of 2.50 money and 10 points at quantity
        // 3 gives 7.50 and 30 points, and a part missing from the price stays unset on the result.
        if (price.hasMoney()) result.setMoney(price.getMoney().multiply(BigDecimal.valueOf(quantity)));
        if (price.getPoints() != null) {
            result.setPoints(new co.fenlafen.android.model.Points(price.getPoints().getAmount() * quantity,
                    price.getPoints().getCurrency()));
        }
        return result;
    }

    /**
     * The cart's products, as the list shows them.
     */
    public static void populateCartProducts(ShoppingCart cart, ObservableSnapshotArray<ShoppingCart.ProductInfo> items) {
        Map<String, ShoppingCart.ProductInfo> products = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            ShoppingCart.ProductInfo product = items.get(i);
            // A product read without an id takes its snapshot key, so every entry has a map key. A
            // later item with an equal id replaces the earlier one, while LinkedHashMap keeps the
            // list's order.
            if (product.getId() == null) product.setId(items.getSnapshot(i).getKey());
            products.put(product.getId(), product);
        }
        cart.setProducts(products);
    }

    /**
     * Adds a line with the total of the listed products.
     */
    public static void populateCartTotal(ViewGroup container, ObservableSnapshotArray<ShoppingCart.ProductInfo> items) {
        // A fresh cart holds only the listed products, so nothing else enters the total.
        ShoppingCart cart = new ShoppingCart();
        populateCartProducts(cart, items);
        TextView total = new TextView(container.getContext());
        total.setGravity(Gravity.END);
        total.setText(container.getContext().getString(R.string.frm_total,
                CurrencyUtils.formatReward(container.getContext(), Reward.sum(getShoppingCartPrices(cart)))));
        // Each call adds a new line, so calling it twice on the same container shows two totals.
        container.addView(total);
    }

    public enum PromoFlowResult {
        NONE, REGULAR_ORDER, FAST_DELIVERY_ORDER
    }

    public enum OrderMode {
        REGULAR, PROMOTION
    }
}

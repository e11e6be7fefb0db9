/*
 * Shows the order summary for a promotion's free product before the user confirms it. The name
 * comes from the current Firebase user, and the address and product come from
 * PromotionFlowHandler's selections. The delivery fee and total are filled in later, when the
 * promotion lookup returns. Both the continue and add-payment buttons confirm the order through
 * the flow handler.
 */
package co.fenlafen.android.start;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.address.AddressUtil;
import co.fenlafen.android.model.MailingAddress;
import co.fenlafen.android.model.Money;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.shop.PromotionFlowHandler;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.OrderProductAdapter;
import co.fenlafen.android.util.CurrencyUtils;

import com.google.firebase.auth.FirebaseUser;

import java.util.Collections;

public class OrderConfirmationActivity extends BaseActivity {
    TextView deliveryNameTextView;
    TextView deliveryAddressTextView;
    TextView deliveryCityAndStateTextView;
    RecyclerView deliveryItemsRecyclerView;
    TextView deliveryFeeTextView;
    TextView deliveryTotalTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);

        findViewById(R.id.continueBtn).setOnClickListener(v -> PromotionFlowHandler.getInstance().onOrderConfirmed(this));
        findViewById(R.id.addPaymentButton).setOnClickListener(v -> PromotionFlowHandler.getInstance().onOrderConfirmed(this));
        findViewById(R.id.backIcon).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.skip_promotion).setOnClickListener(v -> PromotionFlowHandler.getInstance().skipPromotion(this));

        deliveryNameTextView = findViewById(R.id.deliveryName);
        deliveryAddressTextView = findViewById(R.id.deliveryAddress);
        deliveryCityAndStateTextView = findViewById(R.id.deliveryCityAndState);

        FirebaseUser user = Services.get().getCurrentUser();
        // With no signed-in user, the name keeps whatever the layout shows.
        if (user != null) {
            deliveryNameTextView.setText(user.getDisplayName());
        }

        MailingAddress address = PromotionFlowHandler.getInstance().getSelectedAddress();
        // The first address line goes in one view; the second view holds text built by AddressUtil
        // from the same address.
        if (address != null) {
            deliveryAddressTextView.setText(address.getLine1());
            deliveryCityAndStateTextView.setText(AddressUtil.listAddressContent(address, false));
        }

        deliveryItemsRecyclerView = findViewById(R.id.deliveryItemsRecyclerView);
        deliveryFeeTextView = findViewById(R.id.deliveryFeeText);
        deliveryTotalTextView = findViewById(R.id.orderTotalText);

        ShoppingCart.ProductInfo productInfo = PromotionFlowHandler.getInstance().getSelectedFreeProduct();
        // Without a selected product, the item list, fee and total stay unfilled and no promotion
        // request is made.
        if (productInfo != null) {
            deliveryItemsRecyclerView.setAdapter(new OrderProductAdapter(Collections.singletonList(productInfo)));

            // The fee and total are set in the callback, so they stay at their layout values until
            // the promotion result arrives.
            Services.get().getUserService().getPromotion(
                    PromotionFlowHandler.getInstance().getPromotionId(),
                    result -> {
                        Reward fee;
                        // When the promotion data or its fee is missing, the fee falls back to
                        // zero in the user's own currency.
                        if (result.getData() != null && result.getData().getDeliveryFee() != null) {
                            fee = result.getData().getDeliveryFee();
                        } else {
                            fee = Reward.valueOf(Money.zero(
                                    Services.get().getUserService().getSettings().getMyCurrency()));
                        }
                        deliveryFeeTextView.setText(CurrencyUtils.formatReward(this, fee));
                        // The total is the fee plus the product's price, with the price wrapped
                        // through Reward.valueOf. A product without a price passes null to
                        // valueOf.
                        deliveryTotalTextView.setText(CurrencyUtils.formatReward(this,
                                fee.add(Reward.valueOf(productInfo.getPrice() != null ? productInfo.getPrice().getMoney() : null))));
                    });
        }
    }
}

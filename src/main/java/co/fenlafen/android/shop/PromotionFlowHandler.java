/*
 * Carries the state of a promotion's free-gift order across the address, confirmation and main
 * screens, as a process-wide singleton. start reads the promotion, builds the gift product and
 * opens address entry. onAddressEntered stores the address and opens the confirmation screen.
 * onOrderConfirmed places an order with both and sets the result that the main screen reads
 * through getResult. cleanup drops the instance, so the next flow starts again from NONE.
 */
package co.fenlafen.android.shop;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainWelcomeType;
import co.fenlafen.android.model.MailingAddress;
import co.fenlafen.android.model.PromotionInfo;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.start.EnterAddressActivity;
import co.fenlafen.android.start.OrderConfirmationActivity;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.ShopUtils;

import java.util.Collections;

/**
 * The free-gift flow of a promotion: the delivery address, the confirmation, the order; the main
 * screen then tells how it went.
 */
public class PromotionFlowHandler {
    /**
     * Created lazily; cleanup clears it, and the flow's state lives only as long as this instance.
     */
    private static PromotionFlowHandler sInstance;

    /**
     * NONE until an order is placed; skipPromotion resets it.
     */
    private ShopUtils.PromoFlowResult result = ShopUtils.PromoFlowResult.NONE;
    private String promotionId;
    private MailingAddress selectedAddress;
    private ShoppingCart.ProductInfo selectedFreeProduct;
    /**
     * Set from the promotion; decides which result a placed order reports.
     */
    private boolean fastDelivery;

    @NonNull
    public static synchronized PromotionFlowHandler getInstance() {
        if (sInstance == null) sInstance = new PromotionFlowHandler();
        return sInstance;
    }

    public static synchronized void cleanup() {
        sInstance = null;
    }

    /**
     * Starts the flow of the promotion: its first product is the gift. A promotion that cannot be
     * read leads to the main screen.
     */
    public void start(Activity activity, String promotionId) {
        this.promotionId = promotionId;
        // The callback runs once the promotion has been read, which may be after the user has
        // left; the activity is used as captured.
        Services.get().getUserService().getPromotion(promotionId, info -> {
            PromotionInfo promotion = info.getData();
            // A null promotion, null products or an empty list all skip the flow, so get(0) below
            // always has an element.
            if (promotion == null || promotion.getProducts() == null || promotion.getProducts().isEmpty()) {
                skipPromotion(activity);
                return;
            }
            // Only the first product is used; a promotion with two products gifts the first one
            // only.
            PromotionInfo.ProductInfo gift = promotion.getProducts().get(0);
            ShoppingCart.ProductInfo product = new ShoppingCart.ProductInfo();
            // The SKU serves as the cart product's id and as its title; the promotion's product id
            // goes to bountyId.
            product.setId(gift.getSku());
            product.setBountyId(gift.getProductId());
            product.setMerchantId(gift.getMerchantId());
            product.setTitle(gift.getSku());
            // The quantity is fixed at one; the price is the gift's main price, or null when it
            // has none.
            product.setQuantity(1);
            product.setPrice(gift.getAsPrice() != null ? gift.getAsPrice().getMainPrice() : null);
            selectedFreeProduct = product;
            // Any non-empty delivery fee marks fast delivery; a null or empty fee means regular
            // delivery.
            fastDelivery = promotion.getDeliveryFee() != null && !promotion.getDeliveryFee().isEmpty();
            activity.startActivity(new Intent(activity, EnterAddressActivity.class));
        });
    }

    @NonNull
    public ShopUtils.PromoFlowResult getResult() {
        return result;
    }

    public void onAddressEntered(Activity activity, MailingAddress address) {
        selectedAddress = address;
        activity.startActivity(new Intent(activity, OrderConfirmationActivity.class));
    }

    /**
     * Leaves the flow for the main screen.
     */
    public void skipPromotion(Activity activity) {
        // Reset so the main screen shows no order message.
        result = ShopUtils.PromoFlowResult.NONE;
        MainActivity.startActivity(activity, MainWelcomeType.UNKNOWN);
        activity.finish();
    }

    /**
     * Places the gift's order; on success the main screen shows it was placed.
     */
    public void onOrderConfirmed(Activity activity) {
        ShoppingCart cart = new ShoppingCart();
        // The cart id is the promotion id, so the order is keyed by the promotion.
        cart.setId(promotionId);
        cart.setPromotionId(promotionId);
        cart.setDeliveryAddress(selectedAddress);
        // A one-entry map keyed by the product id; start must have set selectedFreeProduct first.
        cart.setProducts(Collections.singletonMap(selectedFreeProduct.getId(), selectedFreeProduct));
        // The progress dialog is shown only for a BaseActivity, and every outcome below hides it.
        if (activity instanceof BaseActivity) ((BaseActivity) activity).showProgressDialog();
        try {
            Services.get().getBountyService().placeOrder(cart, placed -> {
                if (activity instanceof BaseActivity) ((BaseActivity) activity).hideProgressDialog();
                // On failure the user stays on the confirmation screen with the error, and the
                // result is left unchanged.
                if (placed.hasData()) {
                    result = fastDelivery ? ShopUtils.PromoFlowResult.FAST_DELIVERY_ORDER
                            : ShopUtils.PromoFlowResult.REGULAR_ORDER;
                    MainActivity.startActivity(activity, MainWelcomeType.UNKNOWN);
                    activity.finish();
                } else {
                    Salute.error(activity, placed.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (BaseService.ValidationException e) {
            // placeOrder can throw before any callback runs, so the dialog is hidden here since no
            // callback will hide it.
            if (activity instanceof BaseActivity) ((BaseActivity) activity).hideProgressDialog();
            Salute.error(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Nullable
    public MailingAddress getSelectedAddress() {
        return selectedAddress;
    }

    @Nullable
    public ShoppingCart.ProductInfo getSelectedFreeProduct() {
        return selectedFreeProduct;
    }

    public String getPromotionId() {
        return promotionId;
    }
}

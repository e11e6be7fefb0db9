/*
 * Tests the shopping cart screen in SingleFragActivity against the test server in app.server and
 * the database. cart starts from a bare activity, captures the intent from startCartForResult and
 * builds the cart from it. It then waits until the summary shows "Total:", so every test starts
 * after the server's first summary. Tests change quantity, coupon, payment type, address and card,
 * then check the summary text, toasts and values under carts/u1/current.
 */
package co.fenlafen.android.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.AppTestRule;
import co.fenlafen.android.R;
import co.fenlafen.android.address.MyAddressesActivity;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.service.UserService;
import co.fenlafen.android.start.AddPaymentActivity;
import co.fenlafen.android.util.SingleFragActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    private static SingleFragActivity openCart() {
        return cart().get();
    }

    private static ActivityController<SingleFragActivity> cart() {
        // startCartForResult needs a launching activity, so a plain one is built and its started
        // intent is captured through its shadow.
        android.app.Activity market = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SingleFragActivity.startCartForResult(market, UserService.MY_CART, null);
        Intent intent = shadowOf(market).getNextStartedActivity();
        ActivityController<SingleFragActivity> controller = Robolectric.buildActivity(SingleFragActivity.class, intent).setup();
        AppTestRule.idleUntil(() -> summary(controller.get()).contains("Total:"));
        return controller;
    }

    /** The texts of the order summary's sections. */
    private static String summary(SingleFragActivity cart) {
        // Tests match substrings of these joined texts, such as "Total: 25.00 USD".
        return AppTestRule.texts(cart.findViewById(R.id.cart_sections_container));
    }

    private static void placeOrder(SingleFragActivity cart) {
        cart.findViewById(R.id.placeOrderButton).performClick();
        AppTestRule.idle();
    }

    @Test
    public void changingAQuantityRecalculatesTheSummaryOnTheServer() {
        SingleFragActivity cart = openCart();
        // The summary is the assertion message so a failure shows the actual totals.
        assertTrue(summary(cart), summary(cart).contains("Total: 25.00 USD"));
        RecyclerView products = cart.findViewById(R.id.shopping_cart_recycler_view);
        // The first row is the mug; one more unit raises 25.00 to 37.50, a step of 12.50, and
        // stores quantity 3.
        AppTestRule.row(products, 0).findViewById(R.id.cart_product_plus).performClick();
        AppTestRule.idleUntil(() -> summary(cart).contains("Total: 37.50 USD"));
        assertEquals(3L, AppTestRule.read("carts/u1/current/products/mug/quantity").getValue());
    }

    @Test
    public void aSummaryThatFailsAfterTheCartIsLeftShowsNoWarning() {
        ActivityController<SingleFragActivity> controller = cart();
        // With the server stopped, the summary request made by the next click fails.
        app.server.stop();
        RecyclerView products = controller.get().findViewById(R.id.shopping_cart_recycler_view);
        AppTestRule.row(products, 0).findViewById(R.id.cart_product_plus).performClick();
        // the cart is left right after it asks for the summary
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> controller.pause().stop().destroy());
        int toasts = ShadowToast.shownToastCount();
        AppTestRule.idleFor(1000);
        // No new toast within 1000 ms means the late failure was not reported on the destroyed
        // screen.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aCouponDiscountsTheOrder() {
        SingleFragActivity cart = openCart();
        ((EditText) cart.findViewById(R.id.cart_item_coupon_field)).setText("SAVE10");
        cart.findViewById(R.id.cart_item_apply_coupon_btn).performClick();
        // SAVE10 takes 10% off: 25.00 − 2.50 = 22.50, and the coupon is stored on the cart.
        AppTestRule.idleUntil(() -> summary(cart).contains("Total: 22.50 USD"));
        assertEquals("SAVE10", AppTestRule.read("carts/u1/current/coupon").getValue());
    }

    @Test
    public void aCardOrderIsDeclinedByTheUnpaidPaymentServiceAndCashOnDeliveryNeedsAPhone() {
        SingleFragActivity cart = openCart();
        // The delivery address starts as the user's stored address.
        assertTrue(((TextView) cart.findViewById(R.id.cart_delivery_address)).getText().toString().startsWith("1 Main Street"));
        placeOrder(cart);
        // String.valueOf guards against no toast yet; the default card order is refused with HTTP
        // 402.
        AppTestRule.idleUntil(() -> String.valueOf(AppTestRule.latestToast()).contains("Failed to place the order! [HTTP 402]"));

        // cash on delivery needs a phone
        FirebaseDatabase.getInstance().getReference("carts/u1/current/paymentType")
                .setValue(BaseSettings.PaymentOptions.PaymentType.CASH_ON_DELIVERY.name());
        AppTestRule.idle();
        placeOrder(cart);
        // Cash on delivery without a phone fails locally with a toast before any order is placed.
        assertEquals(cart.getString(R.string.lbl_add_valid_delivery_phone_number), AppTestRule.latestToast());

        ((EditText) cart.findViewById(R.id.cart_delivery_phone_et)).setText("+40721000111");
        cart.findViewById(R.id.cart_delivery_phone_btn).performClick();
        placeOrder(cart);
        AppTestRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Once a phone is saved the order completes, and dismissing the dialog opens
        // BountyDetailsActivity and empties the cart's products.
        assertEquals(cart.getString(R.string.title_order_completed), done.getTitleView().getText().toString());
        done.dismiss();
        AppTestRule.idle();
        assertEquals(BountyDetailsActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, AppTestRule.read("carts/u1/current/products").getValue());
    }

    @Test
    public void aPaidCardOrderGoesThrough() {
        // This processor accepts only a card whose last four digits are 4242, so the cart's card
        // goes through and one order is stored.
        app.server.setPaymentProcessor((card, amount) -> "4242".equals(card.getLast4()));
        SingleFragActivity cart = openCart();
        placeOrder(cart);
        AppTestRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(1, AppTestRule.read("orders/u1").getChildrenCount());
    }

    @Test
    public void anOrderNeedsAnAddressAndEnoughPoints() {
        // The stored addresses are removed, and the product price becomes 1000 points.
        FirebaseDatabase.getInstance().getReference("addresses/u1").removeValue();
        FirebaseDatabase.getInstance().getReference("carts/u1/current/products/mug/price")
                .setValue(Map.of("points", Map.of("amount", 1000, "currency", "POINT")));
        SingleFragActivity cart = openCart();
        placeOrder(cart);
        assertEquals(cart.getString(R.string.lbl_please_fill_in_delivery_address), AppTestRule.latestToast());

        FirebaseDatabase.getInstance().getReference("carts/u1/current/deliveryAddress")
                .setValue(Map.of("line1", "2 Side Street", "city", "Cluj", "countryCode", "RO", "postalCode", "400002"));
        AppTestRule.idle();
        placeOrder(cart);
        // With an address set, the toast asks for 2000 points, which fits two units at 1000 each.
        assertTrue(AppTestRule.latestToast(), AppTestRule.latestToast().contains("2000 points"));
    }

    @Test
    public void theAddressIsChosenFromMyAddressesAndANewCardIsAdded() {
        FirebaseDatabase.getInstance().getReference("addresses/u1/a2")
                .setValue(Map.of("id", "a2", "line1", "9 Hill Road", "city", "Brasov", "countryCode", "RO"));
        SingleFragActivity cart = openCart();
        // Tapping the address opens MyAddressesActivity; row 1 is the added a2 address. Its result
        // is handed back to the cart by hand.
        cart.findViewById(R.id.cart_delivery_address).performClick();
        Intent pick = shadowOf(cart).getNextStartedActivity();
        MyAddressesActivity addresses = Robolectric.buildActivity(MyAddressesActivity.class, pick).setup().get();
        AppTestRule.idle();
        AppTestRule.row(addresses.findViewById(R.id.my_addresses_list), 1).performClick();
        shadowOf(cart).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        AppTestRule.idle();
        assertEquals("9 Hill Road, Brasov, RO",
                ((TextView) cart.findViewById(R.id.cart_delivery_address)).getText().toString());
        assertEquals("Brasov", AppTestRule.read("carts/u1/current/deliveryAddress/city").getValue());

        // With every card removed, reopening the cart must still show the chosen address, not the
        // default one.
        FirebaseDatabase.getInstance().getReference("paymentCards/u1").removeValue();
        AppTestRule.idle();
        SingleFragActivity emptyCart = openCart();
        // the chosen address stays the cart's; my default one does not replace it
        assertEquals("9 Hill Road, Brasov, RO",
                ((TextView) emptyCart.findViewById(R.id.cart_delivery_address)).getText().toString());
        emptyCart.findViewById(R.id.cart_payment_method).performClick();
        Intent add = shadowOf(emptyCart).getNextStartedActivity();
        AddPaymentActivity addCard = Robolectric.buildActivity(AddPaymentActivity.class, add).setup().get();
        ((EditText) addCard.findViewById(R.id.add_payment_holder)).setText("Ana Pop");
        ((EditText) addCard.findViewById(R.id.add_payment_number)).setText("4111 1111 1111 1112");
        ((EditText) addCard.findViewById(R.id.add_payment_expiry)).setText("01/30");
        // A number that differs from a valid one only in its last digit is refused with the
        // invalid-field error.
        addCard.findViewById(R.id.add_payment_save).performClick();
        assertEquals(addCard.getString(R.string.error_field_invalid),
                ((EditText) addCard.findViewById(R.id.add_payment_number)).getError());
        ((EditText) addCard.findViewById(R.id.add_payment_number)).setText("4111 1111 1111 1111");
        addCard.findViewById(R.id.add_payment_save).performClick();
        shadowOf(emptyCart).receiveResult(add, shadowOf(addCard).getResultCode(), shadowOf(addCard).getResultIntent());
        AppTestRule.idle();
        // The saved card's last four digits become the cart's payment info, and it is the user's
        // only card.
        assertEquals("1111", AppTestRule.read("carts/u1/current/paymentInfo/last4").getValue());
        assertEquals(1, AppTestRule.read("paymentCards/u1").getChildrenCount());
    }
}

/*
 * Shows a shopping cart screen where the user reviews products, picks a delivery address, phone
 * and notes, picks a payment method and type, applies a coupon and places the order. Cart state
 * lives in one in-memory ShoppingCart. Local edits, activity results and a remote value listener
 * all write to it, and each edit is also saved through the user service. Each load or coupon
 * change recalculates the order summary remotely. The place-order button stays disabled until a
 * usable summary arrives. placeOrder then checks the address, payment, phone and points balance
 * before sending the order.
 */
package co.fenlafen.android.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.address.CreateAddressActivity;
import co.fenlafen.android.address.MyAddressesActivity;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Account;
import co.fenlafen.android.model.BaseSettings.PaymentOptions.PaymentOption;
import co.fenlafen.android.model.BaseSettings.PaymentOptions.PaymentType;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.model.EdgeApiData.OrderSummaryResult;
import co.fenlafen.android.model.MailingAddress;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.model.ShoppingCart.OrderSummary;
import co.fenlafen.android.model.ShoppingCart.OrderSummary.OrderSectionType;
import co.fenlafen.android.model.ShoppingCart.ProductInfo;
import co.fenlafen.android.payment.PaymentActivity;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.shop.ShoppingCartHelper.PaymentOptionsAdapter;
import co.fenlafen.android.start.AddPaymentActivity;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.EmptyLayout;
import co.fenlafen.android.ui.OrderSummarySectionLayout;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.FirebaseUtils;
import co.fenlafen.android.util.LifecycleUtils;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.util.PointsUtils;
import co.fenlafen.android.util.ShopUtils;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Request codes for the address and payment pickers. onActivityResult matches results to them.
 */
public class ShoppingCartFragment extends Fragment {
    private static final int REQ_ORDER_ADDRESS = 1;
    private static final int REQ_ORDER_PAYMENT = 2;

    private View mProgress;
    private View mContentContainer;
    private EmptyLayout mEmptyLayout;
    private LinearLayout mCartSectionsContainer;
    private TextView mCartDeliveryAddress;
    private TextView mCartPaymentMethod;
    private TextView mCartPaymentOptions;
    private EditText mDeliveryPhoneField;
    private TextView mCartPaymentTitle;
    private View mCartPaymentSeparator;
    private EditText mCouponField;
    private Button mApplyCouponBtn;

    private MenuItem mActionMenu;

    private ShoppingCartRecyclerViewAdapter adapter;

    private Button mPlaceOrderBtn;
    /**
     * Read once in the instance initializer from OpManager and final, so a change in permission
     * only takes effect in a new fragment.
     */
    private final boolean isPaymentEnabled;
    /**
     * Lazy cache for getPaymentOptions. It holds null until first loaded, then either the option
     * list or the AtomicReference itself as a marker for "no options".
     */
    private final AtomicReference<Object> paymentOptions = new AtomicReference<>();

    /**
     * Syncs the local cart from the stored cart on each snapshot. The address and card are copied
     * only while their views are tagged empty or default. That way a choice the user made on this
     * screen is not overwritten, while defaults shown at start give way to stored values.
     */
    private final ValueEventListener mShoppingCartListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            ShoppingCart cart = DataUtils.getValue(dataSnapshot, ShoppingCart.class);

            if (cart != null) {
                if (ViewUtils.isTaggedAsEmpty(mCartDeliveryAddress)
                        || ViewUtils.isTaggedAsDefault(mCartDeliveryAddress)) {
                    if (cart.getDeliveryAddress() != null) {
                        mShoppingCart.setDeliveryAddress(cart.getDeliveryAddress());
                        ShopUtils.populateAddress(mCartDeliveryAddress, cart.getDeliveryAddress(), false, true);
                    }
                }

                // The stored payment type is applied without saving it back, so the snapshot does
                // not write its own value again.
                if (isPaymentEnabled) {
                    if (ViewUtils.isTaggedAsEmpty(mCartPaymentMethod)
                            || ViewUtils.isTaggedAsDefault(mCartPaymentMethod)) {
                        if (cart.getPaymentInfo() != null) {
                            mShoppingCart.setPaymentInfo(cart.getPaymentInfo());
                            ShopUtils.populateCardInfo(mCartPaymentMethod, cart.getPaymentInfo());
                        }
                    }
                    selectPaymentOption(cart.getPaymentTypeAsEnum(), false);
                }

                // Coupon and products are copied on every snapshot, even when they are null.
                mShoppingCart.setCoupon(cart.getCoupon());
                mShoppingCart.setProducts(cart.getProducts());
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
        }
    };

    /**
     * The single cart object that every handler reads and edits and that is sent to the summary
     * and place-order calls.
     */
    private final ShoppingCart mShoppingCart = new ShoppingCart();

    private String mPromoCode;

    {
        // Runs at construction, before onCreate, so isPaymentEnabled is set before any view code
        // checks it.
        this.isPaymentEnabled = OpManager.isAllowed(Op.PAYMENT);
        this.mShoppingCart.setStatus(ShoppingCart.ShoppingCartStatus.ACTIVE.name());
    }

    private boolean mHasPaymentOptions;

    /**
     * A blank or whitespace-only field is ignored, so this never clears an applied coupon. A real
     * value is stored locally and saved remotely, then the summary is recalculated so the discount
     * shows.
     */
    private void applyCoupon() {
        String coupon = StringUtils.trimToNull(mCouponField.getText().toString());
        if (coupon != null) {
            mShoppingCart.setCoupon(coupon);
            Services.get().getUserService().saveShoppingCartCoupon(coupon);
            refreshOrderSummary();
        }
    }

    /**
     * Returns the first type in the given order whose section the summary contains, paired with
     * that section, or null when none exist. The argument order sets the priority, so IN_APP wins
     * over the reseller variants when several are present.
     */
    private Pair<OrderSummary.OrderSectionType, OrderSummary.OrderSection> getFirstNonNullSection(
            @NonNull OrderSummary orderSummary, OrderSummary.OrderSectionType... sections) {
        for (OrderSummary.OrderSectionType orderSectionType : sections) {
            OrderSummary.OrderSection section = orderSummary.getSection(orderSectionType);
            if (section != null) {
                return new Pair<>(orderSectionType, section);
            }
        }
        return null;
    }

    /**
     * The order id goes into the default extra slot and the promo code into slot 1. onCreate reads
     * the same two slots back.
     */
    public static ShoppingCartFragment newInstance(@NonNull String orderId, @Nullable String promoCode) {
        final ShoppingCartFragment fragment = new ShoppingCartFragment();

        Bundle args = new Bundle();
        BundleUtil.putExtraString(args, orderId);
        BundleUtil.putExtraString(args, 1, promoCode);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Handles the async summary response. The response can arrive after the activity is destroyed,
     * so that is checked first. The container is cleared before the empty check, so a null or
     * empty summary leaves no sections and the place-order button stays disabled from
     * refreshOrderSummary.
     */
    private void onOrderSummary(@Nullable OrderSummaryResult result) {
        FragmentActivity activity = getActivity();

        if (ViewUtils.isDestroyed(activity)) {
            return;
        }

        mCartSectionsContainer.removeAllViews();

        if (result == null || result.getSummary() == null || result.getSummary().getSections() == null
                || result.getSummary().getSections().isEmpty()) {
            return;
        }

        // render online payment section
        Pair<OrderSummary.OrderSectionType, OrderSummary.OrderSection> inAppSection =
                getFirstNonNullSection(
                        result.getSummary(),
                        OrderSectionType.IN_APP,
                        OrderSectionType.PRIVATE_USER_PAYMENT,
                        OrderSectionType.IN_APP_RESELLER_PAYMENT);
        Pair<OrderSummary.OrderSectionType, OrderSummary.OrderSection> onDeliverySection =
                getFirstNonNullSection(
                        result.getSummary(),
                        OrderSectionType.ON_DELIVERY,
                        OrderSectionType.ON_DELIVERY_RESELLER_PAYMENT);

        // The last-argument flag is true for whichever section is rendered last. With both
        // sections present, in-app gets false and on-delivery gets true. With only in-app present,
        // in-app gets true.
        if (inAppSection != null) {
            new OrderSummarySectionLayout(getContext()).populate(mCartSectionsContainer, inAppSection.first,
                    inAppSection.second, onDeliverySection == null);
        }

        if (onDeliverySection != null) {
            new OrderSummarySectionLayout(getContext()).populate(mCartSectionsContainer, onDeliverySection.first,
                    onDeliverySection.second, true);
        }

        // Only a summary with at least one section re-enables ordering. The menu is invalidated so
        // the action item picks up the new state.
        ViewUtils.setButtonEnabled(mPlaceOrderBtn, true, R.drawable.bg_btn_green_rounded, R.drawable.bg_dark_grey_rounded);
        activity.invalidateOptionsMenu();
    }

    /**
     * Clears the sections so no stale totals remain and shows the error message. The button stays
     * disabled.
     */
    private void onOrderSummaryFailure(Throwable throwable) {
        // The failure arrives asynchronously too, so the activity may already be gone.
        if (ViewUtils.isDestroyed(getActivity())) {
            return;
        }
        mCartSectionsContainer.removeAllViews();
        Salute.warn(getContext(), throwable.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Reads the order id and promo code stored by newInstance. The id sets the cart's product
        // query and remote ref in onViewCreated.
        mShoppingCart.setId(BundleUtil.getExtraString(getArguments()));
        mPromoCode = BundleUtil.getExtraString(getArguments(), 1);
    }

    /**
     * Runs a fixed chain of checks and stops at the first failure: empty cart, missing address,
     * missing payment method, invalid phone, too few points. Only then does it send the order.
     * Most failures end at the shared toast.show() at the bottom. Checks that return early show
     * their own toast.
     */
    private void placeOrder() {
        Toast toast = null;

        if (adapter.getItemCount() == 0) {
            toast = Salute.info(getActivity(), R.string.lbl_your_cart_is_empty);

        } else if (mShoppingCart.getDeliveryAddress() == null) {
            toast = Salute.info(getActivity(), R.string.lbl_please_fill_in_delivery_address);


        } else {
            // validate payment info
            final Reward salePrice = Reward.sum(ShopUtils.getShoppingCartPrices(mShoppingCart));

            if (this.isPaymentEnabled) {
                PaymentType paymentType = mShoppingCart.getPaymentTypeAsEnum();

                // A card is needed only when the order costs money and either no payment options
                // are set up or the chosen type is WITH_CC. For example, an order with money due,
                // options present and a non-card type skips this check.
                if (mShoppingCart.getPaymentInfo() == null
                        && salePrice.hasMoney() && (!mHasPaymentOptions || paymentType == PaymentType.WITH_CC)) {
                    toast = Salute.info(getActivity(), R.string.lbl_please_add_payment_method);
                    toast.show();
                    return;
                }
                // Checks the phone already saved on the delivery address, not the text field.
                // validatePhoneNumber still puts the error mark on the field.
                if (mHasPaymentOptions && ShoppingCartHelper.isPhoneRequired(paymentType)) {
                    // validate phone number
                    if (!validatePhoneNumber(mShoppingCart.getDeliveryAddress().getPhoneNumber())) {
                        toast = Salute.info(getActivity(), R.string.lbl_add_valid_delivery_phone_number);
                        toast.show();
                        return;
                    }
                }
            }

            // Points-only orders must be covered by the POINT balance. For example, 500 order
            // points against 300 account points is refused. A missing account counts as 0, so any
            // order that costs points is refused.
            if (salePrice.isPointsOnly()) {
                int orderPoints = PointsUtils.getPointsAmount(salePrice, PointCurrency.POINT);
                Account account = Services.get().getUserService().getMyAccount();
                int accountPoints = account != null
                        ? PointsUtils.getPoints(account, PointCurrency.POINT).getAmount() : 0;
                if (accountPoints < orderPoints) {
                    toast = Salute.info(getActivity(), getString(R.string.not_enough_frm_for_order,
                            CurrencyUtils.formatPoints(requireContext(), orderPoints, PointCurrency.POINT, false, false)),
                            Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
            }

            // A tag on the button blocks placing the order. The else branch then says the summary
            // is still being computed.
            if (!ViewUtils.isTagged(mPlaceOrderBtn)) {
                try {
                    // The request is tied to the fragment lifecycle through LifecycleUtils. The
                    // progress shown after it is hidden first thing in the callback.
                    LifecycleUtils.register(getLifecycle(),
                            Services.get().getBountyService().placeOrder(mShoppingCart,
                                    apiResult -> {
                                        Tools.hideProgress(getActivity());

                                        // On success, the completion dialog's callback closes this
                                        // activity and opens the new order's details in the orders
                                        // list context.
                                        if (apiResult.hasData()) {
                                            ShopUtils.displayOrderCompletedDialog((BaseActivity) getActivity(),
                                                    ShopUtils.OrderMode.REGULAR, false, (d) -> {
                                                        Tools.finishActivity(getActivity());
                                                        BountyDetailsActivity.startActivity(requireActivity(), apiResult.getData().getOrderId(),
                                                                Bounty.BountyType.ORDER, DisplayContext.builder()
                                                                        .location(DisplayLocation.ORDERS)
                                                                        .build());
                                                    });
                                        } else {
                                            Salute.error(getContext(),
                                                    "Failed to place the order! [" + apiResult.getErrorMessage() + "]",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }));

                    // Reached only if placeOrder did not throw. On a ValidationException the
                    // progress is never shown, so nothing is left to hide.
                    Tools.showProgress(getActivity());

                } catch (BaseService.ValidationException e) {
                    AppUtil.handle(e);
                }
                return;

            } else {
                toast = Salute.info(getContext(), R.string.msg_computing_order_summary, Toast.LENGTH_SHORT);
            }
        }

        toast.show();
    }

    /**
     * Does nothing until onCreateOptionsMenu supplies an item. The item's enabled state follows
     * the place-order button's tag, and its click runs the same placeOrder as the button.
     */
    private void refreshActionMenu(MenuItem action) {
        if (action == null) {
            return;
        }
        mActionMenu = ViewUtils.setupMenuItem(getContext(), action, getString(R.string.lbl_place_order),
                !ViewUtils.isTagged(mPlaceOrderBtn), v -> placeOrder());
    }

    /**
     * Resets the screen to "summary pending": button disabled, menu refreshed, then either the
     * empty layout or the content. For a non-empty cart it first draws a local total in the
     * sections container. The remote summary request then starts, and onOrderSummary later clears
     * that container and replaces the total.
     */
    private void refreshOrderSummary() {
        mProgress.setVisibility(View.GONE);
        ViewUtils.setButtonEnabled(mPlaceOrderBtn, false, R.drawable.bg_btn_green_rounded, R.drawable.bg_dark_grey_rounded);

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        if (adapter.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);

        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);

            // populate cart total
            ShopUtils.populateCartTotal(mCartSectionsContainer, adapter.getSnapshots());

            Services.get().getEdgeAPI().calculateOrderSummary(mShoppingCart)
                    .enqueue(new Callback<OrderSummaryResult>() {
                        @Override
                        public void onFailure(@NonNull Call<OrderSummaryResult> call, @NonNull Throwable throwable) {
                            onOrderSummaryFailure(throwable);
                        }

                        @Override
                        public void onResponse(@NonNull Call<OrderSummaryResult> call,
                                @NonNull Response<OrderSummaryResult> response) {
                            // Retrofit gives a null body for unsuccessful HTTP responses, so
                            // onOrderSummary is called with null and keeps ordering disabled.
                            onOrderSummary(response.body());
                        }
                    });
        }
    }

    /**
     * Both saveUpdate overloads ignore null. Otherwise they update the local cart first and then
     * save the same object remotely.
     */
    private void saveUpdate(@Nullable CardInfo cardInfo) {
        if (cardInfo == null) {
            return;
        }
        mShoppingCart.setPaymentInfo(cardInfo);
        Services.get().getUserService().saveShoppingCartPaymentInfo(mShoppingCart.getPaymentInfo());
    }

    private void saveUpdate(@Nullable MailingAddress address) {
        if (address == null) {
            return;
        }
        mShoppingCart.setDeliveryAddress(address);
        Services.get().getUserService().saveShoppingCartDeliveryAddress(mShoppingCart.getDeliveryAddress());
    }

    /**
     * Applies a payment type to the label, the cart and, if asked, remote storage. It then adjusts
     * the phone field and card row to match. It does nothing when payments are disabled.
     */
    private void selectPaymentOption(@NonNull PaymentType paymentType, boolean saveUpdate) {
        if (!isPaymentEnabled) {
            return;
        }
        mCartPaymentOptions.setText(ShoppingCartHelper.getLabel(getContext(), paymentType));
        mShoppingCart.setPaymentType(paymentType.name());
        if (saveUpdate) {
            // save
            Services.get().getUserService().saveShoppingCartPaymentOption(paymentType);
        }

        // consider phone
        boolean requiresPhone = ShoppingCartHelper.isPhoneRequired(paymentType);

        mDeliveryPhoneField.setVisibility(requiresPhone ? View.VISIBLE : View.GONE);
        if (mShoppingCart.getDeliveryAddress() != null) {
            // When the new type needs no phone, the phone number is removed from the in-memory
            // address. This is not saved remotely here, and a default address stays a default.
            if (!requiresPhone) {
                mShoppingCart.getDeliveryAddress().setPhoneNumber(null);
                ShopUtils.populateAddress(mCartDeliveryAddress, mShoppingCart.getDeliveryAddress(),
                        ViewUtils.isTaggedAsDefault(mCartDeliveryAddress), true);
            }
        }

        // The card row is visible only for WITH_CC. Other types hide it even if a card is stored.
        mCartPaymentMethod.setVisibility(paymentType == PaymentType.WITH_CC ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true without checking when the current payment type needs no phone. Otherwise it
     * requires a non-empty value matching Patterns.PHONE and marks the phone field with an error
     * when that fails.
     */
    private boolean validatePhoneNumber(String phoneNumber) {
        boolean isValid = true;
        boolean isPhoneRequired = ShoppingCartHelper.isPhoneRequired(mShoppingCart.getPaymentTypeAsEnum());
        if (!isPhoneRequired) {
            return isValid;
        }
        if (TextUtils.isEmpty(phoneNumber)
                || !Patterns.PHONE.matcher(phoneNumber).matches()) {
            isValid = false;
        }

        if (!isValid) {
            mDeliveryPhoneField.setError(getString(R.string.error_invalid_value));
        }

        return isValid;
    }

    /**
     * Double-checked lazy load: the first caller fills the cache under the lock and later calls
     * read it without locking. When the helper returns null, the reference itself is stored as a
     * marker. A missing list is then cached too, and callers still get null. The unchecked cast
     * depends on the cache holding only a payment option list or that marker.
     */
    public List<PaymentOption> getPaymentOptions() {
        Object result = paymentOptions.get();

        if (result == null) {
            synchronized (paymentOptions) {
                result = paymentOptions.get();
                if (result == null) {
                    result = ShoppingCartHelper.getPaymentOptions();
                    if (result == null) {
                        result = paymentOptions;
                    }
                    paymentOptions.set(result);
                }
            }
        }
        return (List<PaymentOption>) (result == paymentOptions ? null : result);
    }

    /**
     * Sticky, so the last settings event is delivered as soon as this fragment subscribes. The
     * guard skips it until both the view and the menu item exist. Only company or system settings
     * changes refresh the action item.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(SettingsChangeEvent event) {
        if (getView() == null || mActionMenu == null) {
            return;
        }

        AppUtil.executeIfMemberOf(() -> refreshActionMenu(mActionMenu), event.getReason(),
                SettingsChangeEvent.Reason.COMPANY_SETTINGS, SettingsChangeEvent.Reason.SYSTEM_SETTINGS);
    }

    /**
     * Picker results become the cart's address or card, are saved, and are drawn with the
     * non-default flag. A null extra or a cancelled result changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_ORDER_ADDRESS && resultCode == Activity.RESULT_OK) {
            MailingAddress mailingAddress = BundleUtil.getAddressFromIntent(data);

            if (mailingAddress != null) {
                saveUpdate(mailingAddress);

                ShopUtils.populateAddress(mCartDeliveryAddress, mailingAddress, false, true);
            }
        } else if (requestCode == REQ_ORDER_PAYMENT && resultCode == Activity.RESULT_OK) {
            CardInfo cardInfo = BundleUtil.getCardInfoFromIntent(data);

            if (cardInfo != null) {
                saveUpdate(cardInfo);

                ShopUtils.populateCardInfo(mCartPaymentMethod, cardInfo, false);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Only inflates and binds views. All wiring is in onViewCreated, which needs these fields
        // to be set.
        View view = inflater.inflate(R.layout.shopping_cart_layout, container, false);

        mProgress = view.findViewById(R.id.cart_loading_progress);
        mContentContainer = view.findViewById(R.id.cart_content_container);
        mEmptyLayout = view.findViewById(R.id.empty_layout);

        mCartDeliveryAddress = view.findViewById(R.id.cart_delivery_address);
        mCartPaymentMethod = view.findViewById(R.id.cart_payment_method);
        mCartPaymentOptions = view.findViewById(R.id.cart_payment_options);
        mDeliveryPhoneField = view.findViewById(R.id.cart_delivery_phone_et);

        mCartPaymentTitle = view.findViewById(R.id.cart_payment_title);
        mCartPaymentSeparator = view.findViewById(R.id.cart_payment_separator);

        mCouponField = view.findViewById(R.id.cart_item_coupon_field);
        mApplyCouponBtn = view.findViewById(R.id.cart_item_apply_coupon_btn);

        mCartSectionsContainer = view.findViewById(R.id.cart_sections_container);

        mPlaceOrderBtn = view.findViewById(R.id.placeOrderButton);

        return view;
    }

    /**
     * The wiring order matters. The adapter must exist before applyCoupon runs, because
     * refreshOrderSummary reads it. The remote listener starts after the defaults are drawn, so
     * stored values can replace them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Defaults are shown, not saved, before the remote listener starts. Its empty-or-default
        // check then lets stored cart values replace them.
        mShoppingCart.setDeliveryAddress(ShopUtils.populateMyDefaultAddress(mCartDeliveryAddress));

        if (this.isPaymentEnabled) {
            mShoppingCart.setPaymentInfo(ShopUtils.populateMyDefaultPaymentMethod(mCartPaymentMethod));
        }

        // setup checkout list
        RecyclerView recyclerView = view.findViewById(R.id.shopping_cart_recycler_view);

        recyclerView.addItemDecoration(new LineSeparatorDecorator(getContext()));

        // The product query is keyed by the cart id from the arguments, so onCreate must run
        // first.
        Query shopProductInfoRef = Services.get().getUserService().getShoppingCartProductsInfo(mShoppingCart.getId());

        // When the quantity changes, the matching local product is updated and the new quantity is
        // saved remotely. The summary is not recalculated here.
        adapter = new ShoppingCartRecyclerViewAdapter(shopProductInfoRef, this, (productInfo, newQty) -> {
            // update quantity
            for (ProductInfo product : mShoppingCart.getProducts().values()) {
                if (StringUtils.equals(productInfo.getId(), product.getId())) {
                    product.setQuantity(newQty);
                    mShoppingCart.getProducts().put(product.getId(), product);
                    break;
                }
            }

            Services.get().getUserService().updateProductQuantity(mShoppingCart.getId(), productInfo, newQty);
        });
        // After the adapter's data loads, the cart's products are rebuilt from the loaded rows and
        // the summary is refreshed. The error argument is not checked, so a failed load still
        // triggers a refresh.
        adapter.setCompletionListener(this,
                (error) -> {
                    ShopUtils.populateCartProducts(mShoppingCart, adapter.getSnapshots());
                    refreshOrderSummary();
                });
        recyclerView.setAdapter(adapter);

        ((TextView) view.findViewById(R.id.cart_delivery_name)).setText(Services.get().getUserService().getMyUser().getName());
        // An empty address view opens address creation. Otherwise it opens the address list. Both
        // return through REQ_ORDER_ADDRESS.
        mCartDeliveryAddress.setOnClickListener((v) -> {
            if (ViewUtils.isTaggedAsEmpty(v)) {
                CreateAddressActivity.startActivityForResult(this, null, true, REQ_ORDER_ADDRESS);
            } else {
                MyAddressesActivity.startActivityForResult(this, REQ_ORDER_ADDRESS);
            }
        });

        if (this.isPaymentEnabled) {
            mCartPaymentMethod.setOnClickListener((v) -> {
                if (ViewUtils.isTaggedAsEmpty(v)) {
                    AddPaymentActivity.startActivityForResult(this, REQ_ORDER_PAYMENT);
                } else {
                    PaymentActivity.startActivityForResult(this, REQ_ORDER_PAYMENT);
                }
            });

            // With payment options, the type picker is shown and the first option is the default.
            // Without them, only the card method row is shown.
            mHasPaymentOptions = getPaymentOptions() != null;

            if (mHasPaymentOptions) {
                ViewUtils.show(mCartPaymentTitle, mCartPaymentMethod, mCartPaymentOptions, mCartPaymentSeparator);

                PaymentType defaultPaymentOption = getPaymentOptions().get(0).getPaymentTypeAsEnum();

                // With several options, a modal popup anchored on the label lets the user pick
                // one, and the pick is saved. With a single option, the dropdown drawable is
                // removed and a tap only explains that this is the only type.
                if (getPaymentOptions().size() > 1) {
                    // setup list popup menu
                    PaymentOptionsAdapter paymentOptionsAdapter = new PaymentOptionsAdapter(getContext(), getPaymentOptions());
                    ListPopupWindow listPopupWindow = new ListPopupWindow(requireContext());
                    listPopupWindow.setAdapter(paymentOptionsAdapter);
                    listPopupWindow.setAnchorView(mCartPaymentOptions);
                    listPopupWindow.setModal(true);
                    listPopupWindow.setOnItemClickListener((adapterView, view1, i, l) -> {
                        PaymentOption paymentOption = paymentOptionsAdapter.getItem(i);
                        selectPaymentOption(paymentOption.getPaymentTypeAsEnum(), true);
                        listPopupWindow.dismiss();
                    });

                    mCartPaymentOptions.setOnClickListener((v) -> listPopupWindow.show());

                } else {
                    mCartPaymentOptions.setCompoundDrawables(null, null, null, null);
                    mCartPaymentOptions.setOnClickListener((v) -> {
                        Salute.info(requireActivity(),
                                getString(R.string.msg_frm_only_payment_type, ShoppingCartHelper.getLabel(getContext(), defaultPaymentOption)),
                                Toast.LENGTH_SHORT).show();
                    });
                }
                // Shows the default as the cart's payment type without saving it. A remote snapshot
                // can replace it later.
                selectPaymentOption(defaultPaymentOption, false);

            } else {
                // No options are configured, so the type label stays hidden and placeOrder always
                // requires a card when money is due.
                ViewUtils.show(mCartPaymentTitle, mCartPaymentMethod, mCartPaymentSeparator);
            }
        } else {
            ViewUtils.hide(mCartPaymentTitle, mCartPaymentMethod, mCartPaymentOptions, mCartPaymentSeparator);
        }

        EditText notesField = view.findViewById(R.id.cart_delivery_notes_et);
        // Notes are trimmed, and blank notes become null. They are stored as instructions on the
        // current address, then redrawn and saved. Without an address there is nothing to attach
        // them to.
        view.findViewById(R.id.cart_delivery_notes_btn).setOnClickListener((v) -> {
            if (mShoppingCart.getDeliveryAddress() == null) {
                Toast.makeText(getContext(), R.string.lbl_please_fill_in_delivery_address, Toast.LENGTH_SHORT).show();
            } else {
                mShoppingCart.getDeliveryAddress()
                        .setInstructions(StringUtils.trimToNull(notesField.getText().toString()));

                ShopUtils.populateAddress(mCartDeliveryAddress, mShoppingCart.getDeliveryAddress(), false, true);
                saveUpdate(mShoppingCart.getDeliveryAddress());
            }
        });

        mDeliveryPhoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // The phone is saved only after it passes validation, using the same rules as at checkout.
        view.findViewById(R.id.cart_delivery_phone_btn).setOnClickListener((v) -> {
            if (mShoppingCart.getDeliveryAddress() == null) {
                Toast.makeText(getContext(), R.string.lbl_please_fill_in_delivery_address, Toast.LENGTH_SHORT).show();
            } else {
                String phoneNumber = mDeliveryPhoneField.getText().toString().trim();
                if (validatePhoneNumber(phoneNumber)) {
                    mShoppingCart.getDeliveryAddress().setPhoneNumber(phoneNumber);

                    ShopUtils.populateAddress(mCartDeliveryAddress, mShoppingCart.getDeliveryAddress(), false, true);
                    saveUpdate(mShoppingCart.getDeliveryAddress());
                }
            }
        });

        // The "continue shopping" action closes the host activity with RESULT_OK.
        mEmptyLayout.populateEmptyListLayout(R.drawable.es_no_results, -1, R.string.lbl_your_cart_is_empty,
                R.string.lbl_continue_shopping, (v) -> Tools.finishActivityWithResult(getActivity(), Activity.RESULT_OK), false);

        mApplyCouponBtn.setOnClickListener((v) -> applyCoupon());
        mPlaceOrderBtn.setOnClickListener((v) -> placeOrder());

        // Starts the stored-cart listener. Each snapshot runs mShoppingCartListener against the
        // views bound above.
        FirebaseUtils.setupValueEventListener(this, Services.get().getUserService().getShoppingCartRef(mShoppingCart.getId()),
                mShoppingCartListener, false);

        // A promo code from the arguments is put into the field and applied the same way as a
        // manual entry.
        if (!TextUtils.isEmpty(mPromoCode)) {
            mCouponField.setText(mPromoCode);
            applyCoupon();
        }

        AppUtil.subscribeToEventBus(this);
    }

    /**
     * Runs again each time the menu is invalidated, so the action item is rebuilt from the
     * button's current state.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create, menu);
        refreshActionMenu(menu.findItem(R.id.menu_create_action));
    }
}

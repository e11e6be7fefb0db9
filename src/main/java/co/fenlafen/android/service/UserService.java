/*
 * Mirrors the signed-in user's records from the Realtime Database into memory and writes the
 * user's changes back. follow, driven by sign-in changes, detaches every listener and clears the
 * cached data, then attaches value listeners for the user, account, addresses, cards, activity and
 * user data. The user-data listener in turn attaches one for the company's settings. Each listener
 * stores into a field that the getters return, and some also post sticky events. Cart writes go to
 * the cart last opened through getShoppingCartRef, or to MY_CART before any.
 */
package co.fenlafen.android.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.events.CompanyEvent;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Account;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.model.MailingAddress;
import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.model.PromotionInfo;
import co.fenlafen.android.model.SearchResults;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserActivity;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.model.UserProfile;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * The signed-in user: its data, company settings, account, addresses, work profile and cart.
 * Layout: users/{uid} (User), userData/{uid} (UserData), profiles/{uid} (UserProfile),
 * accounts/{uid} (Account), activity/{uid} (UserActivity), addresses/{uid}/{id} (MailingAddress),
 * carts/{uid}/{cartId} (ShoppingCart with products/{id}), companies/{companyId}/settings, and
 * promotions/{id} (Promotion).
 */
public class UserService extends BaseService {
    /**
     * Removers for every listener attached through listen; follow runs and clears them, so no
     * listener of a previous user keeps writing into the fields.
     */
    private final List<Runnable> stopFollowing = new ArrayList<>();
    /**
     * The uid whose data is followed, null when signed out; follow compares against it to skip
     * repeat calls.
     */
    private String followedUid;
    /**
     * The company whose settings listener is attached, so user-data updates that keep the same
     * company do not add a second listener.
     */
    private String followedCompanyId;
    private User myUser;
    private UserData myUserData;
    private Settings settings;
    private Account myAccount;
    /** My active cart, the one the market adds to and the cart screen opens. */
    public static final String MY_CART = "current";
    /**
     * MY_CART until getShoppingCartRef selects another id; follow does not reset it.
     */
    private String activeCartId = MY_CART;
    /**
     * The same list instances are refilled in place, so callers holding a returned list see later
     * reads.
     */
    private final List<MailingAddress> myAddresses = new ArrayList<>();
    private final List<CardInfo> myCards = new ArrayList<>();

    /**
     * Follows the data of the signed-in user (none for null).
     */
    void follow(@Nullable FirebaseUser user) {
        String uid = user != null ? user.getUid() : null;
        // StringUtils.equals treats two nulls as equal, so a repeated sign-out, or the same uid
        // posted again, changes nothing.
        if (StringUtils.equals(uid, followedUid)) {
            return;
        }
        // Old listeners are removed and the fields cleared before new listeners attach, so no
        // value of the previous user survives into the new one.
        for (Runnable stop : stopFollowing) stop.run();
        stopFollowing.clear();
        followedUid = uid;
        followedCompanyId = null;
        myUser = null;
        myUserData = null;
        settings = null;
        myAccount = null;
        myAddresses.clear();
        myCards.clear();
        if (uid == null) {
            return;
        }
        // Each snapshot replaces the whole field; a missing node gives null.
        listen(root().child("users").child(uid), s -> myUser = s.getValue(User.class));
        listen(root().child("accounts").child(uid), s -> myAccount = s.getValue(Account.class));
        // Cleared and refilled on each change, so the list mirrors the node and deleted addresses
        // disappear.
        listen(root().child("addresses").child(uid), s -> {
            myAddresses.clear();
            for (DataSnapshot child : s.getChildren()) myAddresses.add(child.getValue(MailingAddress.class));
        });
        listen(root().child("paymentCards").child(uid), s -> {
            myCards.clear();
            for (DataSnapshot child : s.getChildren()) myCards.add(child.getValue(CardInfo.class));
        });
        listen(root().child("activity").child(uid), s -> {
            UserActivity activity = s.getValue(UserActivity.class);
            // An empty UserActivity is posted when the node is absent, so subscribers get a sticky
            // activity after the first read either way.
            EventBus.getDefault().postSticky(activity != null ? activity : new UserActivity());
        });
        // The company follow is chained here because the company id is known only from user data;
        // each user-data change checks it again.
        listen(root().child("userData").child(uid), s -> {
            myUserData = s.getValue(UserData.class);
            if (myUserData != null) {
                EventBus.getDefault().postSticky(myUserData);
            }
            followCompany(myUserData != null ? myUserData.getCompanyId() : null);
        });
    }

    private void followCompany(@Nullable String companyId) {
        if (companyId == null) {
            // no company: nothing more to wait for
            EventBus.getDefault().postSticky(new CompanyEvent(null));
            return;
        }
        // For the same company, the listener already attached keeps delivering, so none is added.
        if (companyId.equals(followedCompanyId)) {
            return;
        }
        followedCompanyId = companyId;
        listen(root().child("companies").child(companyId).child("settings"), s -> {
            settings = s.getValue(Settings.class);
            // Two events for each change: CompanyEvent carries the settings, and
            // SettingsChangeEvent tells other subscribers to re-read with the COMPANY_SETTINGS
            // reason.
            EventBus.getDefault().postSticky(new CompanyEvent(settings));
            EventBus.getDefault().postSticky(new SettingsChangeEvent(SettingsChangeEvent.Reason.COMPANY_SETTINGS));
        });
    }

    /**
     * Attaches a persistent value listener and records how to remove it; every read the service
     * keeps goes through here, so follow can detach them all.
     */
    private void listen(Query query, Consumer<DataSnapshot> onValue) {
        ValueEventListener listener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                onValue.accept(snapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read is only logged; the field keeps its last value.
                Timber.w("Cannot read %s: %s", query.getRef(), error);
            }
        });
        stopFollowing.add(() -> query.removeEventListener(listener));
    }

    /**
     * Signed in with an account of one's own (not anonymously).
     */
    public boolean isLoggedIn() {
        FirebaseUser user = Services.get().getCurrentUser();
        // Anonymous Firebase users count as not logged in, although they have a uid.
        return user != null && !user.isAnonymous();
    }

    @Nullable
    public User getMyUser() {
        // Before the users node is read, returns a User built from the uid and the Firebase
        // display name. It is not stored, so each call builds another until the listener fills
        // myUser.
        if (myUser == null && myUid() != null) {
            User user = new User();
            user.setId(myUid());
            user.setName(Services.get().getCurrentUser().getDisplayName());
            return user;
        }
        return myUser;
    }

    @Nullable
    public UserData getMyUserDataOpt() {
        return myUserData;
    }

    @Nullable
    public Settings getSettings() {
        return settings;
    }

    @Nullable
    public String getMyCompanyId() {
        return myUserData != null ? myUserData.getCompanyId() : null;
    }

    /**
     * My saved addresses, as last read.
     */
    public List<MailingAddress> getMyAddresses() {
        return myAddresses;
    }

    /**
     * My payment cards, as last read.
     */
    public List<CardInfo> getMyCards() {
        return myCards;
    }

    /**
     * Adds the card to my payment cards, giving it its id.
     */
    public void saveMyCard(CardInfo card) {
        // The push key becomes the card's id before the write, so the stored card carries its own
        // key.
        DatabaseReference ref = root().child("paymentCards").child(myUid()).push();
        card.setId(ref.getKey());
        ref.setValue(card);
    }

    @Nullable
    public Account getMyAccount() {
        return myAccount;
    }

    /**
     * The bounties found by the server for the text; the data is a {@link SearchResults}.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void search(String text, Consumer<Result> callback) {
        // The raw cast lets the untyped Result callback receive what toResult produces; callers
        // cast its data to SearchResults.
        Services.get().getEdgeAPI().search(text).enqueue(toResult((Consumer) callback));
    }

    /**
     * The promotion's meta info (null data when there is no such promotion).
     */
    public void getPromotion(String promotionId, Consumer<Result<PromotionInfo>> callback) {
        root().child("promotions").child(promotionId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Promotion promotion = snapshot.getValue(Promotion.class);
                // A missing promotion gives Result.of(null), not an error; only a cancelled read
                // reports an error message.
                callback.accept(Result.of(promotion != null ? promotion.getInfo() : null));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                callback.accept(Result.error(error.getMessage()));
            }
        });
    }

    /**
     * Updates the sections of my work profile that are given; null leaves a section unchanged.
     */
    public void updateMyWorkProfile(@Nullable UserProfile.BasicInfo basicInfo, @Nullable Object attachments,
                                    @Nullable Object stats, @Nullable String description) {
        DatabaseReference profile = root().child("profiles").child(myUid());
        Map<String, Object> update = new HashMap<>();
        if (basicInfo != null) update.put("basicInfo", basicInfo);
        if (attachments != null) update.put("attachments", attachments);
        if (stats != null) update.put("stats", stats);
        if (description != null) update.put("description", description);
        // updateChildren touches only the keys in the map, so sections that are not given keep
        // their stored value.
        profile.updateChildren(update);
    }

    public void setMyLatinizedName(String latinizedName) {
        // The name is kept in two places, the user record and the user's own data copy, written by
        // two separate calls.
        root().child("users").child(myUid()).child("latinizedName").setValue(latinizedName);
        root().child("userData").child(myUid()).child("myself").child("latinizedName").setValue(latinizedName);
    }

    public DatabaseReference getUserRef(String userId) {
        return root().child("users").child(userId);
    }

    /**
     * The user's roles (userData/{uid}/roles), which the ops allowed to the user follow.
     */
    public DatabaseReference getUserRolesRef(String userId) {
        return root().child("userData").child(userId).child("roles");
    }

    public void saveUserRoles(String userId, List<String> roles) {
        getUserRolesRef(userId).setValue(roles);
    }

    public DatabaseReference getCompanySettingsRef(String companyId) {
        return root().child("companies").child(companyId).child("settings");
    }

    /**
     * My notifications, oldest first.
     */
    public Query getMyNotificationsRef() {
        return root().child("notifications").child(myUid()).orderByChild("createdAt");
    }

    public void markNotificationsSeen() {
        root().child("activity").child(myUid()).child("newNotificationPending").setValue(false);
    }

    /**
     * My name and email, as sign-up asks for them.
     */
    public void saveMyUserInfo(String name, String email) {
        Map<String, Object> update = new HashMap<>();
        // Root-relative paths in one updateChildren call, so all five values are written in one
        // update.
        update.put("users/" + myUid() + "/id", myUid());
        update.put("users/" + myUid() + "/name", name);
        update.put("userData/" + myUid() + "/myself/id", myUid());
        update.put("userData/" + myUid() + "/myself/name", name);
        update.put("userData/" + myUid() + "/email", email);
        root().updateChildren(update);
        // the signed-in account carries the name too (the order confirmation shows it)
        FirebaseUser me = Services.get().getCurrentUser();
        if (me != null) me.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
    }

    public void setMyReferralCode(String code) {
        root().child("userData").child(myUid()).child("referralCode").setValue(code);
    }

    public Query getUserProfileRef(String userId) {
        return root().child("profiles").child(userId);
    }

    public DatabaseReference getMyAddressesRef() {
        return root().child("addresses").child(myUid());
    }

    /**
     * Adds the address to my address book (giving a new one its id) or updates it.
     */
    public void saveMyAddress(MailingAddress address) {
        if (StringUtils.isEmpty(address.getId())) {
            // A push key is generated only to serve as the id; nothing is written until the
            // setValue below.
            address.setId(getMyAddressesRef().push().getKey());
        }
        getMyAddressesRef().child(address.getId()).setValue(address);
    }

    public void deleteMyAddress(MailingAddress address) {
        // An address without an id was never stored, so there is nothing to remove.
        if (StringUtils.isNotEmpty(address.getId())) {
            getMyAddressesRef().child(address.getId()).removeValue();
        }
    }

    public void requestOptOutDLNotifications(String sharerId, @Nullable String email, @Nullable String phone) {
        Map<String, String> request = new HashMap<>();
        request.put("sharerId", sharerId);
        if (email != null) request.put("email", email);
        if (phone != null) request.put("phone", phone);
        // The outcome is only logged; the caller gets no callback.
        Services.get().getEdgeAPI().requestOptOutDLNotifications(request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                Timber.i("Opt-out of %s: HTTP %d", sharerId, response.code());
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                Timber.w(t, "Opt-out of %s failed", sharerId);
            }
        });
    }

    // ---- shopping cart

    private DatabaseReference cartRef(String cartId) {
        return root().child("carts").child(myUid()).child(cartId);
    }

    /**
     * The cart; it becomes the cart that the save methods write to.
     */
    public Query getShoppingCartRef(String cartId) {
        // Calling this before any save method is what picks their target; without it they write to
        // MY_CART.
        activeCartId = cartId;
        return cartRef(cartId);
    }

    public Query getShoppingCartProductsInfo(String cartId) {
        return cartRef(cartId).child("products");
    }

    /**
     * Sets the product's quantity; zero removes it from the cart.
     */
    public void updateProductQuantity(String cartId, ShoppingCart.ProductInfo productInfo, int newQty) {
        DatabaseReference product = cartRef(cartId).child("products").child(productInfo.getId());
        // Zero or a negative number removes the product: quantity 0 deletes products/{id}, while
        // quantity 3 sets only its quantity field and leaves the rest of the entry.
        if (newQty <= 0) {
            product.removeValue();
        } else {
            product.child("quantity").setValue(newQty);
        }
    }

    private DatabaseReference activeCart() {
        return cartRef(activeCartId);
    }

    public void saveShoppingCartCoupon(String coupon) {
        activeCart().child("coupon").setValue(coupon);
    }

    public void saveShoppingCartPaymentInfo(CardInfo cardInfo) {
        activeCart().child("paymentInfo").setValue(cardInfo);
    }

    public void saveShoppingCartDeliveryAddress(MailingAddress address) {
        activeCart().child("deliveryAddress").setValue(address);
    }

    public void saveShoppingCartPaymentOption(BaseSettings.PaymentOptions.PaymentType paymentType) {
        // Stored by enum name; a null type writes null, which clears the field in the database.
        activeCart().child("paymentType").setValue(paymentType != null ? paymentType.name() : null);
    }
}

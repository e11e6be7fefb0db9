/*
 * Writes values into Bundles and Intents and reads them back, so each add/get pair must agree on
 * key and encoding. Strings, booleans and ints use numbered slot keys. Models are turned into JSON
 * with one shared Gson and parsed back by class, so a round trip follows Gson's field mapping.
 * Readers return null, or a default, for a null bundle or an absent key. It also builds
 * shared-element transition options.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;

import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.MailingAddress;
import co.fenlafen.android.model.User;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Bundle and intent extras. Plain values go in numbered slots ("extra_0", "extra_1", ...); models
 * travel as JSON under keys of their own.
 */
public class BundleUtil {
    /**
     * Shared by every read and write, so both sides encode alike.
     */
    private static final Gson GSON = new Gson();
    private static final String SLOT = "extra_";
    private static final String BOUNTY = "bounty";
    private static final String BOUNTY_ID = "bountyId";
    private static final String BOUNTY_TYPE = "bountyType";
    private static final String RESPONSE_ID = "responseId";
    private static final String RESPONSE = "response";
    private static final String DISPLAY_CONTEXT = "displayContext";
    private static final String USER = "user";
    private static final String LIST_DEF = "listDef";
    private static final String ADDRESS = "address";
    private static final String CARD_INFO = "cardInfo";
    private static final String MERCHANT = "filterMerchant";
    private static final String PRODUCT = "filterProduct";

    private static void putJson(Bundle bundle, String key, @Nullable Object value) {
        // A null model writes nothing, so its reader later finds no key and returns null.
        if (value != null) bundle.putString(key, GSON.toJson(value));
    }

    @Nullable
    private static <T> T getJson(@Nullable Bundle bundle, String key, Class<T> klass) {
        // A null bundle and a missing key both give null without parsing.
        String json = bundle != null ? bundle.getString(key) : null;
        return json != null ? GSON.fromJson(json, klass) : null;
    }

    public static void putExtraString(Bundle bundle, @Nullable String value) {
        putExtraString(bundle, 0, value);
    }

    public static void putExtraString(Bundle bundle, int slot, @Nullable String value) {
        // Slot 2 writes the key "extra_2", and slot 0 is the one the one-argument overloads use.
        bundle.putString(SLOT + slot, value);
    }

    @Nullable
    public static String getExtraString(@Nullable Bundle bundle) {
        return getExtraString(bundle, 0);
    }

    @Nullable
    public static String getExtraString(@Nullable Bundle bundle, int slot) {
        return bundle != null ? bundle.getString(SLOT + slot) : null;
    }

    public static void putExtraBoolean(Bundle bundle, boolean value) {
        putExtraBoolean(bundle, 0, value);
    }

    public static void putExtraBoolean(Bundle bundle, int slot, boolean value) {
        bundle.putBoolean(SLOT + slot, value);
    }

    public static boolean getExtraBoolean(@Nullable Bundle bundle) {
        return getExtraBoolean(bundle, 0);
    }

    public static boolean getExtraBoolean(@Nullable Bundle bundle, int slot) {
        // An absent key or a null bundle reads as false, the same as a stored false.
        return bundle != null && bundle.getBoolean(SLOT + slot);
    }

    public static void putExtraInt(Bundle bundle, int value) {
        // Always slot 0, the same key that string and boolean slot 0 use, so a value of one type
        // there replaces one of another.
        bundle.putInt(SLOT + 0, value);
    }

    public static int getExtraInt(@Nullable Bundle bundle) {
        // 0 when absent, which can't be told apart from a stored 0.
        return bundle != null ? bundle.getInt(SLOT + 0) : 0;
    }

    public static void addBountyToBundle(Bundle bundle, Bounty bounty) {
        putJson(bundle, BOUNTY, bounty);
    }

    public static Bundle bountyToBundle(Bounty bounty) {
        Bundle bundle = new Bundle();
        addBountyToBundle(bundle, bounty);
        return bundle;
    }

    @Nullable
    public static Bounty getBountyFromBundle(@Nullable Bundle bundle) {
        return getJson(bundle, BOUNTY, Bounty.class);
    }

    public static void addBountyIdToBundle(Bundle bundle, @Nullable String bountyId) {
        // Unlike the JSON models, a null id is still put under the key as a null entry.
        bundle.putString(BOUNTY_ID, bountyId);
    }

    @Nullable
    public static String getBountyIdFromBundle(@Nullable Bundle bundle) {
        return bundle != null ? bundle.getString(BOUNTY_ID) : null;
    }

    public static void addBountyTypeToBundle(Bundle bundle, Bounty.BountyType type) {
        // Stored by enum name, and turning it back is left to Bounty.BountyType.asEnum, which also
        // receives null when nothing was stored.
        bundle.putString(BOUNTY_TYPE, type != null ? type.name() : null);
    }

    public static Bounty.BountyType getBountyTypeFromBundle(@Nullable Bundle bundle) {
        return Bounty.BountyType.asEnum(bundle != null ? bundle.getString(BOUNTY_TYPE) : null);
    }

    public static void addResponseIdToBundle(Bundle bundle, String responseId) {
        bundle.putString(RESPONSE_ID, responseId);
    }

    @Nullable
    public static String getResponseIdFromBundle(@Nullable Bundle bundle) {
        return bundle != null ? bundle.getString(RESPONSE_ID) : null;
    }

    public static void addBountyResponseToBundle(Bundle bundle, BountyResponse response) {
        putJson(bundle, RESPONSE, response);
    }

    @Nullable
    public static BountyResponse getBountyResponseFromBundle(@Nullable Bundle bundle) {
        return getJson(bundle, RESPONSE, BountyResponse.class);
    }

    public static void addDisplayContextToBundle(Bundle bundle, DisplayContext context) {
        putJson(bundle, DISPLAY_CONTEXT, context);
    }

    /**
     * The default context when none was stored.
     */
    public static DisplayContext getDisplayContextFromBundle(@Nullable Bundle bundle) {
        DisplayContext context = getJson(bundle, DISPLAY_CONTEXT, DisplayContext.class);
        // Never null: an absent entry or a null bundle yields a freshly built default context.
        return context != null ? context : DisplayContext.builder().build();
    }

    public static void addUserToBundle(Bundle bundle, @Nullable User user) {
        putJson(bundle, USER, user);
    }

    @Nullable
    public static User getUserFromBundle(@Nullable Bundle bundle) {
        return getJson(bundle, USER, User.class);
    }

    public static void addListDefToBundle(Bundle bundle, Lists.ListDef listDef) {
        putJson(bundle, LIST_DEF, listDef);
    }

    @Nullable
    public static Lists.ListDef getListDefFromBundle(@Nullable Bundle bundle) {
        return getJson(bundle, LIST_DEF, Lists.ListDef.class);
    }

    public static void addAddressToBundle(Bundle bundle, @Nullable MailingAddress address) {
        putJson(bundle, ADDRESS, address);
    }

    @Nullable
    public static MailingAddress getAddressFromBundle(@Nullable Bundle bundle) {
        return getJson(bundle, ADDRESS, MailingAddress.class);
    }

    public static Intent addressToIntent(MailingAddress address) {
        // The address goes through a bundle under the same key, so getAddressFromIntent reads it
        // from the extras like any bundle.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        addAddressToBundle(bundle, address);
        intent.putExtras(bundle);
        return intent;
    }

    @Nullable
    public static MailingAddress getAddressFromIntent(@Nullable Intent intent) {
        // A null intent, no extras or no address all give null.
        return intent != null ? getAddressFromBundle(intent.getExtras()) : null;
    }

    public static Intent cardInfoToIntent(CardInfo cardInfo) {
        Intent intent = new Intent();
        // Put straight in as an extra, so it lands in the same extras bundle that
        // getCardInfoFromIntent reads.
        intent.putExtra(CARD_INFO, GSON.toJson(cardInfo));
        return intent;
    }

    @Nullable
    public static CardInfo getCardInfoFromIntent(@Nullable Intent intent) {
        return intent != null ? getJson(intent.getExtras(), CARD_INFO, CardInfo.class) : null;
    }

    public static void addFilterDataToIntent(Intent intent, MarketFilter.FilterData filterData) {
        // Merchant and product go under separate keys, each only when present.
        if (filterData.getMerchant() != null) intent.putExtra(MERCHANT, GSON.toJson(filterData.getMerchant()));
        if (filterData.getProduct() != null) intent.putExtra(PRODUCT, GSON.toJson(filterData.getProduct()));
    }

    @Nullable
    public static MarketFilter.FilterData getFilterDataFromBundle(@Nullable Bundle bundle) {
        User merchant = getJson(bundle, MERCHANT, User.class);
        Bounty product = getJson(bundle, PRODUCT, Bounty.class);
        // Reads the keys addFilterDataToIntent wrote, so pass the intent's extras. It returns null
        // only when both are absent, and with one present the FilterData carries null for the
        // other.
        return merchant == null && product == null ? null : new MarketFilter.FilterData(merchant, product);
    }

    public static ArrayList<CharSequence> toStringArray(List<?> items) {
        ArrayList<CharSequence> result = new ArrayList<>();
        // Each item becomes one JSON string, so the list fits a CharSequence array list extra;
        // fromStringArray reverses it given the item class.
        for (Object item : items) result.add(GSON.toJson(item));
        return result;
    }

    public static <T> List<T> fromStringArray(@Nullable ArrayList<CharSequence> strings, Class<T> klass) {
        List<T> result = new ArrayList<>();
        // A null list gives an empty list, not null.
        if (strings != null) {
            // No type is stored with the items, so every element must be JSON of the given class.
            for (CharSequence s : strings) result.add(GSON.fromJson(s.toString(), klass));
        }
        return result;
    }

    @Nullable
    public static Bundle createActivityOptionsBundle(Activity activity, @Nullable View sharedView) {
        // No shared view means no options, and a null options bundle starts an activity without a
        // scene transition.
        if (sharedView == null) return null;
        // The view on the target screen must carry the transition name "shared" for the animation
        // to pair it with this one.
        return ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "shared").toBundle();
    }
}

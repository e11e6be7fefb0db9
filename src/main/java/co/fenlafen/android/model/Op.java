/*
 * Lists the operations that the product's configuration and the user's roles switch on or off.
 * Each constant holds two fixed flags, enabledByDefault and optIn, which are passed to the
 * constructor in that order. asEnum reads a name leniently and returns null for anything unknown,
 * so callers must handle null. Only the flags live here; how they combine with the configuration
 * and the roles is left to the code that reads them.
 */
package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Operations whose use is controlled by the product's configuration and the user's roles.
 */
public enum Op {
    /**
     * The first argument is enabledByDefault and the second is optIn; for example,
     * CREATE_BOUNTY(true, false) is on by default without opting in, while SEE_MARKET(true, true)
     * also needs the configuration to allow it.
     */
    CAN_FOLLOW(true, true),
    NEEDS_SIGNUP(true, true),
    CAN_SOCIAL_POST(true, true),
    CREATE_BOUNTY(true, false),
    CREATE_RESPONSE(true, false),
    DISMISS_BOUNTY(true, false),
    CAN_TOUCH(true, false),
    PAYMENT(true, false),
    REQUEST_ROR(true, false),
    SEE_NEWS(true, false),
    /**
     * The constants from here to CANCEL_ROR have both flags false, so default users do not get
     * them.
     */
    DEMO(false, false),
    REJECT_CONTENT(false, false),
    PIN_CONTENT(false, false),
    CHANGE_RATING_VALUE(false, false),
    CHANGE_BOUNTY_LIST(false, false),
    EDIT_BADGES(false, false),
    CANCEL_ROR(false, false),
    /**
     * From here the constants go back to being enabled by default, and most of them are also
     * opt-in.
     */
    SEE_ADDRESSES(true, true),
    SEE_MARKET(true, true),
    SEE_BUY_SELL(true, true),
    SEE_LIKE(true, true),
    SEE_DASHBOARD(true, true),
    CAN_SORT_INTERESTS(true, true),
    CAN_COMMENT(true, false),
    CAN_RATE(true, false),
    CAN_SHARE(true, false),
    CAN_BOOKMARK(true, false),
    CAN_CHAT(true, false),
    CAN_INVITE(true, false),
    CAN_CREATE_GROUP(true, false),
    CAN_JOIN_GROUP(true, false),
    SEE_PROFILE(true, false),
    EDIT_PROFILE(true, false),
    SEE_NOTIFICATIONS(true, false),
    SEE_CHATS(true, false),
    SEE_GROUPS(true, false),
    SEE_MEMBERS(true, false),
    SEE_BANNERS(true, false),
    SEE_MATCHES(true, false),
    SEE_SENT(true, false),
    SEE_HUB(true, true),
    SEE_POINTS(true, true),
    SEE_REWARDS(true, true),
    SEE_VOUCHERS(true, true),
    SEE_BADGES(true, true),
    SEE_ORDERS(true, true),
    SEE_FAVORITES(true, true),
    SEE_CART(true, true),
    SEE_LEADERBOARD(true, true),
    SEE_STATS(true, true),
    SEE_CONTESTS(true, true),
    SEE_ALBUMS(true, true),
    SEE_SURVEYS(true, true),
    SEE_RECOMMENDATIONS(true, true),
    SEE_APPLICANTS(true, true),
    SEE_TEAMS(true, true),
    SEE_SCHEDULE(true, true),
    SEE_JOBS(true, true),
    SEE_DEALS(true, true),
    SEE_WORK_PROFILE(true, true),
    SEE_BULLETINS(true, true),
    SEE_SUBSCRIPTIONS(true, true),
    SEE_PROMOTIONS(true, true),
    SEE_CV(true, true),
    SEE_EMPLOYERS(true, true),
    SEE_INTERVIEWS(true, true),
    SEE_REFERRALS(true, true),
    SEE_TALENTS(true, true),
    SEE_SKILLS(true, true),
    SEE_SALARY(true, true),
    SEE_CALENDAR(true, true),
    SEE_LOCATIONS(true, true),
    SEE_DONATIONS(true, true);

    private final boolean enabledByDefault;
    private final boolean optIn;

    Op(boolean enabledByDefault, boolean optIn) {
        this.enabledByDefault = enabledByDefault;
        this.optIn = optIn;
    }

    /**
     * Null for a null, empty or unknown name.
     */
    @Nullable
    public static Op asEnum(String op) {
        if (StringUtils.isBlank(op)) {
            return null;
        }
        try {
            // Trimming and upper-casing with Locale.US let "can_chat " map to CAN_CHAT.
            return Op.valueOf(op.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException ignore) {
            return null;
        }
    }

    /**
     * Whether default users get the op when the product allows it.
     */
    public boolean isEnabledByDefault() {
        return enabledByDefault;
    }

    /**
     * Whether the op is off unless the product's configuration allows it.
     */
    public boolean isOptIn() {
        return optIn;
    }
}

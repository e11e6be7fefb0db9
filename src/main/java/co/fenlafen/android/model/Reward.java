/*
 * Models a reward made of optional money, optional points, and maps of vouchers and badges keyed
 * by id, and converts it to and from text joined by " + ". Parsing and add both go through
 * addPoints, addVoucher and addBadge, so duplicates merge the same way in both. Amounts are
 * summed, and a voucher or badge with a repeated id replaces the earlier one.
 */
package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Money and/or points, vouchers and badges. The string form, e.g.
 * "12.50 USD + 100 POINT + voucher:V1 + badge:B2", is read back by {@link #valueOf(String)}.
 */
@Data
public class Reward {
    private static final String SEP = " + ";
    private static final String VOUCHER_PREFIX = "voucher:";
    private static final String BADGE_PREFIX = "badge:";

    /**
     * Null means no money. hasMoney tests only for null, so a zero amount still counts as money.
     */
    private Money money;
    /**
     * Both null and a zero amount count as no points in hasPoints, isEmpty and toString.
     */
    private Points points;
    private Map<String, Voucher> vouchers;
    private Map<String, Badges.Badge> badges;

    /**
     * An empty reward for a null amount.
     */
    public static Reward valueOf(@Nullable Money money) {
        Reward reward = new Reward();
        reward.money = money;
        return reward;
    }

    /**
     * Null for a null or empty text.
     */
    @Nullable
    public static Reward valueOf(@Nullable String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        Reward reward = new Reward();
        // For "12.50 USD + 100 POINT + voucher:V1" the parts are "12.50 USD", "100 POINT" and
        // "voucher:V1". USD is not a valid point currency, so the first part goes to
        // Money.valueOf; the second becomes 100 POINT; the third becomes a voucher with id V1 and
        // a null name.
        for (String part : text.split("\\s*\\+\\s*")) {
            part = part.trim();
            if (part.startsWith(VOUCHER_PREFIX)) {
                reward.addVoucher(new Voucher(part.substring(VOUCHER_PREFIX.length()), null));
            } else if (part.startsWith(BADGE_PREFIX)) {
                reward.addBadge(new Badges.Badge(part.substring(BADGE_PREFIX.length()), null));
            } else {
                String[] amountAndUnit = part.split("\\s+");
                // A part that is not exactly an amount and a unit, such as "free" or "1 2 3", is
                // dropped.
                if (amountAndUnit.length != 2) continue;
                if (PointCurrency.asEnum(amountAndUnit[1]).isValid()) {
                    try {
                        // A non-integer amount such as "1.5 POINT" fails to parse, and that part
                        // is dropped.
                        reward.addPoints(new Points(Integer.parseInt(amountAndUnit[0]),
                                PointCurrency.asEnum(amountAndUnit[1])));
                    } catch (NumberFormatException ignore) {
                        // not points
                    }
                } else {
                    Money money = Money.valueOf(part);
                    // Repeated money parts are summed with Money.add.
                    if (money != null) reward.money = reward.money == null ? money : reward.money.add(money);
                }
            }
        }
        return reward;
    }

    /**
     * The reward that a promotion grants (empty when it names none).
     */
    public static Reward valueOf(Promotion promotion) {
        Reward reward = promotion == null ? null : valueOf(promotion.getReward());
        // Never returns null: a null promotion and a blank reward text both give an empty reward.
        return reward != null ? reward : new Reward();
    }

    /**
     * The sum; either operand may be null (null when both are).
     */
    @Nullable
    public static Reward add(@Nullable Reward a, @Nullable Reward b) {
        if (a == null) return b;
        if (b == null) return a;
        return a.add(b);
    }

    public static Reward sum(Collection<Reward> rewards) {
        Reward result = new Reward();
        for (Reward reward : rewards) {
            // Null entries are skipped, and an empty collection gives an empty reward, not null.
            if (reward != null) result = result.add(reward);
        }
        return result;
    }

    /**
     * A new reward holding both.
     */
    public Reward add(Reward other) {
        // Neither operand is modified: points are added through new Points objects, and the maps
        // are copied before the other reward's entries go in. So when both hold a voucher or badge
        // with the same id, the other reward's entry wins.
        Reward result = new Reward();
        result.money = money;
        if (other.money != null) result.money = money == null ? other.money : money.add(other.money);
        result.points = points;
        if (other.points != null) result.addPoints(other.points);
        if (vouchers != null) result.vouchers = new LinkedHashMap<>(vouchers);
        if (badges != null) result.badges = new LinkedHashMap<>(badges);
        if (other.vouchers != null) other.vouchers.values().forEach(result::addVoucher);
        if (other.badges != null) other.badges.values().forEach(result::addBadge);
        return result;
    }

    public void addPoints(Points more) {
        if (points == null) {
            points = new Points(more.getAmount(), more.getCurrency());
        } else if (points.getCurrencyAsEnum() == more.getCurrencyAsEnum()) {
            // The sum keeps the raw currency string of the existing points.
            points = new Points(points.getAmount() + more.getAmount(), points.getCurrency());
        } else {
            // Amounts whose parsed currencies differ cannot be summed, so add also fails with this
            // exception.
            throw new IllegalArgumentException("Cannot add " + more + " to " + points);
        }
    }

    /**
     * Puts the voucher under its id, replacing one already there.
     */
    public void addVoucher(Voucher voucher) {
        if (vouchers == null) vouchers = new LinkedHashMap<>();
        vouchers.put(voucher.getId(), voucher);
    }

    public void addBadge(Badges.Badge badge) {
        if (badges == null) badges = new LinkedHashMap<>();
        badges.put(badge.getId(), badge);
    }

    @Exclude
    @JsonIgnore
    public Map<String, Badges.Badge> getEffectiveBadges() {
        // When no badges are set this returns a new empty map, so entries put into it are not kept
        // on the reward.
        return badges != null ? badges : new LinkedHashMap<>();
    }

    @Exclude
    @JsonIgnore
    public boolean hasMoney() {
        return money != null;
    }

    @Exclude
    @JsonIgnore
    public boolean hasPoints() {
        return points != null && points.getAmount() != 0;
    }

    @Exclude
    @JsonIgnore
    public boolean hasVouchers() {
        return vouchers != null && !vouchers.isEmpty();
    }

    @Exclude
    @JsonIgnore
    public boolean hasBadges() {
        return badges != null && !badges.isEmpty();
    }

    @Exclude
    @JsonIgnore
    public boolean isPointsOnly() {
        return hasPoints() && !hasMoney();
    }

    @Exclude
    @JsonIgnore
    public boolean isEmpty() {
        return !hasMoney() && !hasPoints() && !hasVouchers() && !hasBadges();
    }

    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        if (hasMoney()) parts.add(money.toString());
        if (hasPoints()) parts.add(points.toString());
        // Vouchers and badges are written by id only, so their names are lost in the text form;
        // zero points are left out entirely.
        if (vouchers != null) vouchers.keySet().forEach(id -> parts.add(VOUCHER_PREFIX + id));
        if (badges != null) badges.keySet().forEach(id -> parts.add(BADGE_PREFIX + id));
        return StringUtils.join(parts, SEP);
    }
}

/*
 * Formats rewards, money and point amounts as display text, and formatReward joins the money and
 * points parts with " + ".
 */
package co.fenlafen.android.util;

import android.content.Context;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Money;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.Reward;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Texts of amounts.
 */
public class CurrencyUtils {
    /**
     * "12.50 USD + 100 points"; "Free" for nothing.
     */
    public static CharSequence formatReward(Context context, Reward reward) {
        List<String> parts = new ArrayList<>();
        // A null reward gives Free, and zero money is left out, but points are kept whatever their
        // amount. E.g. 12.5 USD and 100 points give "12.50 USD + 100 points".
        if (reward != null && reward.hasMoney() && !reward.getMoney().isZero()) parts.add(formatMoney(reward.getMoney()));
        if (reward != null && reward.hasPoints()) {
            parts.add(formatPoints(context, reward.getPoints().getAmount(), reward.getPoints().getCurrencyAsEnum(), false, false));
        }
        return parts.isEmpty() ? context.getString(R.string.lbl_free) : String.join(" + ", parts);
    }

    public static String formatMoney(Money money) {
        // Two decimals rounded half up, so 12.345 becomes "12.35", and toPlainString keeps it out
        // of scientific notation.
        return money.getAmountAsBigDecimal().setScale(2, RoundingMode.HALF_UP).toPlainString() + " " + money.getCurrencyAsEnum();
    }

    /**
     * "100 points" (with the currency's name when not plain points).
     */
    public static String formatPoints(Context context, int amount, PointCurrency currency, boolean shortForm, boolean signed) {
        // Only a positive amount gets a plus when signed, a negative keeps its own minus, and zero
        // gets no sign.
        String number = (signed && amount > 0 ? "+" : "") + amount;
        if (shortForm) return number;
        // The plural form follows the amount, e.g. 1 against 100.
        String unit = context.getResources().getQuantityString(R.plurals.points, amount);
        // Plain or invalid currencies leave out the name, and Locale.US keeps the lowercased name
        // the same whatever the device locale.
        return currency == PointCurrency.POINT || !currency.isValid() ? number + " " + unit
                : number + " " + currency.name().toLowerCase(java.util.Locale.US) + " " + unit;
    }
}

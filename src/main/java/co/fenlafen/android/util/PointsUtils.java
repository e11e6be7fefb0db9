package co.fenlafen.android.util;

import co.fenlafen.android.model.Account;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.Points;
import co.fenlafen.android.model.Reward;

/**
 * Points of rewards and accounts.
 */
public class PointsUtils {
    /**
     * The reward's points in the currency; 0 when it has none.
     */
    public static int getPointsAmount(Reward reward, PointCurrency currency) {
        if (reward == null || reward.getPoints() == null || reward.getPoints().getCurrencyAsEnum() != currency) {
            return 0;
        }
        return reward.getPoints().getAmount();
    }

    /**
     * The account's balance in the currency; zero points for none.
     */
    public static Points getPoints(Account account, PointCurrency currency) {
        Integer amount = account != null && account.getPoints() != null ? account.getPoints().get(currency.name()) : null;
        return new Points(amount != null ? amount : 0, currency);
    }
}

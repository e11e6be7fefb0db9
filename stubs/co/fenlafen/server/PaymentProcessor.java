package co.fenlafen.server;

import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.model.Reward;

/**
 * Stand-in for the card payment (billing) service behind the app's server: a plain stand-in that
 * answers unpaid to every charge.
 */
public interface PaymentProcessor {
    PaymentProcessor UNPAID = (card, amount) -> false;

    /**
     * @return whether the amount was paid with the card
     */
    boolean charge(CardInfo card, Reward amount);
}

/*
 * A user's interest: an id plus a type, where each interest type carries a display label that
 * getValue returns.
 */
package co.fenlafen.android.model;

import lombok.Data;

/**
 * A user's interest, ordered by the user.
 */
@Data
public class Interest implements HasId {
    private String id;
    private InterestType type;

    public enum InterestType {
        BUY_SELL("Buy & sell"), COMMUNITY("Community"), RECREATIONAL("Recreational"), MEDICAL("Medical"),
        HEALTH("Health");

        private final String value;

        InterestType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}

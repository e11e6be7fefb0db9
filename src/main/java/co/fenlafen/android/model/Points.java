/*
 * Holds a point amount with its currency kept as a raw string, which is read back leniently as a
 * PointCurrency; the string form is the amount followed by the parsed currency.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An amount of points in a point currency.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Points {
    private int amount;
    private String currency;

    public Points(int amount, PointCurrency currency) {
        this(amount, currency.name());
    }

    @Exclude
    @JsonIgnore
    public PointCurrency getCurrencyAsEnum() {
        return PointCurrency.asEnum(currency);
    }

    @Override
    public String toString() {
        // A stored currency of "pts" prints as "5 UNKNOWN", because the parsed enum is printed,
        // not the raw string.
        return amount + " " + getCurrencyAsEnum();
    }
}

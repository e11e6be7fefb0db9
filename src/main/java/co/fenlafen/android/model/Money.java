/*
 * An amount kept as decimal text plus a currency name. Arithmetic goes through BigDecimal and
 * builds a new Money each time, so an instance is not changed by add, multiply or convertOpt.
 * valueOf reads back the text that toString writes. Conversion uses an optional FxConverter and
 * falls back to the same instance when no rate is known.
 */
package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An amount in a currency. The amount is stored as its decimal text.
 */
@Data
@NoArgsConstructor
public class Money {
    private String amount;
    private String currency;

    public Money(BigDecimal amount, Currency currency) {
        // stripTrailingZeros then toPlainString stores 12.50 as "12.5" and 100 as "100" rather
        // than "1E+2".
        this.amount = amount.stripTrailingZeros().toPlainString();
        this.currency = currency.name();
    }

    public static Money zero(Currency currency) {
        return new Money(BigDecimal.ZERO, currency);
    }

    /**
     * Parses "12.50 USD" (the form toString writes); null for anything else.
     */
    @Nullable
    public static Money valueOf(@Nullable String text) {
        if (text == null) return null;
        String[] parts = text.trim().split("\\s+");
        // Exactly two whitespace-separated parts are needed, so "12.50USD" gives null; an unknown
        // code such as "12.50 XYZ" still parses, with currency NONE.
        if (parts.length != 2) return null;
        try {
            return new Money(new BigDecimal(parts[0]), Currency.asEnum(parts[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Exclude
    @JsonIgnore
    public BigDecimal getAmountAsBigDecimal() {
        // A null amount counts as zero; amount text that is not a number throws
        // NumberFormatException here.
        return amount == null ? BigDecimal.ZERO : new BigDecimal(amount);
    }

    @Exclude
    @JsonIgnore
    public Currency getCurrencyAsEnum() {
        return Currency.asEnum(currency);
    }

    public Money multiply(BigDecimal factor) {
        return new Money(getAmountAsBigDecimal().multiply(factor), getCurrencyAsEnum());
    }

    /**
     * The sum; the other amount must be in the same currency (or have none).
     */
    public Money add(Money other) {
        // A NONE side takes the other's currency: 5 NONE plus 3 USD gives 8 USD, while USD plus
        // EUR throws.
        Currency target = getCurrencyAsEnum() != Currency.NONE ? getCurrencyAsEnum() : other.getCurrencyAsEnum();
        if (other.getCurrencyAsEnum() != Currency.NONE && other.getCurrencyAsEnum() != target) {
            throw new IllegalArgumentException("Cannot add " + other + " to " + this);
        }
        return new Money(getAmountAsBigDecimal().add(other.getAmountAsBigDecimal()), target);
    }

    /**
     * Converts to the target currency when the converter knows the rate, else returns this.
     */
    public Money convertOpt(Currency target, @Nullable FxConverter fx) {
        Currency from = getCurrencyAsEnum();
        // The same instance is returned when the currencies already match, when the target is
        // NONE, or when there is no converter.
        if (from == target || target == Currency.NONE || fx == null) {
            return this;
        }
        BigDecimal rate = fx.getRate(from, target);
        if (rate == null) {
            return this;
        }
        // For example, 10 EUR at a rate of 1.0835 gives 10.835, which rounds half-up to 10.84 USD.
        return new Money(getAmountAsBigDecimal().multiply(rate).setScale(2, RoundingMode.HALF_UP), target);
    }

    @Exclude
    @JsonIgnore
    public boolean isZero() {
        return getAmountAsBigDecimal().signum() == 0;
    }

    @Override
    public String toString() {
        // Always two decimals: an amount of "12.5" in USD prints "12.50 USD", and a null amount
        // with no currency prints "0.00 NONE".
        return getAmountAsBigDecimal().setScale(2, RoundingMode.HALF_UP).toPlainString() + " " + getCurrencyAsEnum();
    }

    /**
     * Exchange rates between currencies.
     */
    public interface FxConverter {
        @Nullable
        BigDecimal getRate(Currency from, Currency to);
    }
}

/*
 * Parses and prints a price as up to three rewards separated by "|", each read by Reward.valueOf.
 * After parsing, normalize compacts the three slots so that an empty slot never comes before a
 * filled one.
 */
package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * A main price and up to two alternative prices. The string form is the non-empty prices joined
 * by " | ", main first.
 */
@Data
public class Price {
    private static final String SEP = " | ";

    private Reward mainPrice;
    private Reward altPrice1;
    private Reward altPrice2;

    @Nullable
    public static Price valueOf(@Nullable String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        // Splits on "|" with any whitespace around it, and ignores any parts after the third. For
        // " | 5 POINT" the leading empty part gives a null main price, which normalize then
        // replaces with the 5 points.
        String[] parts = text.split("\\s*\\|\\s*");
        Price price = new Price();
        price.mainPrice = Reward.valueOf(parts[0]);
        if (parts.length > 1) price.altPrice1 = Reward.valueOf(parts[1]);
        if (parts.length > 2) price.altPrice2 = Reward.valueOf(parts[2]);
        price.normalize();
        return price;
    }

    /**
     * Drops empty prices and moves the remaining ones up, so the main price is set whenever any is.
     */
    public void normalize() {
        List<Reward> prices = new ArrayList<>();
        // The slots are read in the order main, alt1, alt2, so the rewards that remain keep their
        // relative order.
        for (Reward reward : new Reward[]{mainPrice, altPrice1, altPrice2}) {
            if (reward != null && !reward.isEmpty()) prices.add(reward);
        }
        mainPrice = prices.size() > 0 ? prices.get(0) : null;
        altPrice1 = prices.size() > 1 ? prices.get(1) : null;
        altPrice2 = prices.size() > 2 ? prices.get(2) : null;
    }

    @Exclude
    @JsonIgnore
    public boolean isEmpty() {
        return (mainPrice == null || mainPrice.isEmpty()) && (altPrice1 == null || altPrice1.isEmpty())
                && (altPrice2 == null || altPrice2.isEmpty());
    }

    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        for (Reward reward : new Reward[]{mainPrice, altPrice1, altPrice2}) {
            if (reward != null && !reward.isEmpty()) parts.add(reward.toString());
        }
        // A price whose slots are all empty joins nothing and gives an empty string, not null.
        return StringUtils.join(parts, SEP);
    }
}

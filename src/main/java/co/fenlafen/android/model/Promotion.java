/*
 * Holds a promotion's stored fields as raw strings and parses them on demand: the meta data
 * through PromotionInfo, and a type name through a lenient enum lookup.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * A promotion node: its meta data (a {@link PromotionInfo} in its stored form) and the reward it
 * grants.
 */
@Data
@IgnoreExtraProperties
public class Promotion {
    private String id;
    private String data;
    private String reward;

    /**
     * Computed on each call and excluded from both Firebase and Jackson mapping, so it is never
     * written back as a property.
     */
    @Exclude
    @JsonIgnore
    public PromotionInfo getInfo() {
        return PromotionInfo.valueOf(data);
    }

    public enum PromotionType {
        DISCOUNT, SELECT_ONE, FREE_GIFT, UNKNOWN;

        public static PromotionType asEnum(String type) {
            if (StringUtils.isBlank(type)) {
                return UNKNOWN;
            }
            try {
                // The name is trimmed and upper-cased in the US locale, so " free_gift " gives
                // FREE_GIFT; an unknown name gives UNKNOWN instead of throwing.
                return PromotionType.valueOf(type.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
                return UNKNOWN;
            }
        }
    }
}

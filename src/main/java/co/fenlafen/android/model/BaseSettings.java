/*
 * Company settings as read from the database, with extra properties ignored during mapping. Most
 * fields are plain data with generated accessors. getNavItemDefs and PaymentType.asEnum add
 * handling of null and unknown values, and the nested enums name the market and marketplace modes.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Company settings: look and feel, lists, navigation items, payment options.
 */
@Data
@IgnoreExtraProperties
public class BaseSettings {
    private String companyId;
    private String name;
    private String currency;
    private List<Lists.ListDef> lists;
    private List<NavItemDef> navItemDefs;
    private ActionBarDef actionBar;
    private LookAndFeel lookAndFeel;
    private PaymentOptions paymentOptions;
    private List<String> teamIds;
    /** The free-gift promotion offered to users who join through a shared link. */
    private String welcomePromotionId;

    /**
     * Never null.
     */
    public List<NavItemDef> getNavItemDefs() {
        // With no stored list this returns a new empty list each time, so items added to it are
        // not kept in the settings.
        return navItemDefs != null ? navItemDefs : new ArrayList<>();
    }

    public enum MarketMode {
        ALL, MERCHANT, PRODUCT
    }

    public enum MarketplaceMode {
        B2C, B2B
    }

    @Data
    public static class NavItemDef {
        private String id;
        private Double order;
        private String action;
        private String icon;
        private String label;
        private String op;
        private List<ItemDefVisibilityInfo> visibilityInfos;

        @Override
        public String toString() {
            // The id and label are joined by string concatenation, so a missing label prints as
            // null inside the parentheses.
            return id + "(" + label + ")";
        }
    }

    @Data
    public static class ItemDefVisibilityInfo {
        private boolean allow;
        private String role;
    }

    @Data
    public static class ActionBarDef {
        private String noTitleBkgndImage;
        private String color;
    }

    @Data
    public static class LookAndFeel {
        private String drawerHeaderBkgndUrl;
        private String primaryColor;
        private String accentColor;
    }

    @Data
    public static class PaymentOptions {
        private List<PaymentOption> options;

        @Data
        public static class PaymentOption {
            private String paymentType;

            @Exclude
            @JsonIgnore
            public PaymentType getPaymentTypeAsEnum() {
                return PaymentType.asEnum(paymentType);
            }
        }

        public enum PaymentType {
            WITH_CC, CASH_ON_DELIVERY, WITH_POINTS;

            /**
             * WITH_CC for null or an unknown name.
             */
            public static PaymentType asEnum(String type) {
                // Null or blank gives WITH_CC.
                if (StringUtils.isBlank(type)) return WITH_CC;
                try {
                    // The name is trimmed and upper-cased first, so " with_points " becomes
                    // WITH_POINTS. An unknown name reaches the catch and gives WITH_CC.
                    return PaymentType.valueOf(type.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException ignore) {
                    return WITH_CC;
                }
            }

            public boolean isOnDelivery() {
                // Only cash on delivery counts as paid on delivery; WITH_POINTS does not.
                return this == CASH_ON_DELIVERY;
            }
        }
    }
}

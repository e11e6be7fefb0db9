/*
 * Carries a cart as stored, with the payment type and status kept as strings. It also holds the
 * server's order summary, split into sections keyed by OrderSectionType name. The derived getters
 * are excluded from Firebase and Jackson mapping, so they are not written back.
 */
package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A shopping cart: its products, delivery and payment choices and coupon.
 */
@Data
@IgnoreExtraProperties
public class ShoppingCart {
    private String id;
    private String status;
    private MailingAddress deliveryAddress;
    private CardInfo paymentInfo;
    private String paymentType;
    private String coupon;
    private String promotionId;
    /**
     * Products are keyed by string. Each line holds its own quantity and a Reward price, which may
     * be money, points or both.
     */
    private Map<String, ProductInfo> products;

    /**
     * Never null; WITH_CC when none was chosen.
     */
    @Exclude
    @JsonIgnore
    public BaseSettings.PaymentOptions.PaymentType getPaymentTypeAsEnum() {
        return BaseSettings.PaymentOptions.PaymentType.asEnum(paymentType);
    }

    public enum ShoppingCartStatus {
        ACTIVE, ORDERED
    }

    /**
     * A product line of the cart.
     */
    @Data
    public static class ProductInfo {
        private String id;
        private String bountyId;
        private String merchantId;
        private String title;
        private int quantity;
        private Reward price;
    }

    /**
     * The server's summary of an order: one section per way of paying.
     */
    @Data
    public static class OrderSummary {
        private Map<String, OrderSection> sections;

        @Nullable
        public OrderSection getSection(OrderSectionType type) {
            // Looks up the section under the enum's name, for example "ON_DELIVERY". Returns null
            // when there are no sections or none for that type.
            return sections != null ? sections.get(type.name()) : null;
        }

        @Data
        public static class OrderSection {
            private List<ProductInfo> products;
            /**
             * Each amount is a Reward, so the totals of a section may mix money and points.
             */
            private Reward subtotal;
            private Reward deliveryFee;
            private Reward discount;
            private Reward total;
        }

        public enum OrderSectionType {
            IN_APP, PRIVATE_USER_PAYMENT, IN_APP_RESELLER_PAYMENT, ON_DELIVERY, ON_DELIVERY_RESELLER_PAYMENT
        }
    }
}

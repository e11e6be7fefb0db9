/*
 * Wraps a promotion's metadata string in a typed model. valueOf hands non-empty text to the
 * BaseMetaModel constructor together with MetaInfo.class, and the JsonIgnore getters read the
 * coupon, delivery fee, discount, products and type out of meta, returning null while meta is
 * null. The description is kept in its own field: it is copied from markDoc when the object is
 * built and written back into markDoc by toString. isValid and hasDiscount apply the promotion
 * rules on top of these getters.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

@JsonInclude(NON_NULL)
public class PromotionInfo extends BaseMetaModel<PromotionInfo.MetaInfo> {

    /**
     * Field initializers run after the super constructor returns, so this reads markDoc as it
     * stands once construction by BaseMetaModel is done.
     */
    private String description = markDoc.getDescription();

    public PromotionInfo() {
        this(null);
    }

    private PromotionInfo(String data) {
        super(MetaInfo.class, data);
    }

    public static PromotionInfo valueOf(final String data) {
        // Null or empty input gives null rather than an empty model.
        return !StringUtils.isEmpty(data) ? new PromotionInfo(data) : null;
    }

    @JsonIgnore
    public String getCouponCode() {
        return meta != null ? meta.getCouponCode() : null;
    }

    @JsonIgnore
    public Reward getDeliveryFee() {
        return meta != null ? Reward.valueOf(meta.getDeliveryFee()) : null;
    }

    public String getDescription() {
        return description;
    }

    @JsonIgnore
    public DiscountInfo getDiscountInfo() {
        return meta != null ? meta.getDiscountInfo() : null;
    }

    @JsonIgnore
    public List<ProductInfo> getProducts() {
        return meta != null ? meta.getProducts() : null;
    }

    @JsonIgnore
    public String getType() {
        return meta != null ? meta.getType() : null;
    }

    @JsonIgnore
    public Promotion.PromotionType getTypeAsEnum() {
        return Promotion.PromotionType.asEnum(getType());
    }

    @JsonIgnore
    public boolean hasDiscount() {
        final PromotionInfo.DiscountInfo discountInfo = getDiscountInfo();

        // A zero percentage counts as no discount: 0f gives false and 15f gives true, while a
        // missing DiscountInfo or percentage gives false.
        return discountInfo != null &&
                discountInfo.getPercentageDiscount() != null &&
                discountInfo.getPercentageDiscount() != 0;
    }

    @JsonIgnore
    public boolean isValid() {
        // A null list fails, but an empty list passes both this check and the sku loop.
        if (getProducts() == null) {
            return false;
        }

        for (final ProductInfo product : getProducts()) {
            if (product.getSku() == null) {
                return false;
            }
        }

        // DISCOUNT only needs a non-null percentage, so 0 is valid here even though hasDiscount
        // reports false for it; SELECT_ONE needs nothing more, and every other type reaches the
        // final false.
        switch(getTypeAsEnum()) {
            case DISCOUNT:
                return getDiscountInfo() != null && getDiscountInfo().getPercentageDiscount() != null;

            case SELECT_ONE:
                return true;
        }

        return false;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    @NotNull
    @Override
    public String toString() {
        // The description is pushed into markDoc before rendering so that changes made through
        // setDescription show up in the string.
        markDoc.setDescription(description);
        return super.toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(NON_NULL)
    @Data
    public static class MetaInfo {
        private String type;

        private Long ttl;

        private String couponCode;
        private String deliveryFee;
        private DiscountInfo discountInfo;
        private List<ProductInfo> products;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(NON_NULL)
    @Data
    public static class DiscountInfo {
        private Float percentageDiscount;

        public DiscountInfo() {}

        public DiscountInfo(final Float percentageDiscount) {
            this.percentageDiscount = percentageDiscount;
        }
    }

    /**
     * Keeps the price as text, converted from a Price with toString and back with Price.valueOf in
     * getAsPrice.
     */
    @JsonInclude(NON_NULL)
    @Data
    public static class ProductInfo {
        private String merchantId;
        private String productId;
        private String sku;

        private String price;
        private String image;

        public ProductInfo() {}

        public ProductInfo(final String sku, final Price price) {
            this(null, sku, price);
        }

        public ProductInfo(final String merchantId, final String sku, final Price price) {
            this.merchantId = merchantId;
            this.sku = sku;
            this.price = price != null ? price.toString() : null;
        }

        @JsonIgnore
        public Price getAsPrice() {
            return Price.valueOf(price);
        }
    }
}

/*
 * Holds a private listing's settings as string fields in a nested meta record, and turns them into
 * prices and flags. Typed getters parse those strings: enum names become enum values, and numbers
 * become BigDecimal only when NumberUtils accepts them. The inner resolver reads the enclosing
 * listing's settings to rewrite a price, either to fixed product-level amounts scaled against a
 * reference main price, or to merchant-level factors applied to the reward's own money. isValid
 * checks that the fields the chosen mode and level need are present. PrivateListingInfo carries
 * the listing's bounty id, mode and level as a small summary.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * The annotated derived getters below use JsonIgnore and Exclude, so Jackson and Firebase read and
 * write only the meta strings, not these computed views.
 */
@IgnoreExtraProperties
public class PrivateListing extends BaseMetaModel<PrivateListing.MetaInfo> {

    public PrivateListing() {
        this(null);
    }

    /**
     * The string is handed to the base class together with MetaInfo.class; the no-arg constructor
     * passes null, so a listing built that way starts without meta until setMeta is called.
     */
    private PrivateListing(String value) {
        super(MetaInfo.class, value);
    }

    /**
     * The level of the private listing.
     */
    public enum ListingLevel {

        NONE,
        PRODUCT,
        MERCHANT,
        UNKNOWN;

        public boolean isValid() {
            return this != NONE &&
                   this != UNKNOWN;
        }

        /**
         * A null or empty name maps to NONE, and a name that matches no constant maps to UNKNOWN,
         * so parsing never throws. Case and surrounding spaces are ignored, so " product " gives
         * PRODUCT.
         */
        public static ListingLevel asEnum(String name) {
            if (StringUtils.isEmpty(name)) {
                return NONE;
            }
            try {
                return ListingLevel.valueOf(name.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * The mode of the private listing.
     */
    public enum ListingMode {

        NONE,
        MONEY,
        POINTS,
        EITHER,
        BOTH,
        HIDE,
        UNKNOWN;

        /**
         * EITHER and BOTH count as both money and points; HIDE, NONE and UNKNOWN count as neither.
         */
        public boolean hasMoney() {
            return this == MONEY || this == EITHER || this == BOTH;
        }

        public boolean hasPoints() {
            return this == POINTS || this == EITHER || this == BOTH;
        }

        public boolean isValid() {
            return this != NONE &&
                   this != UNKNOWN;
        }

        /**
         * Parses the same way as ListingLevel.asEnum: empty gives NONE and an unrecognised name
         * gives UNKNOWN.
         */
        public static ListingMode asEnum(String name) {
            if (StringUtils.isEmpty(name)) {
                return NONE;
            }
            try {
                return ListingMode.valueOf(name.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * Resolves prices according to this private listing, converting rewards into the listing's
     * currency or points.
     */
    public class ListingResolver {

        /**
         * Price whose main reward is the base for product-level scaling; it may be null, and then
         * no scaling is applied.
         */
        private final Price tlvPrice;
        /**
         * Fallback currency, used when the listing's own money currency is NONE.
         */
        private final Currency defaultCurrency;
        private final Money.FxConverter fxConverter;

        public ListingResolver(Price tlvPrice, Currency defaultCurrency,
                Money.FxConverter fxConverter) {
            this.tlvPrice = tlvPrice;
            this.defaultCurrency = defaultCurrency;
            this.fxConverter = fxConverter;
        }

        /**
         * @param price the price that the private listing would resolve to
         * @return the resultant price, or null if it is empty
         */
        public Price getListingPrice(Price price) {
            if (price == null) {
                return null;
            }
            ListingMode listingMode = getListingModeAsEnum();
            // A listing with a missing or unrecognised mode or level makes this method throw, so
            // callers should check isValid first.
            if (listingMode == ListingMode.NONE || listingMode == ListingMode.UNKNOWN) {
                throw new IllegalArgumentException("Unhandled listing mode: " + listingMode);
            }
            ListingLevel listingLevel = getListingLevelAsEnum();
            if (listingLevel == ListingLevel.NONE || listingLevel == ListingLevel.UNKNOWN) {
                throw new IllegalArgumentException("Unhandled listing level: " + listingLevel);
            }
            // Get the main price of the TLV price if it exists. It is used to scale
            // product-level listings.
            Reward mainPriceOfTlv = null;
            if (tlvPrice != null) {
                mainPriceOfTlv = tlvPrice.getMainPrice();
            }
            // Resolve the listing
            Price listingPrice = new Price();
            // For EITHER, the same main reward is priced twice: as money in the main slot and as
            // points in alt slot 1, so the buyer can pick one.
            if (listingMode == ListingMode.EITHER) {
                // Put in both points and money in the result price
                listingPrice.setMainPrice(convertReward(mainPriceOfTlv, price.getMainPrice(),
                        ListingMode.MONEY, listingLevel, defaultCurrency, fxConverter));
                listingPrice.setAltPrice1(convertReward(mainPriceOfTlv, price.getMainPrice(),
                        ListingMode.POINTS, listingLevel, defaultCurrency, fxConverter));
            } else if (listingMode == ListingMode.BOTH) {
                // Add both points and money to reward, and put it in the result price
                listingPrice.setMainPrice(Reward.add(convertReward(mainPriceOfTlv, price.getMainPrice(),
                        ListingMode.MONEY, listingLevel, defaultCurrency, fxConverter),
                        convertReward(mainPriceOfTlv, price.getMainPrice(),
                        ListingMode.POINTS, listingLevel, defaultCurrency, fxConverter)));
            } else {
                // Replace pricing of TLV-level rewards with our own
                listingPrice.setMainPrice(convertReward(mainPriceOfTlv, price.getMainPrice(),
                        listingMode, listingLevel, defaultCurrency, fxConverter));
                listingPrice.setAltPrice1(convertReward(mainPriceOfTlv, price.getAltPrice1(),
                        listingMode, listingLevel, defaultCurrency, fxConverter));
                listingPrice.setAltPrice2(convertReward(mainPriceOfTlv, price.getAltPrice2(),
                        listingMode, listingLevel, defaultCurrency, fxConverter));
            }
            // The price is normalized before the emptiness test, and an empty result is reported
            // as null rather than as an empty Price.
            listingPrice.normalize();
            return (!listingPrice.isEmpty() ?
                    listingPrice : null);
        }

        /**
         * This converts the given reward to the given listing mode.
         */
        private Reward convertReward(Reward mainReward, Reward reward, ListingMode listingMode,
                ListingLevel listingLevel, Currency defaultCurrency,
                Money.FxConverter fxConverter) {
            Reward result = null;
            if (reward == null) {
                return null;
            } else if (reward.hasMoney()) {
                BigDecimal moneyFactor = null;
                // At product level, the factor is this reward's money divided by the reference
                // main money. Example: alt price 50 against main price 100 gives 0.5, which halves
                // the listing's fixed amount for that slot.
                if (listingLevel == ListingLevel.PRODUCT &&
                    mainReward != null && mainReward.hasMoney()) {
                    moneyFactor = reward.getMoney().getAmountAsBigDecimal().
                            divide(mainReward.getMoney().getAmountAsBigDecimal(), MathContext.DECIMAL128);
                }
                // get the target currency for the listing
                Currency targetCurrency = PrivateListing.this.getMoneyCurrencyAsEnum();
                if (targetCurrency == Currency.NONE) {
                    targetCurrency = defaultCurrency;
                }
                if (targetCurrency == Currency.NONE) {
                    targetCurrency = reward.getMoney().getCurrencyAsEnum();
                }
                if (listingMode == ListingMode.MONEY) {
                    Money listingAmount;
                    // At merchant level, the reward's own money is scaled. With an effective
                    // factor of 0.2, a price of 40 becomes 8 before the currency conversion.
                    if (listingLevel == ListingLevel.MERCHANT) {
                        listingAmount = reward.getMoney().
                                multiply(PrivateListing.this.getEffectiveMoneyFactor());
                    } else {
                        // At product level, the fixed money amount from meta is used in the target
                        // currency and scaled by moneyFactor when one was computed.
                        listingAmount = new Money(PrivateListing.this.
                                getMoneyAmountAsBigDecimal(), targetCurrency);
                        if (moneyFactor != null) {
                            listingAmount = listingAmount.multiply(moneyFactor);
                        }
                    }
                    // Both money branches end by converting to the target currency through the
                    // given converter.
                    listingAmount = listingAmount.convertOpt(targetCurrency, fxConverter);
                    result = Reward.valueOf(listingAmount);
                } else if (listingMode == ListingMode.POINTS) {
                    PointCurrency pointCurrency = PrivateListing.this.getPointsCurrencyAsEnum();
                    // Without a valid points currency, no points reward can be built, so the slot
                    // stays empty.
                    if (!pointCurrency.isValid()) {
                        return null;
                    }
                    int pointsAmount;
                    if (listingLevel == ListingLevel.MERCHANT) {
                        // At merchant level, points come from the reward's money in the target
                        // currency times the points multiplier, rounded half up. Example: 12.40 ×
                        // 3 = 37.20 gives 37 points.
                        Money baseAmount = reward.getMoney().convertOpt(targetCurrency, fxConverter);
                        BigDecimal effectiveAmount = baseAmount.getAmountAsBigDecimal().
                                multiply(PrivateListing.this.getPointsMultiplierAsBigDecimal()).
                                setScale(0, RoundingMode.HALF_UP);
                        pointsAmount = effectiveAmount.intValue();
                    } else {
                        // At product level, points come from the fixed points amount. Example: 200
                        // with a factor of 0.5 gives 100. Without a factor, intValue truncates any
                        // fraction instead of rounding.
                        BigDecimal effectiveAmount = PrivateListing.this.
                                getPointsAmountAsBigDecimal();
                        if (moneyFactor != null) {
                            effectiveAmount = effectiveAmount.multiply(moneyFactor).
                                    setScale(0, RoundingMode.HALF_UP);
                        }
                        pointsAmount = effectiveAmount.intValue();
                    }
                    result = new Reward();
                    result.addPoints(new Points(pointsAmount, pointCurrency));
                }
            }
            return result;
        }
    }

    /**
     * Builds a product-level HIDE listing for the product bounty's merchant and id. Its mode is
     * HIDE, so isValid accepts it without any amounts. The bounty and its product must be
     * non-null.
     */
    public static PrivateListing createHideProductListing(Bounty productBounty) {
        PrivateListing.MetaInfo meta = new PrivateListing.MetaInfo();
        meta.setListingLevel(PrivateListing.ListingLevel.PRODUCT.name());
        meta.setListingMode(PrivateListing.ListingMode.HIDE.name());
        meta.setMerchantId(productBounty.getProduct().getMerchantId());
        meta.setProductBountyId(productBounty.getId());
        PrivateListing listing = new PrivateListing();
        listing.setMeta(meta);
        return listing;
    }

    @JsonIgnore
    @Exclude
    public static PrivateListing valueOf(String metaInfo) {
        return (!StringUtils.isEmpty(metaInfo) ?
                new PrivateListing(metaInfo) : null);
    }

    @JsonIgnore
    @Exclude
    public BigDecimal getEffectiveMoneyFactor() {
        // Whole parts above 15 are read as percentages: "20" gives 0.2000, while "1.5" and "15.9"
        // (whole part 15) are used unchanged. The division uses a scale of 4 with
        // RoundingMode.UNNECESSARY, so a percentage that needs more than four decimals, such as
        // "20.123", throws ArithmeticException.
        BigDecimal rawMoneyFactor = getMoneyFactorAsBigDecimal();
        // Factors above 15 are treated as percentages.
        return (rawMoneyFactor.intValue() > 15 ?
                rawMoneyFactor.divide(new BigDecimal(100), 4,
                        RoundingMode.UNNECESSARY) : rawMoneyFactor);
    }

    @JsonIgnore
    @Exclude
    public ListingLevel getListingLevelAsEnum() {
        // A missing meta is passed on as null, so asEnum turns it into NONE.
        return ListingLevel.asEnum(this.meta != null ?
                this.meta.getListingLevel() : null);
    }

    @JsonIgnore
    @Exclude
    public ListingMode getListingModeAsEnum() {
        return ListingMode.asEnum(this.meta != null ? this.meta.getListingMode() : null);
    }

    @JsonIgnore
    @Exclude
    public ListingResolver getListingResolver(Price tlvPrice, Currency defaultCurrency,
            Money.FxConverter fxConverter) {
        // The resolver is bound to this listing, so later changes to its meta affect prices the
        // resolver computes afterwards.
        return new ListingResolver(tlvPrice, defaultCurrency, fxConverter);
    }

    @JsonIgnore
    @Exclude
    public String getMerchantId() {
        return (this.meta != null ?
                this.meta.getMerchantId() : null);
    }

    @JsonIgnore
    @Exclude
    public BigDecimal getMoneyAmountAsBigDecimal() {
        // Returns null when meta is missing or the string is not a number NumberUtils can create,
        // so callers must handle null. The same check is used by the other numeric getters below.
        return (this.meta != null && NumberUtils.isCreatable(this.meta.getMoneyAmount()) ?
                new BigDecimal(this.meta.getMoneyAmount()) : null);
    }

    @JsonIgnore
    @Exclude
    public Currency getMoneyCurrencyAsEnum() {
        return Currency.asEnum(this.meta != null ?
                this.meta.getMoneyCurrency() : null);
    }

    @JsonIgnore
    @Exclude
    public BigDecimal getMoneyFactorAsBigDecimal() {
        // Raw factor as stored; getEffectiveMoneyFactor applies the percentage rule on top of it.
        return (this.meta != null && NumberUtils.isCreatable(this.meta.getMoneyFactor()) ?
                new BigDecimal(this.meta.getMoneyFactor()) : null);
    }

    @JsonIgnore
    @Exclude
    public BigDecimal getPointsAmountAsBigDecimal() {
        return (this.meta != null && NumberUtils.isCreatable(this.meta.getPointsAmount()) ?
                new BigDecimal(this.meta.getPointsAmount()) : null);
    }

    @JsonIgnore
    @Exclude
    public PointCurrency getPointsCurrencyAsEnum() {
        return PointCurrency.asEnum(this.meta != null ?
                this.meta.getPointsCurrency() : null);
    }

    @JsonIgnore
    @Exclude
    public BigDecimal getPointsMultiplierAsBigDecimal() {
        return (this.meta != null && NumberUtils.isCreatable(this.meta.getPointsMultiplier()) ?
                new BigDecimal(this.meta.getPointsMultiplier()) : null);
    }

    @JsonIgnore
    @Exclude
    public String getProductBountyId() {
        return (this.meta != null ?
                this.meta.getProductBountyId() : null);
    }

    @JsonIgnore
    @Exclude
    public BigDecimal getResellerDiscountAsBigDecimal() {
        return (this.meta != null && NumberUtils.isCreatable(this.meta.getResellerDiscount()) ?
                new BigDecimal(this.meta.getResellerDiscount()) : null);
    }

    @JsonIgnore
    @Exclude
    public boolean isValid() {
        // Requires meta, a merchant id, and a known mode and level other than NONE or UNKNOWN
        // before the per-mode field checks run.
        if (this.meta == null ||
            this.meta.getMerchantId() == null ||
            this.meta.getListingMode() == null ||
            this.meta.getListingLevel() == null ||
            !getListingLevelAsEnum().isValid() ||
            !getListingModeAsEnum().isValid()) {
            return false;
        }
        // The inner switches check for the raw string field the resolver will read, not whether it
        // parses as a number. PRODUCT needs amounts, MERCHANT needs the factor or multiplier, and
        // EITHER or BOTH need both fields of that level.
        switch (getListingModeAsEnum()) {
            case MONEY:
                switch (getListingLevelAsEnum()) {
                    case PRODUCT:
                        return (this.meta.getMoneyAmount() != null);
                    case MERCHANT:
                        return (this.meta.getMoneyFactor() != null);
                }
                break;
            case POINTS:
                switch (getListingLevelAsEnum()) {
                    case PRODUCT:
                        return (this.meta.getPointsAmount() != null);
                    case MERCHANT:
                        return (this.meta.getPointsMultiplier() != null);
                }
                break;
            case EITHER:
            case BOTH:
                switch (getListingLevelAsEnum()) {
                    case PRODUCT:
                        return (this.meta.getMoneyAmount() != null &&
                                this.meta.getPointsAmount() != null);
                    case MERCHANT:
                        return (this.meta.getMoneyFactor() != null &&
                                this.meta.getPointsMultiplier() != null);
                }
                break;
            // A hide listing carries no price, so no amount fields are required.
            case HIDE:
                return true;
            default:
                return false;
        }
        // Reached only when a mode's inner switch matched no level; the level check above lets
        // only PRODUCT and MERCHANT through.
        return true;
    }

    /**
     * Lombok's Data generates accessors, equals, hashCode and toString. Unknown JSON properties
     * are skipped when reading, so stored records with extra keys still load.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MetaInfo {

        /**
         * Level and mode are stored as enum names, such as "PRODUCT" or "HIDE", and parsed by the
         * enums' asEnum.
         */
        private String listingLevel;
        private String listingMode;
        private String merchantId; // the merchant this private listing is for

        private String moneyCurrency; // the currency of the private listing
        private String pointsCurrency;

        private String productBountyId;
        // used at product level in money, both or either mode
        private String moneyAmount;
        // used at product level in points, both or either mode
        private String pointsAmount;

        /**
         * Exposed as a number by getResellerDiscountAsBigDecimal; the resolver does not read it.
         */
        private String resellerDiscount;
        // used at merchant level in money, both or either mode
        private String moneyFactor;
        // used at merchant level in points, both or either mode
        private String pointsMultiplier;
    }

    /**
     * Summary of which listing bounty applies, with its mode and level kept as strings for
     * serialization.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PrivateListingInfo {

        private String privateListingBountyId;
        private String listingLevel;
        private String listingMode;

        /**
         * Returns null when there is no bounty or the bounty does not convert to a private
         * listing. The mode and level are copied as enum names, so a missing value is stored as
         * "NONE".
         */
        public static PrivateListingInfo create(Bounty bounty) {
            if (bounty == null) {
                return null;
            }
            PrivateListing privateListing = bounty.getAsPrivateListing();
            if (privateListing == null) {
                return null;
            }
            PrivateListingInfo privateListingInfo = new PrivateListingInfo();
            privateListingInfo.setPrivateListingBountyId(bounty.getId());
            privateListingInfo.setListingMode(privateListing.
                    getListingModeAsEnum().toString());
            privateListingInfo.setListingLevel(privateListing.
                    getListingLevelAsEnum().toString());
            return privateListingInfo;
        }

        @JsonIgnore
        @Exclude
        public ListingLevel getListingLevelAsEnum() {
            return ListingLevel.asEnum(this.listingLevel);
        }

        @JsonIgnore
        @Exclude
        public ListingMode getListingModeAsEnum() {
            return ListingMode.asEnum(this.listingMode);
        }

        @JsonIgnore
        @Exclude
        public boolean isDelisted() {
            // Delisted and listed both need a non-empty listing bounty id and split on HIDE, so at
            // most one of them is true. With no id, both are false.
            return (!StringUtils.isEmpty(this.privateListingBountyId) &&
                    getListingModeAsEnum() == ListingMode.HIDE);
        }

        @JsonIgnore
        @Exclude
        public boolean isListed() {
            return (!StringUtils.isEmpty(this.privateListingBountyId) &&
                    getListingModeAsEnum() != ListingMode.HIDE);
        }
    }
}

/*
 * Typed view of a subscription's metadata string. valueOf passes non-empty text to the
 * BaseMetaModel constructor with MetaInfo.class, and the getters read the title, group, grace and
 * trial periods and payment frequencies from meta, giving null when meta is absent. The mutators
 * addPaymentFrequency and setGroupId create meta on demand, change it in place and then pass it to
 * setMeta. The description is kept apart from meta: it is copied from markDoc in the constructor
 * and written back into markDoc by toString before the base class renders it.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

@JsonInclude(NON_NULL)
public class SubscriptionInfo extends BaseMetaModel<SubscriptionInfo.MetaInfo> {

    private String description;

    public SubscriptionInfo() {
        this(null);
    }

    private SubscriptionInfo(String data) {
        super(MetaInfo.class, data);

        // The null check covers a markDoc left unset by the super constructor; in that case the
        // description starts as null.
        description = markDoc != null ? markDoc.getDescription() : null;
    }

    public static SubscriptionInfo valueOf(final String data) {
        return !StringUtils.isEmpty(data) ? new SubscriptionInfo(data) : null;
    }

    @JsonIgnore
    public void addPaymentFrequency(final PaymentFrequency paymentFrequency) {
        // A null frequency is ignored and leaves meta untouched, so no empty meta or map gets
        // created.
        if (paymentFrequency == null) {
            return;
        }

        if (meta == null) {
            meta = new MetaInfo();
        }

        if (meta.getPaymentFrequencies() == null) {
            meta.setPaymentFrequencies(new HashMap<String, PaymentFrequency>());
        }

        // A missing id is derived from the name by lower-casing it in the default locale and
        // turning spaces into underscores, so "Every Two Weeks" becomes "every_two_weeks".
        if (paymentFrequency.getId() == null) {
            paymentFrequency.setId(paymentFrequency.getName().toLowerCase().replaceAll(" ", "_"));
        }

        // The map is keyed by id, so adding a frequency whose id already exists replaces the
        // earlier entry.
        meta.getPaymentFrequencies().put(paymentFrequency.getId(), paymentFrequency);

        setMeta(meta);
    }

    public String getDescription() {
        return description;
    }

    @JsonIgnore
    public Long getGracePeriod() {
        return meta != null ? meta.getGracePeriod() : null;
    }

    @JsonIgnore
    public String getGroupId() {
        return meta != null ? meta.getGroupId() : null;
    }

    @JsonIgnore
    public Map<String, PaymentFrequency> getPaymentFrequencies() {
        return meta != null ? meta.getPaymentFrequencies() : null;
    }

    @JsonIgnore
    public PaymentFrequency getPaymentFrequency(final String id) {
        // Returns null both when there is no map and when the map has no entry for the id.
        return getPaymentFrequencies() != null ? getPaymentFrequencies().get(id) : null;
    }

    @JsonIgnore
    public String getTitle() {
        return meta != null ? meta.getTitle() : null;
    }

    @JsonIgnore
    public Long getTrialPeriod() {
        return meta != null ? meta.getTrialPeriod() : null;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    @JsonIgnore
    public void setGroupId(String groupId) {
        if (meta == null) {
            meta = new MetaInfo();
        }

        meta.setGroupId(groupId);

        setMeta(meta);
    }

    @NotNull
    @Override
    public String toString() {
        // Writes the current description into markDoc so that the rendered string reflects
        // setDescription.
        markDoc.setDescription(description);
        return super.toString();
    }

    /**
     * Unknown JSON fields are skipped on read, and null fields are left out on write.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(NON_NULL)
    @Data
    public static class MetaInfo {
        private String title;
        private Map<String, PaymentFrequency> paymentFrequencies;
        private String groupId;
        private Long gracePeriod;
        private Long trialPeriod;
    }

    @JsonInclude(NON_NULL)
    @Data
    public static class PaymentFrequency {
        private String id;
        private String name;

        private String type;
        private String priceStr;

        private Long customPeriod;

        @JsonIgnore
        public PaymentFrequencyType getPaymentFrequencyTypeAsEnum() {
            return PaymentFrequencyType.asEnum(type);
        }

        @JsonIgnore
        public Price getPrice() {
            // A null priceStr gives null without calling Price.valueOf.
            return priceStr != null ? Price.valueOf(priceStr) : null;
        }

        @JsonIgnore
        public void setPrice(final Price price) {
            // The price is stored only in its toString form, and getPrice parses it back.
            this.priceStr = price != null ? price.toString() : null;
        }
    }

    public enum PaymentFrequencyType {
        MONTHLY, YEARLY, CUSTOM, UNKNOWN;

        /**
         * Null or empty input, and any text that names no constant, give UNKNOWN instead of
         * throwing. Input is trimmed and upper-cased with Locale.US, so " yearly " maps to YEARLY
         * whatever the default locale is.
         */
        public static PaymentFrequencyType asEnum(final String str) {
            if (StringUtils.isEmpty(str)) {
                return UNKNOWN;
            }

            try {
                return PaymentFrequencyType.valueOf(str.trim().toUpperCase(Locale.US));
            } catch (final IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }
}

package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;
import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * A card of a stream: a bounty shown as one of the card types.
 */
@Data
@IgnoreExtraProperties
public class Card implements HasId {
    private String id;
    private String cardType;
    private String responseKey;
    private Bounty bounty;
    /** The lists the card is shown in; none means every list. */
    private List<String> listIds;

    @Exclude
    @JsonIgnore
    public CardType getCardTypeAsEnum() {
        return CardType.asEnum(cardType);
    }

    /**
     * The shared placeholder card overrides this.
     */
    @Exclude
    @JsonIgnore
    public boolean isEmpty() {
        return false;
    }

    /**
     * Fills what the stored card leaves out: the id from its bounty, the type from the bounty's.
     */
    public void postParse() {
        if (bounty == null) {
            return;
        }
        if (StringUtils.isEmpty(id)) {
            id = bounty.getId();
        }
        if (StringUtils.isEmpty(cardType)) {
            cardType = CardType.of(bounty).name();
        }
    }

    @Exclude
    @JsonIgnore
    public boolean isValid() {
        return bounty != null && bounty.isValid() && StringUtils.isNotEmpty(id);
    }

    /**
     * The view types of card adapters are these ordinals.
     */
    public enum CardType {
        BUNDLE, ALBUM, SUBBOUNTY, JOB, BOUNTY, PRODUCT, ORDER, DEAL, BULLETIN, RESPONSE, CONTEST, HIDDEN;

        public static CardType asEnum(String cardType) {
            if (StringUtils.isBlank(cardType)) {
                return HIDDEN;
            }
            try {
                return CardType.valueOf(cardType.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
                return HIDDEN;
            }
        }

        /**
         * The constant of the view type (ordinal); HIDDEN out of range.
         */
        public static CardType valueOf(int viewType) {
            return viewType >= 0 && viewType < values().length ? values()[viewType] : HIDDEN;
        }

        static CardType of(Bounty bounty) {
            if (bounty.isSubBounty()) return SUBBOUNTY;
            switch (bounty.getTypeAsEnum()) {
                case BUNDLE:
                    return BUNDLE;
                case ALBUM:
                    return ALBUM;
                case CONTEST:
                    return CONTEST;
                case JOB:
                    return JOB;
                case PRODUCT:
                case CLASSIFIED:
                    return PRODUCT;
                case ORDER:
                    return ORDER;
                case DEAL:
                    return DEAL;
                case BULLETIN:
                case NEWS:
                    return BULLETIN;
                case NONE:
                    return HIDDEN;
                default:
                    return BOUNTY;
            }
        }

        /**
         * Bundles and contests get the wider gap to the next card.
         */
        public boolean hasExtraOffset() {
            return this == BUNDLE || this == CONTEST;
        }

        public boolean hasRoundedEdge() {
            return this == BUNDLE || this == ALBUM || this == CONTEST || this == DEAL;
        }

        public boolean isHidden() {
            return this == HIDDEN;
        }
    }
}

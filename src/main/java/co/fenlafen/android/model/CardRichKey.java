package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;

import lombok.Data;

/**
 * An entry of a "my stream" index: where the card it stands for is kept.
 */
@Data
public class CardRichKey {
    private String cardType;
    private String responseKey;
    private Boolean outbound;
    private String userSpecial;
    private String companySpecial;

    @Exclude
    @JsonIgnore
    public Card.CardType getCardTypeAsEnum() {
        return Card.CardType.asEnum(cardType);
    }
}

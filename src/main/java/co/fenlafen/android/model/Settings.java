package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The settings in effect for the signed-in user: the company's, with the user's currency.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Settings extends BaseSettings {
    private String myCurrencyCode;

    @Exclude
    @JsonIgnore
    public Currency getMyCurrency() {
        return Currency.asEnum(myCurrencyCode != null ? myCurrencyCode : getCurrency());
    }
}

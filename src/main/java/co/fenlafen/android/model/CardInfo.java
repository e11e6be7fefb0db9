package co.fenlafen.android.model;

import lombok.Data;

/**
 * A payment card (its holder and last digits; the number itself stays with the payment service).
 */
@Data
public class CardInfo {
    private String id;
    private String holderName;
    private String last4;
    private String expiry;
    private String brand;

    @Override
    public String toString() {
        return (brand != null ? brand + " " : "") + "**** " + last4;
    }
}

package co.fenlafen.android.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How users appear to others: whether they may choose, and the identity type.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class IdentityMode {
    private Boolean selectable;
    private String identityType;

    public enum IdentityType {
        ANON, REAL, COMPANY
    }
}

package co.fenlafen.android.util;

import lombok.Data;

/**
 * A person's legal name parts.
 */
@Data
public class PersonalName {
    private String firstName;
    private String middleName;
    private String lastName;
    private String secondLastName;
}

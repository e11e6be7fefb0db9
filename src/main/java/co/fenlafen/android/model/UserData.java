/*
 * Holds the signed-in user's public User record together with contact, birth, country, company and
 * role fields, all read as stored.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;

import lombok.Data;

/**
 * The signed-in user's own data.
 */
@Data
@IgnoreExtraProperties
public class UserData {
    private User myself;
    private String gender;
    private String email;
    private String validatedPhone;
    private String dob;
    private String countryCode;
    private String companyId;
    private List<String> roles;
}

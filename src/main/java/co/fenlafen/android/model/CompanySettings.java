package co.fenlafen.android.model;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A company's own settings as its admins edit them, with its addresses by type.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CompanySettings extends BaseSettings {
    private String description;
    private Map<String, MailingAddress> addresses;
}

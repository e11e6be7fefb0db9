/*
 * Carries, as a sticky event, which kind of settings changed: company, system or user.
 */
package co.fenlafen.android.events;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Settings changed (posted sticky).
 */
@Getter
@AllArgsConstructor
public class SettingsChangeEvent {
    private final Reason reason;

    public enum Reason {
        COMPANY_SETTINGS, SYSTEM_SETTINGS, USER_SETTINGS
    }
}

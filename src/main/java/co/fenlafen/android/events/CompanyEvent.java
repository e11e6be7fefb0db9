package co.fenlafen.android.events;

import co.fenlafen.android.model.Settings;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The company settings of the signed-in user were loaded or changed (posted sticky).
 */
@Getter
@AllArgsConstructor
public class CompanyEvent {
    private final Settings settings;
}

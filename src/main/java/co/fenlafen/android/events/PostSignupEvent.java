package co.fenlafen.android.events;

import co.fenlafen.android.routing.Route;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Where to go once sign-up is complete, e.g. a deep link's target (posted sticky).
 */
@Getter
@AllArgsConstructor
public class PostSignupEvent {
    private final Route route;
}

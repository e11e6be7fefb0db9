package co.fenlafen.android.card;

import lombok.Builder;
import lombok.Getter;

/**
 * Where and how a card or list is shown.
 */
@Getter
@Builder
public class DisplayContext {
    @Builder.Default
    private final DisplayLocation location = DisplayLocation.UNSPECIFIED;
    @Builder.Default
    private final boolean ellipsizeText = true;
    private final boolean showDescription;
    private final boolean showTranslation;
}

package co.fenlafen.android.model;

/**
 * A model with an id (cards, interests).
 */
public interface HasId {
    String getId();
}

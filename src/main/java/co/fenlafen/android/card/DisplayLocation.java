package co.fenlafen.android.card;

/**
 * Where cards are shown.
 */
public enum DisplayLocation {
    UNSPECIFIED, LIST_DEF, ROUTE, DEEP_LINK_WELCOME, SEARCH, CHAT, ORDERS
}

/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package co.fenlafen.android.util;

public final class PlaceholderUtilB {
}

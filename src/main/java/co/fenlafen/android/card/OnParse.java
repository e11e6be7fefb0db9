package co.fenlafen.android.card;

import com.google.firebase.database.DataSnapshot;

/**
 * Called with each parsed item; may hand back a replacement.
 */
public interface OnParse<T> {
    T postParse(DataSnapshot snapshot, T parsed);
}

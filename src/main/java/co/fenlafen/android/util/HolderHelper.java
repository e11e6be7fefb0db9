package co.fenlafen.android.util;

import android.view.View;

/**
 * What a card holder tells about the card it shows.
 */
public interface HolderHelper {
    AuthorPref getAuthorPref();

    View getDetailsAnimatedView();

    View getUserAnimatedView();

    /**
     * Who is shown as a card's author: the author, the company, or the author unless it acts for
     * a company (AUTO).
     */
    enum AuthorPref {
        AUTO, AUTHOR, COMPANY
    }
}

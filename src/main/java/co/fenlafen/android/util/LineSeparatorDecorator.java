/*
 * Draws DividerItemDecoration's themed divider between the rows of a vertical list.
 */
package co.fenlafen.android.util;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * A divider line between rows.
 */
public class LineSeparatorDecorator extends DividerItemDecoration {
    public LineSeparatorDecorator(Context context) {
        super(context, VERTICAL);
    }
}

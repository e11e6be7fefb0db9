package co.fenlafen.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * Multi-line text ending in an ellipsis when it does not fit its lines.
 */
public class EllipsizingTextView extends RichTextView {
    public EllipsizingTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}

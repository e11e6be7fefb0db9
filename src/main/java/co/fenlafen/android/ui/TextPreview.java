/*
 * Shows one ellipsized line of text that runs the given click action. setup also makes the view
 * visible, so a preview hidden earlier reappears.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line preview that opens what it previews.
 */
public class TextPreview extends AppCompatTextView {
    public TextPreview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setup(String text, View.OnClickListener onClick) {
        setText(text);
        setOnClickListener(onClick);
        setVisibility(VISIBLE);
    }
}

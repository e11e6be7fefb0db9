/*
 * Sets text with web URLs linked and each hashtag turned into a span that opens the card search
 * for its tag.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import co.fenlafen.android.card.CardsSearchActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text with its links and hashtags made clickable; a hashtag opens the search for it.
 */
public class RichTextView extends AppCompatTextView {
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    public RichTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRichText(@Nullable String text) {
        // Null becomes empty text, so the view is cleared rather than failing.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        // \w+ matches letters, digits and underscores. In "#sale now" the tag is "sale" and the
        // span covers "#sale", characters 0 to 5.
        Matcher matcher = HASHTAG.matcher(spannable);
        while (matcher.find()) {
            String tag = matcher.group(1);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    CardsSearchActivity.navigate(widget.getContext(), tag);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
        // Without LinkMovementMethod the spans would show but would not respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}

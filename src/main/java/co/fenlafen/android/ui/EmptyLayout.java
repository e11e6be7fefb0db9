/*
 * Fills an inflated empty-state view. Each populate overload turns its arguments into strings,
 * hides any view whose text is null, and sets the button's click listener. Where the content view
 * is a CardView, it also sets the card's elevation. The four child views are looked up once in the
 * constructor, so the inflated layout must contain all four ids.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;

import co.fenlafen.android.R;

/**
 * The empty state of a list: an icon, a title, a message and an optional button.
 */
public class EmptyLayout extends LinearLayout {
    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final Button button;

    public EmptyLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.empty_layout_content, this);
        icon = findViewById(R.id.empty_icon);
        title = findViewById(R.id.empty_title);
        message = findViewById(R.id.empty_message);
        button = findViewById(R.id.empty_button);
    }

    public void populateEmptyListLayout(@DrawableRes int iconRes, String titleText, @Nullable String subtitle) {
        // Passes no button and flat content, so the button is hidden and any card elevation is set
        // to 0.
        populate(iconRes, titleText, subtitle, null, null, false);
    }

    /**
     * -1 for no title or message; a card keeps the texts on a card.
     */
    public void populateEmptyListLayout(@DrawableRes int iconRes, @StringRes int titleRes, @StringRes int messageRes,
                                        boolean asCard) {
        populate(iconRes, text(titleRes), text(messageRes), null, null, asCard);
    }

    public void populateEmptyListLayout(@DrawableRes int iconRes, @StringRes int titleRes, @StringRes int messageRes,
                                        @StringRes int buttonLabel, View.OnClickListener onButton, boolean asCard) {
        populate(iconRes, text(titleRes), text(messageRes), text(buttonLabel), onButton, asCard);
    }

    private String text(@StringRes int res) {
        // Any id that is not positive, such as -1 or 0, yields null, which populate turns into a
        // hidden view.
        return res > 0 ? getContext().getString(res) : null;
    }

    private void populate(int iconRes, String titleText, String messageText, String buttonText,
                          View.OnClickListener onButton, boolean asCard) {
        icon.setImageResource(iconRes);
        show(title, titleText);
        show(message, messageText);
        show(button, buttonText);
        // The listener is set even when the button is hidden, and passing null clears a listener
        // left from an earlier call.
        button.setOnClickListener(onButton);
        View content = findViewById(R.id.empty_content);
        // setCardElevation takes pixels, so 4 means 4 px at any screen density; when the content
        // view is not a CardView, asCard has no effect.
        if (content instanceof CardView) ((CardView) content).setCardElevation(asCard ? 4 : 0);
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? GONE : VISIBLE);
    }
}

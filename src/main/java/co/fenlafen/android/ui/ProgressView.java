/*
 * Draws a horizontal progress bar behind a text label and an optional result icon, all inflated
 * from a layout into this horizontal LinearLayout. Callers pass a percentage and background
 * drawable through updateContent, and may set a minimum bar width with setMinWidthInDp. Each
 * dispatchDraw turns that state into a bar width, paints the drawable, and then draws the child
 * views on top of it.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.util.ViewUtils;

public class ProgressView extends LinearLayout {

    /**
     * Percent of the view width to fill. It is not clamped here; dispatchDraw bounds the resulting
     * width instead.
     */
    private float percentage = 0f;
    private Drawable progressDrawable;

    /**
     * Minimum bar width in pixels, set by setMinWidthInDp. It defaults to 0, so a zero percentage
     * draws no bar.
     */
    private int minWidth;
    private final ImageView mCheckMark;

    private final TextView mProgressTextView;

    public enum IconStyle {
        NONE,
        RIGHT,
        WRONG
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.progress_view_layout, this);

        mProgressTextView = findViewById(R.id.progress_tv);
        mCheckMark = findViewById(R.id.progress_checkmark);

        progressDrawable = ContextCompat.getDrawable(context, R.drawable.bg_grey_rect_rounded);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        setPadding(padding, padding, padding, padding);
    }

    // Here we draw the progress
    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int viewWidth = getWidth();
        // The width is clamped to the range minWidth..viewWidth. For example, with viewWidth 400
        // and minWidth 24, 25% gives 100, 3% gives 24, and 150% gives 600, which the next line
        // caps at 400.
        int newWidth = Math.max((int) ((viewWidth * percentage) / 100f), minWidth);
        newWidth = Math.min(newWidth, viewWidth);

        if (progressDrawable != null) {
            progressDrawable.setBounds(0, 0, newWidth, getHeight());
            progressDrawable.draw(canvas);
        }

        // The children are drawn after the bar so that the text and icon appear on top of it.
        super.dispatchDraw(canvas);
    }

    public void enableTimerStyle() {
        mCheckMark.setVisibility(GONE);
        mProgressTextView.setGravity(Gravity.CENTER);
        ViewUtils.setTextViewsStyle(Typeface.BOLD, mProgressTextView);
    }

    public void setIconStyle(IconStyle style) {
        // NONE returns early, so it leaves the icon's current visibility and image as they are.
        if(style == IconStyle.NONE) return;
        mCheckMark.setVisibility(VISIBLE);
        mCheckMark.setImageDrawable(ContextCompat.getDrawable(getContext(), style == IconStyle.RIGHT ? R.drawable.check_circle_outline_black_24 : R.drawable.highlight_off_black_24));
        DrawableCompat.setTint(mCheckMark.getDrawable(), ContextCompat.getColor(getContext(), R.color.color_black_60op));
    }

    /** Set the minWidth in dp. */
    public void setMinWidthInDp(int minWidthInDp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to the nearest pixel: at density 1.5, 15 dp gives 22.5 +
        // 0.5 = 23.
        minWidth = (int) (minWidthInDp * scale + 0.5f);
    }

    public void setText(CharSequence text) {
        mProgressTextView.setText(text);
    }

    public void setTextColor(@ColorInt int color){
        mProgressTextView.setTextColor(color);
    }

    /**
     * Only stores the values, which dispatchDraw reads on the next draw. A null drawable makes
     * dispatchDraw skip the bar.
     */
    public void updateContent(float percentage, @Nullable Drawable progressDrawable) {
        this.progressDrawable = progressDrawable;
        this.percentage = percentage;
    }
}

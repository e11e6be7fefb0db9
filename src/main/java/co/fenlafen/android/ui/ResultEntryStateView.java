/*
 * A small row view that shows a question number with a tinted correct or incorrect icon and label.
 * It is built from an inflated layout, then filled through the chainable with method.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import co.fenlafen.android.R;

public class ResultEntryStateView extends FrameLayout {

    private final TextView qTv;
    private final TextView stateTv;

    public ResultEntryStateView(final Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.result_entry_state_view, this, true);
        this.qTv = findViewById(R.id.result_entry_state_q_tv);
        this.stateTv = findViewById(R.id.result_entry_state_state_tv);
    }

    /**
     * Formats q into the question label and picks green or red resources from isCorrect. It
     * returns this so that creation and filling can be chained.
     */
    public ResultEntryStateView with(final int q, final boolean isCorrect) {
        this.qTv.setText(getContext().getString(R.string.q_frm, q));

        final @ColorInt int stateColor = ContextCompat.getColor(getContext(), isCorrect ? R.color.edge_green : R.color.edge_red);
        Drawable stateDrawable = ContextCompat.getDrawable(getContext(), isCorrect ? R.drawable.check_circle_outline_black_24 : R.drawable.highlight_off_black_24);
        // If the icon cannot be loaded, the label and colour are still applied, only without the
        // icon.
        if (stateDrawable != null) {
            DrawableCompat.setTint(stateDrawable,
                    ContextCompat.getColor(getContext(), isCorrect ? R.color.edge_green : R.color.edge_red));
            this.stateTv.setCompoundDrawablesWithIntrinsicBounds(stateDrawable, null, null, null);
        }
        this.stateTv.setText(isCorrect ? R.string.lbl_correct : R.string.lbl_incorrect);
        this.stateTv.setTextColor(stateColor);
        return this;
    }
}

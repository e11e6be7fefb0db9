package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

/**
 * Stand-in for Toasty (es.dmoral.toasty), which no registry here serves: a toast with its own
 * text view (id android.R.id.message) on a background colour per kind. The toast is not shown.
 */
public class Toasty {
    public static Toast error(@NonNull Context context, @NonNull CharSequence message, int duration) {
        return make(context, message, duration, Color.rgb(0xD3, 0x2F, 0x2F));
    }

    public static Toast info(@NonNull Context context, @NonNull CharSequence message, int duration) {
        return make(context, message, duration, Color.rgb(0x19, 0x76, 0xD2));
    }

    public static Toast warning(@NonNull Context context, @NonNull CharSequence message, int duration) {
        return make(context, message, duration, Color.rgb(0xF5, 0x7C, 0x00));
    }

    /**
     * The view is only a coloured text view, unlike Toasty's own toasts, which show an icon beside
     * the text by default.
     */
    private static Toast make(Context context, CharSequence message, int duration, int color) {
        TextView text = new TextView(context);
        text.setId(android.R.id.message);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(color);
        text.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(duration);
        return toast;
    }
}

/*
 * Turns typed text into a date on each edit. The text is parsed with a strict dd/MM/yyyy
 * formatter, the result is kept as the current date, and the listeners are told. setDate writes
 * the text itself with the watcher muted, then runs the same parsing and notifies only when asked.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Date;

/**
 * A date typed as dd/mm/yyyy: each complete, real date is picked; the change listener is told
 * whether the text is a date.
 */
public class LazyDatePicker extends AppCompatEditText {
    private static final DateTimeFormatter FORMAT = DateTimeFormat.forPattern("dd/MM/yyyy");

    private Date date;
    private OnDateTimePickListener onDateTimePickListener;
    private OnDateChangeListener onDateChangeListener;
    /**
     * True only while setDate writes the text, so the watcher skips that change and setDate's own
     * notify flag decides whether listeners are told.
     */
    private boolean settingText;

    public LazyDatePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        setHint("dd/mm/yyyy");
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!settingText) onText(s.toString(), true);
            }
        });
    }

    private void onText(String text, boolean notify) {
        DateTime parsed = null;
        // Only trimmed text of exactly ten characters is parsed, so partial input such as
        // "1/2/2020" counts as no date without any parse.
        if (text.trim().length() == 10) {
            try {
                // Joda throws IllegalArgumentException both for malformed text and for impossible
                // days such as 31/02/2020, leaving parsed null.
                parsed = FORMAT.parseDateTime(text.trim());
            } catch (IllegalArgumentException ignore) {
                // not a date
            }
        }
        // The date is stored before the notify check, so getDate is current even when listeners
        // are not told.
        date = parsed != null ? parsed.toDate() : null;
        if (!notify) return;
        if (parsed != null && onDateTimePickListener != null) onDateTimePickListener.onDateTimePick(parsed);
        // The pick listener hears only valid dates, while the change listener hears every edit,
        // including a valid date turning invalid.
        if (onDateChangeListener != null) onDateChangeListener.onDateChange(parsed != null);
    }

    public void setDate(Date date, boolean notify) {
        // A null date clears the field, which leaves date null and reports the text as invalid
        // when notifying.
        String text = date != null ? FORMAT.print(date.getTime()) : "";
        settingText = true;
        setText(text);
        settingText = false;
        onText(text, notify);
    }

    @Nullable
    public Date getDate() {
        return date;
    }

    public void setOnDateTimePickListener(OnDateTimePickListener listener) {
        onDateTimePickListener = listener;
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        onDateChangeListener = listener;
    }

    public interface OnDateTimePickListener {
        void onDateTimePick(DateTime time);
    }

    public interface OnDateChangeListener {
        void onDateChange(boolean valid);
    }
}

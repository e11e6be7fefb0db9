/*
 * Keeps its own copy of the suggestions, replaced each time the observed source emits, and shows
 * each one as a chip whose tap passes its text to OnSuggestionSelected. The context doubles as the
 * lifecycle owner for the observation, so it must implement LifecycleOwner or the cast throws.
 * After every replacement the count listener, if set, hears the new size.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.util.CannedSuggestions;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick replies as chips; a tap sends the reply.
 */
public class CannedResponsesAdapter extends RecyclerView.Adapter<CannedResponsesAdapter.ChipHolder> {
    private final List<String> suggestions = new ArrayList<>();
    private final OnSuggestionSelected onSelected;
    private CountListener countListener;

    public CannedResponsesAdapter(Context context, CannedSuggestions cannedSuggestions, OnSuggestionSelected onSelected) {
        this.onSelected = onSelected;
        cannedSuggestions.getSuggestions().observe((LifecycleOwner) context, list -> {
            suggestions.clear();
            // A null emission leaves the list empty rather than failing.
            if (list != null) suggestions.addAll(list);
            notifyDataSetChanged();
            // A listener set after an emission is not told of it; it hears the next one.
            if (countListener != null) countListener.onCountChanged(suggestions.size());
        });
    }

    public void setCountChangeListener(CountListener listener) {
        countListener = listener;
    }

    @NonNull
    @Override
    public ChipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChipHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.canned_response_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChipHolder holder, int position) {
        String text = suggestions.get(position);
        holder.text.setText(text);
        // The text is captured per bind, so a reused chip sends its current reply.
        holder.itemView.setOnClickListener(v -> onSelected.onSuggestionSelected(text));
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    static class ChipHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ChipHolder(View itemView) {
            super(itemView);
            // The inflated layout's root must be the TextView itself.
            text = (TextView) itemView;
        }
    }

    public interface OnSuggestionSelected {
        void onSuggestionSelected(String text);
    }

    public interface CountListener {
        void onCountChanged(int count);
    }
}

/*
 * ViewHolder for one row of the draggable list. The style passed in fixes its look once, at
 * construction. populate then fills the text, and for interests also the icon, from an Interest or
 * a Card. getDragHandle tells the adapter which view starts a drag: the separate handle for BOUNTY
 * rows and the whole row for INTERESTS rows.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.databinding.DraggableItemBinding;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.HasId;
import co.fenlafen.android.model.Interest;

public class DraggableListHolder extends RecyclerView.ViewHolder {
    final DraggableItemBinding binding;
    final DraggableListAdapter.ItemStyle itemStyle;

    public DraggableListHolder(@NonNull DraggableItemBinding binding, DraggableListAdapter.ItemStyle itemStyle) {
        super(binding.getRoot());
        this.binding = binding;
        this.itemStyle = itemStyle;

        binding.draggableText.setSelected(true);

        Context context = itemView.getContext();
        // BOUNTY rows hide the icon and show a separator, with white background and black medium
        // text. INTERESTS rows keep the icon on a light grey background with no separator.
        switch (itemStyle) {
            case BOUNTY:
                binding.draggableIcon.setVisibility(View.GONE);
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_white));
                binding.draggableSeparator.setVisibility(View.VISIBLE);
                // getDimension already returns pixels, so the unit is COMPLEX_UNIT_PX to stop the
                // size being scaled a second time.
                binding.draggableText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.text_medium_size));
                binding.draggableText.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                break;
            case INTERESTS:
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.edge_light_grey));
                binding.draggableSeparator.setVisibility(View.GONE);
                break;
        }
    }

    @NonNull
    public View getDragHandle() {
        // default falls through to INTERESTS, so any other style uses the whole row as its handle.
        switch (itemStyle) {
            case BOUNTY:
                return binding.draggableHandle;
            default:
            case INTERESTS:
                return itemView;

        }
    }

    public <T extends HasId> void populate(T obj) {
        // The type is checked at run time. An object that is neither an Interest nor a Card
        // changes nothing, so a recycled holder keeps the text it showed before.
        if (Interest.class.isAssignableFrom(obj.getClass())) {
            Interest i = (Interest) obj;
            binding.draggableText.setText(i.getType().getValue());
            // Interest types with no case here keep whatever icon the holder showed before.
            switch (i.getType()) {
                case BUY_SELL:
                    binding.draggableIcon.setImageResource(R.drawable.ic_swap);
                    break;
                case COMMUNITY:
                    binding.draggableIcon.setImageResource(R.drawable.ic_people);
                    break;
                case RECREATIONAL:
                    binding.draggableIcon.setImageResource(R.drawable.ic_happy_face);
                    break;
                case MEDICAL:
                    binding.draggableIcon.setImageResource(R.drawable.ic_hospital);
                    break;
                case HEALTH:
                    binding.draggableIcon.setImageResource(R.drawable.ic_spa);
                    break;
            }
        } else if (Card.class.isAssignableFrom(obj.getClass())) {
            Card c = (Card) obj;
            // A card without a bounty sets null text, which clears the row.
            String title = c.getBounty() != null ? c.getBounty().getDescriptionText() : null;

            binding.draggableText.setText(title);
        }
    }
}

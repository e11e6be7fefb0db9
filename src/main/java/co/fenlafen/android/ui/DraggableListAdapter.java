/*
 * RecyclerView adapter for a list of items with ids that the user reorders by dragging. Touching
 * an item's drag handle starts a drag through the ItemTouchHelper given in setTouchHelper. The
 * helper then reports each move back through onViewMoved, which moves the item in the backing
 * list. getOrderedItems reads the current order as ids. The style chosen at construction is passed
 * to every holder it creates.
 */
package co.fenlafen.android.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.databinding.DraggableItemBinding;
import co.fenlafen.android.model.HasId;

import java.util.ArrayList;
import java.util.List;

public class DraggableListAdapter<T extends HasId> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements DragListItemHelper.ActionCompletionContract {

    /**
     * A copy owned by the adapter. setItems refills it and drags rearrange it.
     */
    private final List<T> items = new ArrayList<>();

    private final ItemStyle itemStyle;

    /**
     * Must be set before the user touches a handle, because the touch listener calls startDrag on
     * it.
     */
    private ItemTouchHelper touchHelper;

    public DraggableListAdapter() {
        this.itemStyle = ItemStyle.INTERESTS; // default is interests
    }

    public DraggableListAdapter(ItemStyle style) {
        this.itemStyle = style;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Builds a new list of ids on each call, in the current on-screen order after any drags.
     */
    public List<String> getOrderedItems() {
        List<String> orderedIds = new ArrayList<>();
        for (HasId item : items) {
            orderedIds.add(item.getId());
        }
        return orderedIds;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        DraggableListHolder draggableHolder = (DraggableListHolder) holder;
        draggableHolder.populate(items.get(position));

        // The listener is replaced on each bind. Returning false leaves the touch unconsumed, so
        // other handlers on the view still receive it.
        draggableHolder.getDragHandle().setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The drag is started with the holder rather than the bound position, because
                // earlier moves may have changed that position.
                touchHelper.startDrag(holder);
            }
            return false;
        });
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DraggableListHolder(DraggableItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false), itemStyle);
    }

    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        // Remove, then insert at the new index. For example, moving 0 to 2 in [A, B, C] gives [B,
        // C] and then [B, C, A].
        T targetObj = items.get(oldPosition);
        items.remove(oldPosition);
        items.add(newPosition, targetObj);

        notifyItemMoved(oldPosition, newPosition);
    }

    @Override
    public void onViewSwiped(int position) {
        // Do nothing
    }

    /**
     * Replaces the whole list, and a null argument leaves it empty.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setItems(@Nullable List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public enum ItemStyle {
        INTERESTS,
        BOUNTY
    }
}

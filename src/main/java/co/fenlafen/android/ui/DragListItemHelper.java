/*
 * Lets list rows be reordered by vertical drag and passes each move, as a pair of adapter
 * positions, to the ActionCompletionContract given at construction; this callback keeps no list of
 * its own and only relays.
 */
package co.fenlafen.android.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows move up and down by drag (started by the list's handles); nothing is swiped.
 */
public class DragListItemHelper extends ItemTouchHelper.Callback {
    private final ActionCompletionContract contract;

    public DragListItemHelper(ActionCompletionContract contract) {
        this.contract = contract;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                          @NonNull RecyclerView.ViewHolder to) {
        // Returning true makes ItemTouchHelper treat the row as now sitting at the target's
        // position, which matches the data only if the contract moves its item from the first
        // position to the second.
        contract.onViewMoved(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        contract.onViewSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press dragging off, ItemTouchHelper starts a drag only when startDrag is
        // called for a row.
        return false;
    }

    public interface ActionCompletionContract {
        void onViewMoved(int oldPosition, int newPosition);

        void onViewSwiped(int position);
    }
}

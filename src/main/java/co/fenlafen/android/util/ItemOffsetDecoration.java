/*
 * A RecyclerView decoration that puts the same offset on every item, on the sides listed in
 * directions, and none on the other sides.
 */
package co.fenlafen.android.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The same gap on the chosen sides of every item.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int offset;
    private final List<Direction> directions;

    public ItemOffsetDecoration(int offset, List<Direction> directions) {
        this.offset = offset;
        this.directions = directions;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // With offset 8 and directions [TOP, BOTTOM], each item gets the rect (0, 8, 0, 8), so
        // neighbouring items end up 16 apart.
        outRect.set(directions.contains(Direction.LEFT) ? offset : 0, directions.contains(Direction.TOP) ? offset : 0,
                directions.contains(Direction.RIGHT) ? offset : 0, directions.contains(Direction.BOTTOM) ? offset : 0);
    }

    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM
    }
}

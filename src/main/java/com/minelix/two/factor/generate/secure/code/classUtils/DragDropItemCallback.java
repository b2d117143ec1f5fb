/*
 * Adapts RecyclerView's ItemTouchHelper to a ReorderListener and tracks one drag in two fields.
 * onSelectedChanged records the start position and fires onItemMoveStarted, and each onMove
 * updates the latest target and fires onItemMove. clearView then fires onItemMoveComplete with the
 * first and last positions and resets both fields. Swipes go straight to onItemDismiss and never
 * touch the drag fields.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag moves a row up or down; a sideways swipe dismisses it. Each step of a drag is
 * reported with onItemMove, and the whole drag once more with onItemMoveComplete when the row is
 * dropped.
 */
public class DragDropItemCallback extends ItemTouchHelper.Callback {

    public interface ReorderListener {
        void onItemMove(int from, int to);

        void onItemMoveStarted(int position);

        void onItemMoveComplete(int from, int to);

        void onItemDismiss(int position);
    }

    private final ReorderListener listener;
    /**
     * Both fields are NO_POSITION between drags; clearView relies on that to skip
     * onItemMoveComplete after a swipe.
     */
    private int dragFrom = RecyclerView.NO_POSITION;
    private int dragTo = RecyclerView.NO_POSITION;

    public DragDropItemCallback(ReorderListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Up and down are drag directions; START and END are swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return false;
        }
        // Fallback start for a drag whose start position was not known when the drag began.
        if (dragFrom == RecyclerView.NO_POSITION) {
            dragFrom = from;
        }
        dragTo = to;
        // Example: dragging row 2 down to 5 reports onItemMove(2,3), (3,4) and (4,5), then
        // onItemMoveComplete(2,5) from clearView. Returning true tells ItemTouchHelper that the
        // move was accepted.
        listener.onItemMove(from, to);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            dragFrom = viewHolder.getAdapterPosition();
            dragTo = dragFrom;
            listener.onItemMoveStarted(dragFrom);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Only a drag with both ends recorded produces a completion callback.
        if (dragFrom != RecyclerView.NO_POSITION && dragTo != RecyclerView.NO_POSITION) {
            listener.onItemMoveComplete(dragFrom, dragTo);
        }
        dragFrom = RecyclerView.NO_POSITION;
        dragTo = RecyclerView.NO_POSITION;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            listener.onItemDismiss(position);
        }
    }
}

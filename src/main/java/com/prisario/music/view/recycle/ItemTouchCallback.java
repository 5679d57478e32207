package com.prisario.music.view.recycle;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag-to-reorder for lists whose adapter is a {@link MovableAdapter}: vertical drags only, no
 * swipe. A {@link LongPressListener} decides which rows may be dragged and dropped over; without
 * one every row may.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final LongPressListener listener;
    private boolean longPressDragEnabled = true;

    public ItemTouchCallback(LongPressListener listener) {
        this.listener = listener;
    }

    /**
     * Whether a long press starts a drag (on by default); when off, drags start only through
     * {@link ItemTouchHelper#startDrag}.
     */
    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    private boolean canDrag(int position) {
        return listener == null || listener.canDrag(position);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A row the listener refuses gets no movement flags, so ItemTouchHelper never picks it up.
        if (!canDrag(viewHolder.getAdapterPosition())) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                               RecyclerView.ViewHolder target) {
        // The drop target is checked by the same rule, and rows move one step at a time, so a
        // dragged row can never pass a row that may not be dragged.
        return canDrag(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from,
                          RecyclerView.ViewHolder to) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int fromPosition = from.getAdapterPosition();
        int toPosition = to.getAdapterPosition();
        ((MovableAdapter) adapter).onItemMove(fromPosition, toPosition);
        adapter.notifyItemMoved(fromPosition, toPosition);
        // True tells ItemTouchHelper the move happened, so the drag goes on from the new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // swipe is off
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the start of a drag is passed on; an idle state leaves the holder to clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof SelectableHolder) {
            ((SelectableHolder) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView runs once the drag and its settle end, so every holder told onItemSelected is
        // later told onItemClear.
        if (viewHolder instanceof SelectableHolder) {
            ((SelectableHolder) viewHolder).onItemClear();
        }
    }

    /**
     * Decides per adapter position whether a row may be dragged, and dropped over.
     */
    public interface LongPressListener {
        boolean canDrag(int position);
    }
}

package com.prisario.music.view.recycle;

/**
 * Adapter whose rows can be reordered by dragging (see {@link ItemTouchCallback}).
 */
public interface MovableAdapter {
    /**
     * Moves the row at adapter position {@code fromPosition} to {@code toPosition}; ItemTouchHelper
     * moves one row at a time.
     */
    void onItemMove(int fromPosition, int toPosition);
}

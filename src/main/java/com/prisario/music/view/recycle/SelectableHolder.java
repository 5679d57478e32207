package com.prisario.music.view.recycle;

/**
 * ViewHolder told when its row is picked up for dragging and when it is dropped.
 */
public interface SelectableHolder {
    /**
     * ItemTouchCallback calls this at the start of a drag, and onItemClear when it ends.
     */
    void onItemSelected();

    void onItemClear();
}

package com.prisario.music.view.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView paging one full-width child at a time. Skeleton: it keeps its settings and
 * listeners; snapping and page events come with the now-playing screen (#5).
 */
public class RecyclerViewPager extends RecyclerView {

    private float triggerOffset = 0.25f;
    private float flingFactor = 0.15f;
    private boolean singlePageFling;
    private final List<OnPageChangedListener> listeners = new ArrayList<>();

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Share of the page width a drag must pass to change the page.
     */
    public void setTriggerOffset(float offset) {
        triggerOffset = offset;
    }

    public void setFlingFactor(float factor) {
        flingFactor = factor;
    }

    /**
     * Whether a fling moves at most one page.
     */
    public void setSinglePageFling(boolean single) {
        singlePageFling = single;
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Positions outside the adapter are ignored.
     */
    @Override
    public void scrollToPosition(int position) {
        Adapter adapter = getAdapter();
        if (position < 0 || adapter == null || position >= adapter.getItemCount()) {
            return;
        }
        super.scrollToPosition(position);
    }

    /**
     * Told when the user changes the page (not for programmatic scrolls).
     */
    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }
}

package com.prisario.music.view.recycle;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.attrs.StyleableIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView paging one full-width child at a time on a horizontal LinearLayoutManager. A user
 * drag settles on a page, and a page reached by the user is reported through
 * {@link OnPageChangedListener}; programmatic scrolls are not reported.
 */
public class RecyclerViewPager extends RecyclerView {

    private float triggerOffset;
    private float flingFactor;
    private boolean singlePageFling;
    private final List<OnPageChangedListener> listeners = new ArrayList<>();
    /**
     * Wrappers registered for the listeners given to addOnScrollListener.
     */
    private final Map<OnScrollListener, OnScrollListener> scrollListeners = new HashMap<>();
    /**
     * True from the start of a user drag until it has settled on a page.
     */
    private boolean userScroll;
    /**
     * Page centred when the user drag began; page changes are reported from here.
     */
    private int start;
    /**
     * Page the user scroll settles on, or -1 until it is known.
     */
    private int target;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.RecyclerViewPager);
        // Defaults: a quarter of the width to change page, and 0.15 for the fling factor.
        triggerOffset = a.getFloat(StyleableIds.Styleable.RecyclerViewPager_rvp_triggerOffset, 0.25f);
        flingFactor = a.getFloat(StyleableIds.Styleable.RecyclerViewPager_rvp_flingFactor, 0.15f);
        singlePageFling = a.getBoolean(StyleableIds.Styleable.RecyclerViewPager_rvp_singlePageFling, false);
        a.recycle();
    }

    /**
     * Share of the page width a drag must pass to change the page.
     */
    public void setTriggerOffset(float offset) {
        triggerOffset = offset;
    }

    /**
     * Pages a fling moves per page width of velocity (px/s), when not single-page.
     */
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
     * Positions outside the adapter are ignored, and so is any call during a drag.
     */
    @Override
    public void scrollToPosition(int position) {
        Adapter adapter = getAdapter();
        if (position < 0 || adapter == null || position >= adapter.getItemCount()
                || getScrollState() == SCROLL_STATE_DRAGGING) {
            return;
        }
        // Ends a user scroll still settling, so that the stop it causes reports no page change.
        userScroll = false;
        super.scrollToPosition(position);
    }

    /**
     * Adapter position of the child whose centre is nearest the view's centre; -1 without
     * children.
     */
    private int getCurrentPosition() {
        // For example, with width 1080 and a child spanning 0 to 1080, the centres are 540 and
        // 540, a distance of 0.
        int center = getWidth() / 2;
        View nearest = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (nearest == null || Math.abs((child.getLeft() + child.getRight()) / 2 - center)
                    < Math.abs((nearest.getLeft() + nearest.getRight()) / 2 - center)) {
                nearest = child;
            }
        }
        return nearest == null ? -1 : getChildAdapterPosition(nearest);
    }

    private int clamp(int position) {
        // Needs an adapter with rows; called only in a user scroll, which starts only when a child
        // is present.
        return Math.max(0, Math.min(position, getAdapter().getItemCount() - 1));
    }

    /**
     * During a user scroll, a fling (at least the minimum fling velocity) picks the page in its
     * direction and scrolls there.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (!userScroll || Math.abs(velocityX) < getMinFlingVelocity()) {
            return super.fling(velocityX, velocityY);
        }
        // Example: 8000 px/s × 0.15 / 1080 px is about 1.1, so one page; 20000 px/s gives 2.8, so
        // two pages. Never fewer than one.
        int pages = singlePageFling ? 1 : Math.max(1, (int) (Math.abs(velocityX) * flingFactor / getWidth()));
        // A positive velocity scrolls toward later positions.
        target = clamp(velocityX > 0 ? start + pages : start - pages);
        // Setting target keeps the idle handler from choosing the page again.
        smoothScrollToPosition(target);
        // The fling is consumed, so RecyclerView does not fling freely past the page.
        return true;
    }

    /**
     * A drag starts a user scroll; each idle of a user scroll settles it: a slow release picks the
     * centred page, or its neighbour when the page was moved more than triggerOffset of the width,
     * and once the chosen page is at rest a change of page is reported.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A drag that resumes before settling keeps the first start, so one change is reported for
        // the whole gesture.
        if (state == SCROLL_STATE_DRAGGING && !userScroll) {
            start = getCurrentPosition();
            // An empty pager has no page to settle on.
            userScroll = start != -1;
            target = -1;
        } else if (state == SCROLL_STATE_IDLE && userScroll) {
            if (target == -1) {
                target = getCurrentPosition();
                View child = getLayoutManager().findViewByPosition(target);
                // Only when the centred page is still the start page; a drag past half the width
                // has already centred the neighbour.
                if (target == start && child != null) {
                    int offset = child.getLeft() - getPaddingLeft();
                    // Example: width 1080 and offset 0.25 give 270 px, so a page left at -300 goes
                    // to the next page.
                    if (Math.abs(offset) > triggerOffset * getWidth()) {
                        target = clamp(offset < 0 ? start + 1 : start - 1);
                    }
                }
            }
            View child = getLayoutManager().findViewByPosition(target);
            // A page is at rest when its left edge sits on the left padding.
            if (child != null && child.getLeft() == getPaddingLeft()) {
                userScroll = false;
                if (target != start) {
                    for (OnPageChangedListener listener : listeners) {
                        listener.onPageChanged(start, target);
                    }
                }
            } else {
                // The next idle comes back here with target set, so the chosen page is kept until
                // it rests.
                smoothScrollToPosition(target);
            }
        }
    }

    /**
     * Registers a wrapper that passes onScrolled on only while there are children, since
     * RecyclerView reports onScrolled(0, 0) after a layout that emptied the list.
     */
    @Override
    public void addOnScrollListener(final OnScrollListener listener) {
        OnScrollListener wrapper = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                listener.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (getChildCount() > 0) {
                    listener.onScrolled(recyclerView, dx, dy);
                }
            }
        };
        scrollListeners.put(listener, wrapper);
        super.addOnScrollListener(wrapper);
    }

    @Override
    public void removeOnScrollListener(OnScrollListener listener) {
        super.removeOnScrollListener(scrollListeners.remove(listener));
    }

    /**
     * Told when the user changes the page (not for programmatic scrolls).
     */
    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }
}

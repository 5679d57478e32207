package com.prisario.music.view.recycle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * RecyclerView adapter hosting one Fragment per item in the given FragmentManager. A page's
 * fragment is added when its container is attached to the window and removed, with its state
 * saved, when the container is detached. Saved states belong to a generation of the data: any
 * change notification starts a new one, after which pages start without the old states.
 */
public abstract class RecycleFragmentPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final FragmentManager fragmentManager;
    private final SparseArray<Fragment.SavedState> states = new SparseArray<>();
    /**
     * Generation in which the fragment whose state is in {@link #states} was attached, by
     * position.
     */
    private final SparseIntArray stateGenerations = new SparseIntArray();
    private int generation;

    public RecycleFragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
        // Every kind of change bumps the generation, even a range changed or moved, since a saved
        // position may now name another item. Old states stay stored but no longer match.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                generation++;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                generation++;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                generation++;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                generation++;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                generation++;
            }
        });
    }

    /**
     * The fragment for the page at {@code position}; {@code savedState} is what the page's previous
     * fragment saved in the current generation, or null.
     */
    public abstract Fragment getPageFragment(int position, Fragment.SavedState savedState);

    /**
     * Called once the fragment of the page at {@code position} has been removed.
     */
    public abstract void destroyPage(int position, Fragment fragment);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        // MATCH_PARENT both ways, so each page fills the list.
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Fragments are placed and found by container id, so each container needs an id of its
        // own.
        container.setId(View.generateViewId());
        return new PageHolder(container);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A holder rebound while it stays attached gets no new attach callback, so its fragment is
        // replaced here. Otherwise the attach listener adds it.
        if (ViewCompat.isAttachedToWindow(holder.itemView)) {
            attach((PageHolder) holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A container is usually detached before it is recycled, so detach then finds no fragment
        // and returns.
        detach((PageHolder) holder);
    }

    private void attach(PageHolder holder) {
        // No transaction is started on a destroyed FragmentManager.
        if (fragmentManager.isDestroyed()) {
            return;
        }
        int position = holder.getAdapterPosition();
        // While a data change is pending, the adapter position is NO_POSITION, so the layout
        // position is used.
        holder.position = position != RecyclerView.NO_POSITION ? position : holder.getLayoutPosition();
        // The state saved at detach is tagged with the generation this fragment started in. A page
        // that lives across a change therefore saves a state that is never restored.
        holder.generation = generation;
        Fragment fragment = getPageFragment(holder.position, state(holder.position));
        // replace drops any fragment still in the container. Running the transaction at once lets
        // findFragmentById in detach see the fragment.
        fragmentManager.beginTransaction().replace(holder.itemView.getId(), fragment).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    private void detach(PageHolder holder) {
        if (fragmentManager.isDestroyed()) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentById(holder.itemView.getId());
        if (fragment == null) {
            return;
        }
        // The state is saved while the fragment is still added, then removed.
        states.put(holder.position, fragmentManager.saveFragmentInstanceState(fragment));
        stateGenerations.put(holder.position, holder.generation);
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        // Called only after the removal has run.
        destroyPage(holder.position, fragment);
    }

    /**
     * The state saved for {@code position} in the current generation, else null.
     */
    private Fragment.SavedState state(int position) {
        // The default of -1 never matches, because the generation starts at 0 and is only
        // incremented.
        return stateGenerations.get(position, -1) == generation ? states.get(position) : null;
    }

    /**
     * Holder of one page container; hosts the page's fragment while the container is attached.
     */
    private class PageHolder extends RecyclerView.ViewHolder implements View.OnAttachStateChangeListener {
        /**
         * Position and generation of the fragment last attached here.
         */
        int position;
        int generation;

        PageHolder(View container) {
            super(container);
            // The fragment follows the container's attachment to the window, not binding.
            container.addOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            attach(this);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            detach(this);
        }
    }
}

package com.prisario.music.view.recycle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * RecyclerView adapter hosting one Fragment per item in the given FragmentManager. Skeleton: it
 * makes the page containers; hosting the fragments comes with the now-playing screen (#5).
 */
public abstract class RecycleFragmentPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final FragmentManager fragmentManager;

    public RecycleFragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /**
     * The fragment for the page at {@code position}; {@code savedState} is what the page's previous
     * fragment saved, or null.
     */
    public abstract Fragment getPageFragment(int position, Fragment.SavedState savedState);

    /**
     * Called once the fragment of the page at {@code position} has been removed.
     */
    public abstract void destroyPage(int position, Fragment fragment);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.setId(View.generateViewId());
        return new RecyclerView.ViewHolder(container) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}

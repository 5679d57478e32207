package com.prisario.music.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView adapter over a data list with an optional header row. The header, when set, is
 * adapter row 0; data rows follow it and are handed to the subclass with their data position
 * (adapter position minus the header).
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.BaseHolder>
        extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseHolder> {

    /**
     * View type of the header row; data rows use type 0.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;

    private View headerView;

    /**
     * Number of data rows, the header not included.
     */
    public abstract int getDataCount();

    public abstract VH onCreateItemHolder(ViewGroup parent, int viewType);

    /**
     * Binds the data row at {@code position}, which excludes the header.
     */
    public abstract void onBindItemHolder(VH holder, int position);

    /**
     * Makes the view adapter row 0, scrolling with the data rows.
     */
    public void setHeaderView(View header) {
        headerView = header;
        // A full refresh, because adding or removing the header shifts every data row by one.
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    private int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getDataCount() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Every data row reports 0 unless a subclass overrides this, so onCreateItemHolder sees
        // only 0 by default.
        return headerView != null && position == 0 ? TYPE_HEADER : 0;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // A header built without a parent has no layout params. It gets full width and its own
            // height.
            if (headerView.getLayoutParams() == null) {
                headerView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The same view is wrapped every time, which works because there is at most one header
            // row.
            return new BaseHolder(headerView);
        }
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            // The header has no data; its content is managed by whoever supplied the view.
            return;
        }
        // The header is filtered out above, so only holders from onCreateItemHolder reach this
        // cast. With a header, adapter row 3 binds data position 2.
        onBindItemHolder((VH) holder, position - getHeaderCount());
    }

    /**
     * Holder of one row of a BaseRecyclerAdapter; the header row uses it as is.
     */
    public static class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }
    }
}

package com.prisario.music.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of song list adapters whose subclasses create and bind their own {@link ViewHolder}s.
 */
public abstract class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {

    /**
     * Holds no state; subclasses supply the rows and the item count.
     */
    public MusicAdapter() {
    }

    /**
     * Row holder of a MusicAdapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Shows the play queue as a vertical list under a title of the form "name(current/total)".
 * onDataChanged hands the queue's song list to the adapter, and onSongChanged rebinds the rows so
 * the playing one is highlighted. Tapping a row plays that position through MusicPlayService, and
 * its menu button opens the song menu. Pressing the album image starts a drag whose moves are
 * passed on to the service queue. The header buttons go back, save the queue as a playlist, or ask
 * to clear it.
 */
package com.prisario.music.activity.list;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.dialog.DeleteDialog;
import com.prisario.music.dialog.NewPlaylistDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.BaseRecyclerAdapter;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.recycle.ItemTouchCallback;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.SelectableHolder;
import com.prisario.music.view.recycle.MovableAdapter;
import com.lb.library.StateDrawables;
import com.lb.library.TextViewUtil;

import java.util.Collections;
import java.util.List;

import media.soufplayer.musicplayer.R;

public class PlayListFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleView;
    /**
     * Taken once when the fragment is constructed and used by both the rows and the empty view.
     */
    private ThemeStyle skin = MyApplication.instance.skinConfig.copyWithColorDrawable();
    private PlayListAdapter adapter;
    private String title;
    private ItemTouchHelper touchHelper;
    private View emptyView;

    @Override
    public void onSongChanged(Music item) {
        if (item != null) {
            adapter.notifyDataSetChanged();
            int total = adapter.getItemCount();
            // current is 1-based: with 10 songs and current index 3 the title reads "(4/10)", and
            // an empty list shows "(0/0)".
            int current = adapter.getItemCount() == 0 ? 0 : getPlayQueue().getCurrentIndex() + 1;
            titleView.setText(title + "(" + current + "/" + total + ")");
        }
    }

    @Override
    public void onDataChanged() {
        // The adapter keeps the list it is given; onItemMove later reorders that same list.
        adapter.setSongs(getPlayQueue().getSongs());
        int total = adapter.getItemCount();
        int current = adapter.getItemCount() == 0 ? 0 : getPlayQueue().getCurrentIndex() + 1;
        titleView.setText(title + "(" + current + "/" + total + ")");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.music_play_back:
                activity.onBackPressed();
                break;
            case R.id.music_play_save:
                NewPlaylistDialog.newInstanceForPlaylist(null, null, 2).show(getActivityFragmentManager(), null);
                break;
            case R.id.music_play_clear:
                DeleteDialog.newInstanceForType(3).show(getActivityFragmentManager(), null);
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_extra, null);
        emptyView = view.findViewById(R.id.layout_list_empty);
        title = activity.getString(R.string.now_playing);
        titleView = (TextView) view.findViewById(R.id.music_play_now_playing);

        view.findViewById(R.id.music_play_clear).setOnClickListener(this);
        view.findViewById(R.id.music_play_save).setOnClickListener(this);
        view.findViewById(R.id.music_play_back).setOnClickListener(this);
        MusicRecyclerView recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(emptyView);
        applyEmptyView(emptyView, skin);
        adapter = new PlayListAdapter(inflater);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Long-press dragging is off, so a row is dragged only through its album image's touch
        // listener.
        ItemTouchCallback callback = new ItemTouchCallback(null);
        callback.setLongPressDragEnabled(false);

        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        View top = view.findViewById(R.id.main_title_layout);
        ((BaseActivity) activity).setActionBarHeight(top);

        int color1 = 0xcc000000;
        int color2 = 0x00000000;
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color1, color2});
        TextViewUtil.setBackground(top, drawable);
        onDataChanged();
        return view;
    }

    private class PlayListAdapter extends BaseRecyclerAdapter<PlayListViewHolder> implements MovableAdapter {
        private List<Music> songs;
        private LayoutInflater inflater;

        public PlayListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getDataCount() {
            return songs != null ? songs.size() : 0;
        }

        @Override
        public void onBindItemHolder(PlayListViewHolder holder, int position) {
            Music item = songs.get(position);
            holder.song = item;
            holder.songTitleView.setText(item.getTitle());
            holder.songArtistView.setText(item.getArtist());
            // The highlight follows the queue's current index, not the song itself, so the row at
            // that position gets the skin colour and a visible play-state view.
            if (position == getPlayQueue().getCurrentIndex()) {
                holder.songTitleView.setTextColor(skin.color);
                holder.songArtistView.setTextColor(skin.color);
                holder.stateView.setVisibility(true);
            } else {
                holder.songTitleView.setTextColor(skin.getTitleColor());
                holder.songArtistView.setTextColor(skin.getSubtitleColor());
                holder.stateView.setVisibility(false);
            }
        }

        public void setSongs(List<Music> songList) {
            this.songs = songList;
            notifyDataSetChanged();
        }

        @Override
        public PlayListViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.fragment_play_list_item, null);
            return new PlayListViewHolder(view);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves to or from positions beyond the data are ignored.
            if (songs == null || fromPosition >= getDataCount() || toPosition >= getDataCount()) {
                return;
            }
            // Swaps the two rows locally and asks the service to move the queue item. The title's
            // current number is then taken from where the playing song now sits: moving it from
            // position 3 to 4 changes "(4/10)" to "(5/10)".
            Collections.swap(songs, fromPosition, toPosition);
            MusicPlayService.moveQueueItem(activity, fromPosition, toPosition);
            int current = songs.indexOf(getPlayQueue().getCurrentSong()) + 1;
            titleView.setText(title + "(" + current + "/" + adapter.getDataCount() + ")");
        }
    }

    /**
     * Row holder. Its SelectableHolder methods tint the row while it is selected and restore the
     * skin ripple when it is cleared.
     */
    private class PlayListViewHolder extends BaseRecyclerAdapter.BaseHolder implements View.OnClickListener, View.OnTouchListener, SelectableHolder {

        Music song;
        ImageView albumView;
        TextView songTitleView;
        PlayStateView stateView;
        ImageView menuButton;
        TextView songArtistView;

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(0x80cccccc);
        }

        @Override
        public void onItemClear() {
            TextViewUtil.setBackground(itemView, skin.getRippleDrawable());
        }

        public PlayListViewHolder(View item) {
            super(item);
            albumView = (ImageView) item.findViewById(R.id.music_item_album);
            menuButton = (ImageView) item.findViewById(R.id.music_item_menu);
            songTitleView = (TextView) item.findViewById(R.id.music_item_title);
            songArtistView = (TextView) item.findViewById(R.id.music_item_artist);
            stateView = (PlayStateView) item.findViewById(R.id.music_item_state);
            stateView.setColor(skin.color);
            stateView.setNum(3);
            // The row and its menu button share this listener, and onClick tells them apart by the
            // view.
            item.setOnClickListener(this);
            int color1 = 0x0dffffff;
            int color2 = 0x0d000000;
            Drawable drawable = StateDrawables.createStateDrawable(color1, color2);
            TextViewUtil.setBackground(item, drawable);
            menuButton.setOnClickListener(this);
            albumView.setOnTouchListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                MusicPlayService.handleMusicMenu(activity, song);
            } else {
                // Plays the queue at this row's adapter position, the same index onBindItemHolder
                // compares with the current index.
                MusicPlayService.playAt(activity, getAdapterPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching the album image starts dragging the row
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchHelper.startDrag(this);
                    // Returning true consumes the down event on the album image; other actions
                    // fall through and are not consumed.
                    return true;
            }
            return false;
        }
    }
}

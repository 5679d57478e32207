package com.prisario.music.service;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;

import java.util.ArrayList;

import media.soufplayer.musicplayer.R;

/**
 * Rows of the song list widget: the play queue, the current song in the accent colour; a row's
 * click fills in "music_action_play_at" with its position.
 */
public class WidgetMusicService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new QueueViewsFactory();
    }

    /**
     * Factory over a copy of the queue taken at each data change.
     */
    private class QueueViewsFactory implements RemoteViewsFactory {

        private final ArrayList<Music> songs = new ArrayList<>();
        private int currentIndex;

        @Override
        public void onCreate() {
        }

        /**
         * Runs on a binder thread; a released player stays released (the list is then empty).
         */
        @Override
        public void onDataSetChanged() {
            songs.clear();
            MyApplication app = MyApplication.instance;
            // When the player is released, currentIndex keeps its old value, but with an empty
            // list no row uses it.
            if (!app.isPlayerReleased()) {
                songs.addAll(app.getPlayQueue().getSongs());
                currentIndex = app.getPlayQueue().getCurrentIndex();
            }
        }

        @Override
        public void onDestroy() {
            songs.clear();
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        /**
         * Null for a position the list no longer has, so the host shows its loading row.
         */
        @Override
        public RemoteViews getViewAt(int position) {
            if (position < 0 || position >= songs.size()) {
                return null;
            }
            Music music = songs.get(position);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_list_item);
            // Rows are numbered from 1: position 0 shows "1. " before the title.
            views.setTextViewText(R.id.widget_list_item_title, (position + 1) + ". " + music.getTitle());
            views.setTextViewText(R.id.widget_list_item_artist, music.getArtist());
            views.setTextColor(R.id.widget_list_item_title,
                    position == currentIndex ? MyApplication.instance.skinConfig.color : 0xffffffff);
            // The artist line uses a translucent white, dimmer than the title.
            views.setTextColor(R.id.widget_list_item_artist, 0xb3ffffff);
            views.setOnClickFillInIntent(R.id.widget_list_item_layout,
                    new Intent("music_action_play_at").putExtra(MusicPlayService.EXTRA_DATA, position));
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}

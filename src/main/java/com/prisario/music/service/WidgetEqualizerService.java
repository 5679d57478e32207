package com.prisario.music.service;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.EqualizerPreset;
import com.prisario.music.model.equalizer.EqualizerManager;

import java.util.ArrayList;

import media.soufplayer.musicplayer.R;

/**
 * Rows of the equalizer widget: EqualizerManager's presets, the current one in the accent colour;
 * a row's click fills in "opraton_action_change_effect" with its position. Every equalizer widget
 * shows the same list.
 */
public class WidgetEqualizerService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each request gets its own factory; all of them read the same EqualizerManager catalogue.
        return new PresetViewsFactory();
    }

    /**
     * Factory over the preset catalogue read at each data change.
     */
    private class PresetViewsFactory implements RemoteViewsFactory {

        private final ArrayList<EqualizerPreset> presets = new ArrayList<>();
        private EqualizerPreset current;

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // The whole catalogue and the current preset are reread, so added or removed presets
            // show after each data change.
            presets.clear();
            presets.addAll(EqualizerManager.getInstance().getPresets());
            current = EqualizerManager.getInstance().getCurrentPreset();
        }

        @Override
        public void onDestroy() {
            presets.clear();
        }

        @Override
        public int getCount() {
            return presets.size();
        }

        /**
         * Null for a position the list no longer has, so the host shows its loading row.
         */
        @Override
        public RemoteViews getViewAt(int position) {
            if (position < 0 || position >= presets.size()) {
                return null;
            }
            EqualizerPreset preset = presets.get(position);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_equalizer_item);
            views.setTextViewText(R.id.widget_equalizer_item_name, preset.name);
            views.setTextColor(R.id.widget_equalizer_item_name,
                    preset.index == current.index ? MyApplication.instance.skinConfig.color : 0xffffffff);
            views.setOnClickFillInIntent(R.id.widget_equalizer_item_layout,
                    new Intent("opraton_action_change_effect").putExtra(MusicPlayService.EXTRA_DATA, position));
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the host use its default loading view.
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
            // Ids are list positions, so they are not stable when presets are added or removed.
            return false;
        }
    }
}

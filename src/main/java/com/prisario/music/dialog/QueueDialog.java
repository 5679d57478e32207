/*
 * Shows the current play queue in a bottom sheet, highlighting the playing song and letting the
 * user play a row, remove a row, change the play mode or open a delete dialog. onCreateView reads
 * the queue and current song from the application's PlayQueue and builds the adapter, then adds
 * the dialog to MyApplication.instance.activities so it receives UiCallback events; onDestroyView
 * removes it. onSongChanged, onDataChanged and onPlayModeChanged refresh the highlight, the rows
 * and the title and icon, and the other callbacks do nothing. Taps send commands to
 * MusicPlayService instead of editing the list here, and the rows are re-read in onDataChanged.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.base.UiCallback;
import com.prisario.music.entity.Music;
import com.prisario.music.model.playback.PlayQueue;
import com.prisario.music.service.MusicPlayService;

import java.util.ArrayList;

import media.soufplayer.musicplayer.R;

public class QueueDialog extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        UiCallback {

    public static QueueDialog newInstance() {
        return new QueueDialog();
    }

    private PlayQueue playQueue;
    private Music currentMusic;

    private ListView listView;
    private ArrayList<Music> queue;
    private TextView titleView;
    private ImageView modeView;

    private QueueAdapter adapter;

    private String title;

    /**
     * Scrolls the list to the playing song. indexOf matches with equals, so a song missing from
     * the queue gives -1 and nothing happens. Index 0 is also skipped because the list already
     * starts at the top, while index 7, for example, selects row 7.
     */
    private void selectCurrentMusic() {
        if (currentMusic == null || queue == null) {
            return;
        }
        int currentPlay = queue.indexOf(currentMusic);
        if (currentPlay > 0) {
            listView.setSelection(currentPlay);
        }
    }

    @Override
    public void onSongChanged(Music music) {
        this.currentMusic = music;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isBottomPopup() {
        return true;
    }

    @Override
    public void onLrcChanged() {
    }

    @Override
    public void onProgress(int what) {
    }

    @Override
    public void onPlayingChanged(boolean changed) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void updateSkin() {

    }

    /**
     * Re-reads the song list, redraws, scrolls to the playing song and rebuilds the title, because
     * the count shown there may have changed.
     */
    @Override
    public void onDataChanged() {
        queue = playQueue.getSongs();
        adapter.notifyDataSetChanged();
        selectCurrentMusic();
        updateTitle();
    }

    /**
     * For any mode other than 0, the title gains the music_queue string formatted with the row
     * count; with 12 songs, the text is the mode title, a space, then that string filled with 12.
     * Mode 0 shows the mode title alone.
     */
    public void updateTitle() {
        if (playQueue.getPlayMode().getMode() != 0) {
            titleView.setText(title + " " + getString(R.string.music_queue, adapter.getCount()));
        } else {
            titleView.setText(title);
        }
    }

    @Override
    public void onPlayModeChanged() {
        // Icon and title both come from the current play mode, and the title is cached in the
        // title field so updateTitle can reuse it when only the count changes.
        modeView.setImageResource(playQueue.getPlayMode().getSelectorIcon());
        title = activity.getString(playQueue.getPlayMode().getModeTitle());
        updateTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_list_mode:
                MusicPlayService.sendAction(activity, "opraton_action_change_mode");
                break;

            case R.id.current_list_close:// 关闭
                dismiss();
                break;

            case R.id.current_list_delete:
                // Uses the child fragment manager, so this queue dialog stays open underneath the
                // delete dialog.
                DeleteDialog.newInstanceForType(3).show(getChildFragmentManager(), null);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_queue_list, null);
        listView = (ListView) view.findViewById(R.id.current_list_listview);
        titleView = (TextView) view.findViewById(R.id.current_list_title);
        modeView = (ImageView) view.findViewById(R.id.current_list_mode);
        playQueue = MyApplication.instance.getPlayQueue();
        queue = playQueue.getSongs();
        currentMusic = playQueue.getCurrentSong();
        adapter = new QueueAdapter();
        listView.setAdapter(adapter);
        // onPlayModeChanged needs the adapter, so it runs after setAdapter.
        onPlayModeChanged();
        view.findViewById(R.id.current_list_close).setOnClickListener(this);
        view.findViewById(R.id.current_list_delete).setOnClickListener(this);
        modeView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        selectCurrentMusic();
        // Registration comes last, so any callback arriving afterwards finds the adapter, list and
        // title views already set.
        MyApplication.instance.activities.add(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, so later callbacks no longer reach this
        // dialog's views.
        MyApplication.instance.activities.remove(this);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is passed straight to the service as the queue index; this holds
        // because the list has no header rows.
        MusicPlayService.playAt(activity, position);
    }

    class QueueAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int normalColor;
        /**
         * Row colours used when a row is not the playing song: normalColor for the title and
         * subColor for the artist.
         */
        private int subColor;

        class ViewHolder {
            TextView titleView;
            TextView artistView;
            View removeView;
        }

        public QueueAdapter() {
            this.inflater = LayoutInflater.from(activity);
            this.normalColor = 0xff3d3d3d;
            this.subColor = 0xff7e7b83;
        }

        public Music getMusic(int position) {
            return queue.get(position);
        }

        @Override
        public int getCount() {
            return queue != null ? queue.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getMusic(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a ViewHolder kept in the view's tag, so colours and the
            // remove listener are set again on every bind to overwrite what the previous song left
            // on the view.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_queue_list_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.current_list_music_title);
                holder.artistView = (TextView) convertView.findViewById(R.id.current_list_music_artist);
                holder.removeView = convertView.findViewById(R.id.current_list_remove);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Music music = getMusic(position);
            // The playing song is matched with equals and drawn in the skin colour on both lines;
            // all other rows get the fixed colours.
            if (currentMusic != null && currentMusic.equals(music)) {
                holder.titleView.setTextColor(skinConfig.color);
                holder.artistView.setTextColor(skinConfig.color);
            } else {
                holder.titleView.setTextColor(normalColor);
                holder.artistView.setTextColor(subColor);
            }
            holder.titleView.setText(music.getTitle());
            holder.artistView.setText(" - " + music.getArtist());
            // The listener captures the final music for this position, so a recycled row removes
            // the song it currently shows rather than an earlier one.
            holder.removeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MusicPlayService.removeFromQueue(activity, music);
                }
            });

            return convertView;
        }

    }
}

/*
 * Loads the library's default set through loadData; onDataLoaded hands the list to PickAdapter and
 * prunes the ticks to songs still present. selectedSongs is the one record of ticks, shared by row
 * taps in PickHolder, the select-all button and onBindViewHolder, which redraws each check from
 * it. Save writes the ticks into the playlist from the arguments, notifies the playback service
 * and pops the fragment. onCreateView must run first: it reads the playlist and creates the views
 * and the adapter that updateSkin and onDataLoaded use.
 */
package com.prisario.music.activity.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.cover.AlbumArtLoader;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.DefaultSetProvider;
import com.prisario.music.view.MusicAdapter;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.TextViewUtil;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import media.soufplayer.musicplayer.R;

/**
 * Song picker pushed through MainActivity.showFragment: lists every song of the library with a
 * check box and adds the ticked ones to one playlist (or favourites), then pops back to its list.
 */
public class SongPickerFragment extends BaseFragment implements OnClickListener {
    private MusicSet playlist;
    private PickAdapter adapter;
    private View titleLayout;
    private View emptyView;
    private TextView tipView;
    private ImageView selectAllView;
    /**
     * Ticked songs in tick order; matching by contains, retainAll and remove relies on Music
     * equality.
     */
    private final ArrayList<Music> selectedSongs = new ArrayList<>();
    /**
     * Taken when the fragment is created and replaced in updateSkin; holders built later use the
     * skin that is current then.
     */
    private ThemeStyle skin = MyApplication.instance.skinConfig;

    /**
     * The playlist that receives the songs travels as the argument "set".
     */
    public static SongPickerFragment newInstance(MusicSet playlist) {
        SongPickerFragment fragment = new SongPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("set", playlist);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected Object loadData() {
        // Offers the default set as FavouriteManager returns it; the cast in onDataLoaded expects
        // an ArrayList.
        return FavouriteManager.getInstance().getMusicList(DefaultSetProvider.getDefaultSet(activity));
    }

    /**
     * Ticks of songs no longer in the library are dropped with the new rows.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object data) {
        // The load may end after Back closed the picker.
        if (!isAdded()) {
            return;
        }
        ArrayList<Music> songs = (ArrayList<Music>) data;
        // Drops ticks for songs absent from the new list, e.g. 3 ticked with one deleted leaves 2,
        // so Save never adds a song that is no longer shown.
        selectedSongs.retainAll(songs);
        adapter.setSongs(songs);
        // Refreshes select-all and the count after both the ticks and the row count may have
        // changed.
        updateSelectionState();
    }

    private void updateSelectionState() {
        // Select-all is ticked only when every row is ticked and there is at least one; with an
        // empty list and no ticks, 0 == 0 alone would tick it.
        selectAllView.setSelected(!selectedSongs.isEmpty() && selectedSongs.size() == adapter.getItemCount());
        tipView.setText(getString(R.string.select_musics, selectedSongs.size()));
    }

    @Override
    public void updateSkin() {
        // Re-read first so every use below, and rows bound afterwards, take the new skin.
        skin = MyApplication.instance.skinConfig;
        titleLayout.setBackgroundColor(skin.getTintColor());
        applyEmptyView(emptyView, skin);
        selectAllView.setImageDrawable(skin.createPlainCheckDrawable(activity));
        // Rebinding redraws covers with the new skin's icon; colours set in a holder's constructor
        // change only for newly created holders.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataChanged() {
        // Reloads the whole list; the current ticks are then pruned against it in onDataLoaded.
        loadDataAsync();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_back:
                popBackStack();
                break;
            case R.id.main_info_selectall:
                // Toggles first, then ticks all songs or none, as ActivityEdit does.
                v.setSelected(!v.isSelected());
                selectedSongs.clear();
                if (v.isSelected()) {
                    // Copies the adapter's current rows, so select-all ticks exactly what is
                    // listed.
                    selectedSongs.addAll(adapter.songs);
                }
                adapter.notifyDataSetChanged();
                updateSelectionState();
                break;
            case R.id.main_info_save:
                // Save with nothing ticked only shows a toast and leaves the picker open.
                if (selectedSongs.isEmpty()) {
                    ToastUtils.showToast(activity, R.string.select_musics_empty);
                    break;
                }
                boolean added = FavouriteManager.getInstance().addMusicsToSet(selectedSongs, playlist.getId());
                // The toast depends on addMusicsToSet's result, but the picker closes in both
                // cases.
                ToastUtils.showToast(activity, added ? R.string.set_fav_tips : R.string.list_contains_music);
                // Favourites get the same extra service action as in AddToPlaylistDialog.
                if (playlist.getId() == 1) {
                    MusicPlayService.sendActionWithData(activity, "opraton_action_update_music", null);
                }
                MusicPlayService.refreshService(activity);
                popBackStack();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument is read here, before the title below uses the playlist's name.
        playlist = (MusicSet) getArguments().getSerializable("set");
        View view = inflater.inflate(R.layout.fragment_playlist_add, null);
        titleLayout = view.findViewById(R.id.main_title_layout);
        titleLayout.findViewById(R.id.music_back).setOnClickListener(this);
        titleLayout.findViewById(R.id.main_info_save).setOnClickListener(this);
        ((TextView) titleLayout.findViewById(R.id.music_title)).setText(playlist.getName());
        selectAllView = titleLayout.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);
        tipView = view.findViewById(R.id.main_info_tip);
        // Starts at zero; updateSelectionState replaces it once data loads.
        tipView.setText(getString(R.string.select_musics, 0));
        ((BaseActivity) activity).setActionBarHeight(titleLayout);
        emptyView = view.findViewById(R.id.layout_list_empty);
        MusicRecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter = new PickAdapter(inflater));
        // Starts the first load; updateSkin follows because it needs the adapter, title and
        // select-all view already bound.
        onDataChanged();
        updateSkin();
        return view;
    }

    private class PickAdapter extends MusicAdapter {
        private final LayoutInflater inflater;
        /**
         * Empty at first, so getItemCount is 0 before the first load; setSongs then swaps in the
         * loaded list itself rather than a copy.
         */
        private List<Music> songs = new ArrayList<Music>();

        PickAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PickHolder(inflater.inflate(R.layout.activity_music_edit_list_item, null));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            PickHolder pickHolder = (PickHolder) holder;
            Music music = songs.get(position);
            AlbumArtLoader.setSongCover(pickHolder.albumView, music, skin.getIconRes(-1));
            pickHolder.titleView.setText(music.getTitle());
            pickHolder.artistView.setText(music.getArtist());
            // The holder keeps its current song, so after recycling a tap toggles the song the row
            // now shows.
            pickHolder.music = music;
            // The check is redrawn from selectedSongs on every bind, so a recycled row never keeps
            // another song's tick.
            pickHolder.checkView.setSelected(selectedSongs.contains(music));
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        void setSongs(List<Music> songs) {
            this.songs = songs;
            notifyDataSetChanged();
        }
    }

    /**
     * A song row; a tap anywhere toggles its tick (the music_item_menu check box).
     */
    private class PickHolder extends MusicAdapter.ViewHolder implements OnClickListener {
        ImageView albumView, checkView;
        TextView titleView, artistView;
        Music music;

        PickHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            checkView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.findViewById(R.id.music_item_splite).setBackgroundColor(skin.getPressedColor());
            itemView.setOnClickListener(this);
            TextViewUtil.setBackground(itemView, skin.getRippleDrawable());
            titleView.setTextColor(skin.getTitleColor());
            artistView.setTextColor(skin.getSubtitleColor());
            checkView.setImageDrawable(skin.createCheckRectDrawable(activity));
        }

        @Override
        public void onClick(View v) {
            // Whether the song is added or removed follows the check box's new state, which
            // onBindViewHolder set from selectedSongs, so the list and the box stay in step.
            checkView.setSelected(!checkView.isSelected());
            if (checkView.isSelected()) {
                selectedSongs.add(music);
            } else {
                selectedSongs.remove(music);
            }
            // Ticking rows one by one up to the last also ticks select-all through this call.
            updateSelectionState();
        }
    }
}

/*
 * Searches the songs of the all-music set by title or artist as the user types. loadData fetches
 * that set's songs and onDataLoaded hands them to SearchAdapter, which keeps the full list and a
 * filtered copy. Each text change runs filter on the trimmed, lowercased text and refreshes the
 * rows. Tapping a result hides the keyboard and plays the all-music set starting at that song, and
 * its menu button opens MusicMenuDialog for it.
 */
package com.prisario.music.activity.list;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.dialog.MusicMenuDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.cover.AlbumArtLoader;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.ActionIntents;
import com.prisario.music.view.BaseRecyclerAdapter;
import com.prisario.music.view.BaseRecyclerAdapter.BaseHolder;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.TextViewUtil;

import java.util.ArrayList;
import java.util.List;

import media.soufplayer.musicplayer.R;

public class SearchFragment extends BaseFragment implements TextWatcher, OnClickListener {
    private SearchAdapter adapter;
    private MusicRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ThemeStyle skin = MyApplication.instance.skinConfig;
    private EditText searchEdit;
    private View cancelButton;
    /**
     * Set created in the constructor and shared by loadData, the row menu dialog and playback, so
     * all three refer to the same set.
     */
    private MusicSet currentList;
    private View emptyView;
    private View titleLayout;
    /**
     * Obtained in onCreateView; onPause and row taps use it, so both depend on the view having
     * been created.
     */
    InputMethodManager inputMethodManager;

    public SearchFragment() {
        currentList = MusicSet.createAllMusicSet();
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onSongChanged(Music music) {

    }

    /**
     * Unchecked cast to the list loadData returns; setSongs reapplies the current filter, so a
     * reload keeps the typed search in place.
     */
    @Override
    protected void onDataLoaded(Object object) {
        adapter.setSongs((List<Music>) object);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected Object loadData() {
        return FavouriteManager.getInstance().getMusicList(currentList);
    }

    /**
     * The search field uses fixed text and hint colors rather than theme colors, while the empty
     * view and title bar follow the theme.
     */
    @Override
    public void updateSkin() {
        skin = MyApplication.instance.skinConfig;
        applyEmptyView(emptyView, skin);
        titleLayout.setBackgroundColor(skin.getTintColor());
        searchEdit.setTextColor(0xccffffff);
        searchEdit.setHintTextColor(0x80ffffff);

        adapter.notifyDataChanged();
    }

    @Override
    public void onDataChanged() {
        loadDataAsync();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_search_back: {
                popBackStack();
                break;
            }
            // Clearing the text fires onTextChanged, which refilters with empty text, showing all
            // songs and hiding this button.
            case R.id.main_search_cancel: {
                searchEdit.setText("");
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View mainView = inflater.inflate(R.layout.fragment_search, null);
        emptyView = mainView.findViewById(R.id.layout_list_empty);
        cancelButton = mainView.findViewById(R.id.main_search_cancel);
        cancelButton.setOnClickListener(this);

        mainView.findViewById(R.id.main_search_back).setOnClickListener(this);

        recyclerView = mainView.findViewById(R.id.recyclerview);
        // The empty view is handed to MusicRecyclerView here and is also themed in updateSkin
        // through applyEmptyView.
        recyclerView.setEmptyView(emptyView);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchAdapter(inflater);
        recyclerView.setAdapter(adapter);

        searchEdit = mainView.findViewById(R.id.main_search_edittext);
        searchEdit.addTextChangedListener(this);

        titleLayout = mainView.findViewById(R.id.main_title_layout);
        ((BaseActivity) activity).setActionBarHeight(titleLayout);

        onDataChanged();
        updateSkin();
        return mainView;
    }

    /**
     * Hides the keyboard when leaving, but only if the input method is active and a focused view
     * with a window token exists, since hideSoftInputFromWindow needs that token.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (inputMethodManager.isActive()) {
            if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Filtering runs on every keystroke against songs already loaded, with no new query. Text is
     * trimmed and lowercased, so "  AB " searches for "ab".
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null) {
            adapter.filter(null);
        } else {
            adapter.filter(s.toString().trim().toLowerCase());
        }
    }

    /**
     * allSongs holds the last loaded songs and filteredSongs the rows shown, so positions and
     * counts refer to filteredSongs. filterText remembers the last filter so setSongs can reapply
     * it.
     */
    private class SearchAdapter extends BaseRecyclerAdapter {

        private final List<Music> allSongs = new ArrayList<>();
        private final List<Music> filteredSongs = new ArrayList<>();
        private LayoutInflater inflater;
        private String filterText;

        public SearchAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onBindItemHolder(BaseHolder holder, int position) {
            final SearchViewHolder searchViewHolder = (SearchViewHolder) holder;
            Music music = filteredSongs.get(position);
            AlbumArtLoader.setSongCover(searchViewHolder.albumImage, music, skin.getIconRes(-1));
            searchViewHolder.titleView.setText(music.getTitle());
            searchViewHolder.artistView.setText(music.getArtist());

            searchViewHolder.titleView.setTextColor(skin.getTitleColor());
            searchViewHolder.artistView.setTextColor(skin.getSubtitleColor());
            // The state indicator is hidden on every search result row.
            searchViewHolder.stateView.setVisibility(View.GONE);

            searchViewHolder.song = music;
            searchViewHolder.menuButton.setOnClickListener(searchViewHolder);
        }

        /**
         * Example: with filter "ab", a song titled "Cab Ride" matches because its lowercased title
         * contains "ab"; a match on the artist is enough too. Text that ActionIntents.isEmpty
         * reports as empty shows every song and hides the cancel button, and any other text shows
         * the button. filterText is compared as given, so it must already be lowercase.
         */
        public void filter(String filterText) {
            this.filterText = filterText;
            filteredSongs.clear();
            if (ActionIntents.isEmpty(filterText)) {
                cancelButton.setVisibility(View.GONE);
                filteredSongs.addAll(allSongs);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                for (Music music : allSongs) {
                    if (music.getTitle().toLowerCase().contains(filterText) || music.getArtist().toLowerCase().contains(filterText)) {
                        filteredSongs.add(music);
                    }
                }
            }
            notifyDataChanged();
        }

        /**
         * Copies the songs into allSongs so later changes to the caller's list do not alter it,
         * then reapplies filterText, which stays null until onTextChanged first runs.
         */
        public void setSongs(List<Music> songs) {
            allSongs.clear();
            allSongs.addAll(songs);
            filter(filterText);
        }

        public SearchViewHolder createItemHolder(ViewGroup parent, int itemType) {
            return new SearchViewHolder(inflater.inflate(R.layout.fragment_music_list_item, null));
        }

        @Override
        public BaseHolder onCreateItemHolder(ViewGroup parent, int itemType) {
            return createItemHolder(parent, itemType);
        }

        @Override
        public int getDataCount() {
            return filteredSongs != null ? filteredSongs.size() : 0;
        }
    }

    private class SearchViewHolder extends BaseHolder implements OnClickListener {

        ImageView albumImage;

        ImageView menuButton;

        TextView titleView;

        TextView artistView;

        View splitter;

        View stateView;

        Music song;

        public SearchViewHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            splitter = itemView.findViewById(R.id.music_item_splite);
            stateView = itemView.findViewById(R.id.music_item_state);

            menuButton.setImageResource(skin.isLightTheme() ? R.drawable.ic_item_menu : R.drawable.ic_item_menu_w);
            if (splitter != null) {
                splitter.setBackgroundColor(skin.getPressedColor());
            }
            stateView.setBackgroundColor(skin.color);
            this.itemView.setOnClickListener(this);
            TextViewUtil.setBackground(this.itemView, skin.getRippleDrawable());
        }

        /**
         * Menu taps open MusicMenuDialog for the song within currentList; other taps hide the
         * keyboard first and then start playing currentList from this song.
         */
        @Override
        public void onClick(View view) {
            if (view == menuButton) {
                MusicMenuDialog.newInstance(song, currentList).show(getActivityFragmentManager(), null);
            } else {
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                MusicPlayService.playMusicSet(activity, currentList, song);
            }
        }
    }
}

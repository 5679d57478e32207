/*
 * Shows the playlist screen: a header with three fixed rows (recent add, recent play, favourite)
 * and a title bar for user playlists, followed by a draggable list of the playlists themselves.
 * onCreateView finds the header views, wires their clicks to onClick, builds the adapter with the
 * header attached, then starts a data load and applies the theme. loadData gathers the three
 * counts and the playlist list from FavouriteManager into one HeaderData. onDataLoaded writes the
 * counts into the header and hands the list to the adapter. Dragging a row swaps playlists in
 * memory and writes the new order on a background executor.
 */
package com.prisario.music.activity.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.dialog.MusicSetMenuDialog;
import com.prisario.music.dialog.NewPlaylistDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.cover.AlbumArtLoader;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.util.DefaultSetProvider;
import com.prisario.music.view.BaseRecyclerAdapter;
import com.prisario.music.view.BaseRecyclerAdapter.BaseHolder;
import com.prisario.music.view.recycle.ItemTouchCallback;
import com.prisario.music.view.recycle.MovableAdapter;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.SelectableHolder;
import com.prisario.music.widget.WidgetTaskExecutor;
import com.lb.library.TextViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.soufplayer.musicplayer.R;

public class PlaylistsFragment extends BaseFragment implements OnClickListener {
    /**
     * Holds the playlists and the header view; created in onCreateView, so it stays null until the
     * view exists, which onDataLoaded checks before touching any view.
     */
    private PlaylistAdapter adapter;
    /**
     * Text appended to every song count, built in onCreateView as a space plus a string resource,
     * so a count of 12 is shown as 12, a space, then that text.
     */
    private String suffix;
    /**
     * Theme read from the application when the fragment is constructed and re-read in updateSkin;
     * the inner holders read this outer field for their colors.
     */
    private ThemeStyle skin = MyApplication.instance.skinConfig;
    private View titleLayout;
    private ImageView recentAddImage;
    private TextView recentAddTitle;
    private TextView recentAddArtist;
    private ImageView recentAddMenu;
    private ImageView recentPlayImage;
    private TextView recentPlayTitle;
    private TextView recentPlayArtist;
    private ImageView recentPlayMenu;
    private ImageView favouriteImage;
    private TextView favouriteTitle;
    private TextView favouriteArtist;
    private ImageView favouriteMenu;
    private View mainListBanner;
    private TextView mainListName;
    private TextView mainListArtist;
    private ImageView mainPlaylistAddButton;
    private View recentPlayBanner;
    private View recentAddBanner;
    private View favouriteBanner;
    private View recentAddSplitter;
    private View recentPlaySplitter;
    private View favouriteSplitter;
    private View divider;

    /**
     * Carries everything loadData collects in one object, so onDataLoaded can apply the counts and
     * the playlists together.
     */
    private static final class HeaderData {
        int recentAddCount;
        int recentPlayCount;
        int favouriteCount;
        ArrayList<MusicSet> playlists;
    }

    public static PlaylistsFragment newInstance() {
        return new PlaylistsFragment();
    }

    /**
     * After a song change, waits 500 ms and then re-reads only the count for set -2, which fills
     * the recent-play row. The task goes through the view's message queue, so setText runs on the
     * UI thread, and the field is checked again when the task runs.
     */
    @Override
    public void onSongChanged(Music music) {
        super.onSongChanged(music);
        if (recentPlayArtist != null) {
            recentPlayArtist.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recentPlayArtist != null) {
                        recentPlayArtist.setText(FavouriteManager.getInstance().getSetMusicCount(-2) + suffix);
                    }
                }
            }, 500);
        }
    }

    /**
     * Casts the argument to HeaderData, the type loadData returns. Nothing is written while
     * adapter is still null, that is before onCreateView has built the views.
     */
    @Override
    protected void onDataLoaded(Object object) {
        HeaderData headerData = (HeaderData) object;
        if (adapter != null) {
            recentAddArtist.setText(headerData.recentAddCount + suffix);
            recentPlayArtist.setText(headerData.recentPlayCount + suffix);
            favouriteArtist.setText(headerData.favouriteCount + suffix);
            adapter.setPlaylists(headerData.playlists);
            // The playlist count is taken from the adapter after setPlaylists, so it matches the list
            // just shown; an empty list shows "( 0 )".
            mainListArtist.setText(" ( " + adapter.getDataCount() + " )");
        }
    }

    @Override
    protected Object loadData() {
        return createHeaderData();
    }

    /**
     * Re-reads the theme and re-applies it to every header view: ripple backgrounds on the three
     * rows, title and subtitle colors, splitter and divider colors, and light or dark icon
     * variants chosen by isLightTheme. It uses views found in onCreateView, so it must not run
     * before that. Playlist rows take their colors when each PlaylistHolder is built; the closing
     * notifyDataChanged asks the adapter to refresh.
     */
    @Override
    public void updateSkin() {
        skin = MyApplication.instance.skinConfig;
        titleLayout.setBackgroundColor(skin.getTintColor());
        TextViewUtil.setBackground(recentAddBanner, skin.getRippleDrawable());
        TextViewUtil.setBackground(recentPlayBanner, skin.getRippleDrawable());
        TextViewUtil.setBackground(favouriteBanner, skin.getRippleDrawable());
        mainListBanner.setBackgroundColor(skin.getTextColor());
        recentAddTitle.setTextColor(skin.getTitleColor());
        recentPlayTitle.setTextColor(skin.getTitleColor());
        favouriteTitle.setTextColor(skin.getTitleColor());
        mainListName.setTextColor(skin.getTitleColor());
        mainListArtist.setTextColor(skin.getTitleColor());
        recentAddArtist.setTextColor(skin.getSubtitleColor());
        recentPlayArtist.setTextColor(skin.getSubtitleColor());
        favouriteArtist.setTextColor(skin.getSubtitleColor());
        recentAddSplitter.setBackgroundColor(skin.getPressedColor());
        recentPlaySplitter.setBackgroundColor(skin.getPressedColor());
        favouriteSplitter.setBackgroundColor(skin.getPressedColor());
        divider.setBackgroundColor(skin.getPressedColor());
        recentAddMenu.setImageResource(skin.isLightTheme() ? R.drawable.ic_item_menu : R.drawable.ic_item_menu_w);
        recentPlayMenu.setImageResource(skin.isLightTheme() ? R.drawable.ic_item_menu : R.drawable.ic_item_menu_w);
        favouriteMenu.setImageResource(skin.isLightTheme() ? R.drawable.ic_item_menu : R.drawable.ic_item_menu_w);
        mainPlaylistAddButton.setImageResource(skin.isLightTheme() ? R.drawable.ic_list_add : R.drawable.ic_list_add_w);
        recentPlayImage.setImageResource(skin.isLightTheme() ? R.drawable.ic_recent_play : R.drawable.ic_recent_play_night);
        recentAddImage.setImageResource(skin.isLightTheme() ? R.drawable.ic_recent_add : R.drawable.ic_recent_add_night);
        favouriteImage.setImageResource(skin.isLightTheme() ? R.drawable.ic_favourite : R.drawable.ic_favourite_night);
        adapter.notifyDataChanged();
    }

    /**
     * Any data change reloads all counts and playlists through loadDataAsync rather than updating
     * single rows.
     */
    @Override
    public void onDataChanged() {
        loadDataAsync();
    }

    /**
     * The same set ids used here (-3, -2 and 1) must stay in step with onSongChanged, which
     * reloads the -2 count alone.
     */
    protected HeaderData createHeaderData() {
        HeaderData headerData = new HeaderData();
        headerData.recentAddCount = FavouriteManager.getInstance().getSetMusicCount(-3);
        headerData.recentPlayCount = FavouriteManager.getInstance().getSetMusicCount(-2);
        headerData.favouriteCount = FavouriteManager.getInstance().getSetMusicCount(1);
        // getPlaylists is called with false; the returned list is what the adapter keeps and what
        // onItemMove reorders.
        headerData.playlists = FavouriteManager.getInstance().getPlaylists(false);
        return headerData;
    }

    /**
     * Routes clicks from the back button, the add-playlist button, and the three header rows and
     * their menu buttons. A row click opens a MusicListFragment for that default set, a menu click
     * opens MusicSetMenuDialog for the same set, and ids without a case are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.music_back:
                popBackStack();
                break;
            case R.id.main_playlist_add:
                NewPlaylistDialog.newInstanceForPlaylist(null, null, 0).show(getActivityFragmentManager(), null);
                break;
            case R.id.list_favourite_banner:
                ((MainActivity) activity).showFragment(MusicListFragment.newInstance(DefaultSetProvider.getFavouriteSet(activity)), true);
                break;
            case R.id.list_favourite_menu:
                MusicSetMenuDialog.newInstance(DefaultSetProvider.getFavouriteSet(activity)).show(getActivityFragmentManager(), null);
                break;
            case R.id.list_recent_play_banner:
                ((MainActivity) activity).showFragment(MusicListFragment.newInstance(DefaultSetProvider.getRecentPlaySet(activity)), true);
                break;
            case R.id.list_recent_play_menu:
                MusicSetMenuDialog.newInstance(DefaultSetProvider.getRecentPlaySet(activity)).show(getActivityFragmentManager(), null);
                break;
            case R.id.list_recent_add_banner:
                ((MainActivity) activity).showFragment(MusicListFragment.newInstance(DefaultSetProvider.getRecentAddSet(activity)), true);
                break;
            case R.id.list_recent_add_menu:
                MusicSetMenuDialog.newInstance(DefaultSetProvider.getRecentAddSet(activity)).show(getActivityFragmentManager(), null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // suffix is built first because every count shown afterwards is followed by it.
        suffix = " " + activity.getString(R.string.des_all_music);
        // Both layouts are inflated without a parent; the header becomes the adapter's header row
        // instead of part of mainView.
        View mainView = inflater.inflate(R.layout.fragment_playlist, null);
        View headView = inflater.inflate(R.layout.fragment_playlist_header, null);
        recentPlayBanner = headView.findViewById(R.id.list_recent_play_banner);
        recentPlayImage = recentPlayBanner.findViewById(R.id.list_recent_play_image);
        recentPlayTitle = recentPlayBanner.findViewById(R.id.list_recent_play_title);
        recentPlayArtist = recentPlayBanner.findViewById(R.id.list_recent_play_artist);
        recentPlayMenu = recentPlayBanner.findViewById(R.id.list_recent_play_menu);
        // The recent-play splitter is looked up inside its banner, while the other two splitters
        // are found in the whole header under their own ids.
        recentPlaySplitter = recentPlayBanner.findViewById(R.id.music_item_splite);
        recentPlayMenu.setOnClickListener(this);
        recentPlayBanner.setOnClickListener(this);
        recentAddBanner = headView.findViewById(R.id.list_recent_add_banner);
        recentAddImage = recentAddBanner.findViewById(R.id.list_recent_add_image);
        recentAddTitle = recentAddBanner.findViewById(R.id.list_recent_add_title);
        recentAddArtist = recentAddBanner.findViewById(R.id.list_recent_add_artist);
        recentAddMenu = recentAddBanner.findViewById(R.id.list_recent_add_menu);
        recentAddSplitter = headView.findViewById(R.id.music_item_splite1);
        recentAddMenu.setOnClickListener(this);
        recentAddBanner.setOnClickListener(this);
        favouriteBanner = headView.findViewById(R.id.list_favourite_banner);
        favouriteImage = favouriteBanner.findViewById(R.id.list_favourite_image);
        favouriteTitle = favouriteBanner.findViewById(R.id.list_favourite_title);
        favouriteArtist = favouriteBanner.findViewById(R.id.list_favourite_artist);
        favouriteMenu = favouriteBanner.findViewById(R.id.list_favourite_menu);
        favouriteSplitter = headView.findViewById(R.id.music_item_splite2);
        favouriteMenu.setOnClickListener(this);
        favouriteBanner.setOnClickListener(this);
        mainListBanner = headView.findViewById(R.id.main_list_banner);
        mainListName = mainListBanner.findViewById(R.id.main_list_name);
        mainListArtist = mainListBanner.findViewById(R.id.main_list_artist);
        mainPlaylistAddButton = mainListBanner.findViewById(R.id.main_playlist_add);
        divider = headView.findViewById(R.id.main_divider);
        mainPlaylistAddButton.setOnClickListener(this);
        MusicRecyclerView mainRecyclerView = mainView.findViewById(R.id.recyclerview);
        adapter = new PlaylistAdapter(inflater);
        mainRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The header is set before the adapter is attached and sits at adapter position 0, which
        // is why canDrag and onItemMove shift positions by one.
        adapter.setHeaderView(headView);
        mainRecyclerView.setAdapter(adapter);
        // Attaches drag support to the list through ItemTouchCallback; the listener here only
        // decides which positions may be dragged.
        new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.LongPressListener() {
            @Override
            public boolean canDrag(int position) {
                // the header row at position 0 cannot be dragged
                return position > 0;
            }
        })).attachToRecyclerView(mainRecyclerView);
        titleLayout = mainView.findViewById(R.id.main_title_layout);
        titleLayout.findViewById(R.id.music_back).setOnClickListener(this);
        ((MainActivity) activity).setActionBarHeight(titleLayout);
        // Both calls come last because updateSkin needs every header view found above; loading
        // starts before the theme is applied.
        onDataChanged();
        updateSkin();
        return mainView;
    }

    /**
     * One playlist row. Row taps open the playlist in MusicListFragment and menu taps open
     * MusicSetMenuDialog, both using the playlist field that onBindItemHolder sets. Theme colors
     * are applied once here, when the holder is created.
     */
    private class PlaylistHolder extends BaseHolder implements OnClickListener, SelectableHolder {
        MusicSet playlist;
        ImageView albumImage;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        View splitter;

        public PlaylistHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            splitter = itemView.findViewById(R.id.music_item_splite);

            this.itemView.setOnClickListener(this);
            TextViewUtil.setBackground(this.itemView, skin.getRippleDrawable());
            menuButton.setImageResource(skin.isLightTheme() ? R.drawable.ic_item_menu : R.drawable.ic_item_menu_w);
            // Guarded in case the splitter lookup returned null.
            if (splitter != null) {
                splitter.setBackgroundColor(skin.getPressedColor());
            }
            titleView.setTextColor(skin.getTitleColor());
            artistView.setTextColor(skin.getSubtitleColor());
        }

        @Override
        public void onClick(View v) {
            // The item view's listener is set in the constructor and the menu button's in
            // onBindItemHolder; both arrive here and are told apart by the view.
            if (v == menuButton) {
                MusicSetMenuDialog.newInstance(playlist).show(getActivityFragmentManager(), null);
            } else {
                ((MainActivity) activity).showFragment(MusicListFragment.newInstance(playlist), true);
            }
        }

        /**
         * Gives the row a fixed solid background while selected; onItemClear restores the themed
         * ripple, so the two are used as a pair.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(0xccCCCCCC);
        }

        @Override
        public void onItemClear() {
            TextViewUtil.setBackground(itemView, skin.getRippleDrawable());
        }
    }

    /**
     * Backs the list with playlists and supports reordering; getDataCount is 0 until setPlaylists
     * is called, and positions in onBindItemHolder do not count the header.
     */
    private class PlaylistAdapter extends BaseRecyclerAdapter implements MovableAdapter {

        private List<MusicSet> playlists;
        private LayoutInflater inflater;

        public PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * The position passed here indexes playlists directly; the header offset is handled outside
         * this method.
         */
        @Override
        public void onBindItemHolder(BaseHolder holder, int position) {
            final PlaylistHolder playlistHolder = (PlaylistHolder) holder;
            MusicSet playlist = playlists.get(position);
            playlistHolder.playlist = playlist;
            AlbumArtLoader.setItemCover(playlistHolder.albumImage, playlist, skin.getIconRes(2));
            playlistHolder.titleView.setText(playlist.getName());
            playlistHolder.artistView.setText(playlist.getCount() + suffix);
            playlistHolder.menuButton.setOnClickListener(playlistHolder);
            // The first playlist (position 0) hides its splitter and every later row shows it, so
            // a line appears only between rows.
            playlistHolder.splitter.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Keeps the given list itself, not a copy, so onItemMove swaps inside the list that
         * FavouriteManager returned.
         */
        public void setPlaylists(List<MusicSet> playlists) {
            this.playlists = playlists;
            notifyDataChanged();
        }

        @Override
        public void onItemMove(int from, int to) {
            // adapter positions include the header row
            from--;
            to--;
            // Example: dragging from adapter position 3 to 2 becomes indices 2 and 1, and those
            // two playlists swap. A move whose index is at or past the end, or one made before any
            // list is loaded, is ignored.
            if (playlists == null || from >= getDataCount() || to >= getDataCount()) {
                return;
            }
            Collections.swap(playlists, from, to);
            // A copy goes to the background task, so later swaps on playlists do not change the list
            // being written. The MusicSet objects themselves are shared with it.
            final List<MusicSet> data = new ArrayList<>(playlists);
            // Every set's sort is renumbered, not just the two swapped, so for a new order [A, C,
            // B] the sorts become A=1, C=2, B=3 and the order written has no gaps.
            for (int i = 0; i < data.size(); i++) {
                MusicSet set = data.get(i);
                set.setSort(i + 1);
            }
            // The write to FavouriteManager runs as a task on WidgetTaskExecutor instead of inside
            // the move callback.
            WidgetTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    FavouriteManager.getInstance().updatePlaylistSort(data);
                }
            });
        }

        public PlaylistHolder createItemHolder(ViewGroup parent, int itemType) {
            return new PlaylistHolder(inflater.inflate(R.layout.fragment_album_list_item, null));
        }

        @Override
        public BaseHolder onCreateItemHolder(ViewGroup parent, int itemType) {
            return createItemHolder(parent, itemType);
        }

        /**
         * Counts playlists only; the header row is not included.
         */
        @Override
        public int getDataCount() {
            return playlists != null ? playlists.size() : 0;
        }
    }
}

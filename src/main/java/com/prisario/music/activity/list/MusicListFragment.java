/*
 * Lists the songs of one `MusicSet`, taken from the arguments or else the default set.
 * `loadDataAsync` calls `loadData`, which asks `FavouriteManager` for the songs; `onDataLoaded`
 * then decides whether this set is the one playing and feeds the adapter. The playing row is
 * highlighted only in that case. Tapping a row plays the set from that song, and the row menu
 * opens a per-song dialog. Sets with a positive id also get an add-songs button on the empty view
 * and drag reordering, saved in the background from a snapshot of the list.
 */
package com.prisario.music.activity.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.dialog.MusicMenuDialog;
import com.prisario.music.dialog.MusicMorePopup;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.cover.AlbumArtLoader;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.DefaultSetProvider;
import com.prisario.music.view.recycle.ItemTouchCallback;
import com.prisario.music.view.recycle.ItemTouchCallback.LongPressListener;
import com.prisario.music.view.recycle.MovableAdapter;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.SelectableHolder;
import com.prisario.music.widget.WidgetTaskExecutor;
import com.lb.library.TextViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.soufplayer.musicplayer.R;

public class MusicListFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayoutManager layoutManager;
	private MusicRecyclerView recyclerView;
	private MusicAdapter adapter;
	/**
	 * Set in `onCreateView`; every callback and adapter method dereferences it.
	 */
	private MusicSet playlist;
	/**
	 * Recomputed on each load; it gates both the highlight and `setPlayingSong` calls.
	 */
	private boolean isPlayingSet;
	private View emptyView;
	private View titleLayout;

	private MusicSet resolvePlaylist() {
		Bundle args = getArguments();
		// A missing bundle or a null "set" entry both fall back to the default set.
		MusicSet playlist = args != null ? (MusicSet) args.getSerializable("set") : null;
		return playlist != null ? playlist : DefaultSetProvider.getDefaultSet(activity);
	}

	/**
	 * Re-read in `updateSkin`. Binding reads it on each bind, while holders read it once when
	 * constructed.
	 */
	private ThemeStyle skin = MyApplication.instance.skinConfig;

	public static MusicListFragment newInstance(MusicSet playlist) {
		MusicListFragment fragment = new MusicListFragment();
		Bundle b = new Bundle();
		b.putSerializable("set", playlist);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onSongChanged(Music music) {
		if (isPlayingSet)
			adapter.setPlayingSong(music);
		// the recently played list is reloaded whenever the song changes
		if (playlist.getId() == -2 && recyclerView != null)
			recyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadDataAsync();
				}
			}, 500);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onDataLoaded(Object data) {
		// Compared with `equals` against the app's current playlist, so an equal set built
		// elsewhere still counts.
		isPlayingSet = playlist.equals(MyApplication.instance.getPlaylist());
		// The cast relies on `loadData` returning the `ArrayList<Music>` from `loadSongs`.
		adapter.setSongs((ArrayList<Music>) data);
		if (isPlayingSet)
			adapter.setPlayingSong(MyApplication.instance.getPlayInfo());
	}

	@Override
	protected Object loadData() {
		return loadSongs();
	}

	protected ArrayList<Music> loadSongs() {
		return FavouriteManager.getInstance().getMusicList(playlist);
	}

	@Override
	public void updateSkin() {
		skin = MyApplication.instance.skinConfig;
		applyEmptyView(emptyView, skin);
		titleLayout.setBackgroundColor(skin.getTintColor());
		// A full rebind makes every row pick up the new colors.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDataChanged() {
		loadDataAsync();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_button:
			((MainActivity) activity).showFragment(SongPickerFragment.newInstance(playlist), true);
			break;
		case R.id.music_back:
			popBackStack();
			break;
		case R.id.music_search:
			((MainActivity) activity).showFragment(SearchFragment.newInstance(), true);
			break;
		case R.id.music_more:
			new MusicMorePopup(activity, playlist).show(v);
			break;
		}

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		playlist = resolvePlaylist();

		View view = inflater.inflate(R.layout.fragment_music, null);

		emptyView = view.findViewById(R.id.layout_list_empty);
		// Only positive-id sets get the empty-list button and drag reordering.
		if (playlist.getId() > 0) {
			View button = emptyView.findViewById(R.id.empty_button);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(this);
		}
		recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
		recyclerView.setEmptyView(emptyView);
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new MusicAdapter(inflater);
		recyclerView.setAdapter(adapter);
		if (playlist.getId() > 0) {
			new ItemTouchHelper(new ItemTouchCallback(new LongPressListener() {
				@Override
				public boolean canDrag(int position) {
					return true;
				}
			})).attachToRecyclerView(recyclerView);
		}

		titleLayout = view.findViewById(R.id.main_title_layout);
		if (playlist.getId() == -4) {
			// For the set with id -4, the whole title bar is hidden and its buttons stay unwired.
			titleLayout.findViewById(R.id.main_title_layout).setVisibility(View.GONE);
		} else {
			titleLayout.findViewById(R.id.music_back).setOnClickListener(this);
			titleLayout.findViewById(R.id.music_search).setOnClickListener(this);
			titleLayout.findViewById(R.id.music_more).setOnClickListener(this);

			TextView textView = (TextView) titleLayout.findViewById(R.id.music_title);
			// folder sets are named by their path
			if (playlist.getId() == -6) {
				// A path such as `/sdcard/Music/Rock` is shown as `Rock`.
				textView.setText(new File(playlist.getName()).getName());
			} else {
				textView.setText(playlist.getName());
			}
		}

		((BaseActivity) activity).setActionBarHeight(titleLayout);

		// Starts the async load; `updateSkin` must come after `emptyView`, `titleLayout` and
		// `adapter` are assigned.
		onDataChanged();
		updateSkin();

		return view;
	}

	private class MusicAdapter extends RecyclerView.Adapter implements MovableAdapter {

		/**
		 * Null until the first load finishes, in which case `getItemCount` returns 0.
		 */
		private List<Music> songs;
		/**
		 * -1 means no row is highlighted.
		 */
		private int playingIndex = -1;
		private LayoutInflater inflater;

		public MusicAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getItemCount() {
			return songs != null ? songs.size() : 0;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return inflateViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
			bindViewHolder((MusicViewHolder) vh, position);
		}

		public void bindViewHolder(MusicViewHolder holder, int position) {
			Music s = songs.get(position);
			AlbumArtLoader.setSongCover(holder.albumView, s, skin.getIconRes(-1));
			holder.titleView.setText(s.getTitle());
			holder.artistView.setText(s.getArtist());
			// Both the fragment's playing flag and the index must match, so a stale index in a
			// non-playing set shows nothing.
			if (isPlayingSet && position == playingIndex) {
				holder.titleView.setTextColor(skin.color);
				holder.artistView.setTextColor(skin.color);
				holder.stateView.setVisibility(View.VISIBLE);
			} else {
				holder.titleView.setTextColor(skin.getTitleColor());
				holder.artistView.setTextColor(skin.getSubtitleColor());
				holder.stateView.setVisibility(View.GONE);
			}

			// The holder remembers its song for clicks; the menu listener is set again on each
			// bind.
			holder.song = s;
			holder.menuButton.setOnClickListener(holder);
		}

		public void setPlayingSong(Music playingSong) {
			if (songs == null) {
				// With no list yet, the highlight is cleared.
				updatePlayingIndex(-1);
			} else {
				// `indexOf` uses `Music.equals`; a song not in the list gives -1 and clears the
				// highlight.
				updatePlayingIndex(songs.indexOf(playingSong));
			}
		}

		public void setSongs(List<Music> songs) {
			this.songs = songs;
			notifyDataSetChanged();
		}

		@Override
		public void onItemMove(int fromPosition, int toPosition) {
			// Moves outside the current list are ignored.
			if (songs == null || fromPosition >= getItemCount() || toPosition >= getItemCount())
				return;
			Collections.swap(songs, fromPosition, toPosition);
			// The highlight follows the playing song to its new row.
			if (playingIndex == fromPosition) {
				// Example: the playing index is 3 and a row moves 3 to 4, so the index becomes 4;
				// when instead a row moves 4 to 3, the index also becomes 4.
				playingIndex = toPosition;
			} else if (playingIndex == toPosition) {
				playingIndex = fromPosition;
			}
			// The snapshot keeps the background save apart from later swaps on the live list.
			final List<Music> copy = new ArrayList<Music>(songs);
			WidgetTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					FavouriteManager.getInstance().saveOrder(copy, playlist.getId());
				}
			});
		}

		public MusicViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.fragment_music_list_item, null);
			return new MusicViewHolder(view);
		}

		public void updatePlayingIndex(int index) {
			// Unchanged indexes notify nothing; otherwise only the old and new rows rebind, each
			// only when in range.
			if (playingIndex == index) {
				return;
			}
			int old = playingIndex;
			playingIndex = index;
			if (old >= 0 && old < getItemCount()) {
				notifyItemChanged(old);
			}
			if (index >= 0 && index < getItemCount()) {
				notifyItemChanged(index);
			}
		}
	}

	private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			SelectableHolder {

		ImageView albumView, menuButton;
		TextView titleView, artistView;
		Music song;
		View splitterView, stateView;

		public MusicViewHolder(View itemView) {
			super(itemView);
			albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
			menuButton = (ImageView) itemView.findViewById(R.id.music_item_menu);
			titleView = (TextView) itemView.findViewById(R.id.music_item_title);
			artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
			splitterView = itemView.findViewById(R.id.music_item_splite);
			stateView = itemView.findViewById(R.id.music_item_state);

			// The menu icon and state bar color are fixed from the skin at creation time.
			menuButton.setImageResource(skin.isLightTheme() ? R.drawable.ic_item_menu
					: R.drawable.ic_item_menu_w);
			if (splitterView != null)
				splitterView.setBackgroundColor(skin.getPressedColor());
			stateView.setBackgroundColor(skin.color);

			this.itemView.setOnClickListener(this);
			TextViewUtil.setBackground(this.itemView, skin.getRippleDrawable());
		}

		@Override
		public void onClick(View v) {
			if (v == menuButton) {
				// Clicks from the menu button open the per-song dialog; the listener is attached
				// in `bindViewHolder`.
				MusicMenuDialog.newInstance(song, playlist).show(getActivityFragmentManager(), null);
			} else {
				// Any other click on the row plays the whole set starting from this song.
				MusicPlayService.playMusicSet(activity, playlist, song);
			}
		}

		@Override
		public void onItemSelected() {
			// A fixed translucent grey marks the row while it is dragged; `onItemClear` restores
			// the ripple background.
			itemView.setBackgroundColor(0xcccccccc);
		}

		@Override
		public void onItemClear() {
			TextViewUtil.setBackground(itemView, skin.getRippleDrawable());
		}

	}
}

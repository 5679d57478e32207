/*
 * Shows a bottom dialog with a three-column grid of actions for one music set. newInstance stores
 * the set in the fragment arguments, and onCreateView reads it back before building the grid.
 * createMenuItems picks the actions from the set id alone. MenuAdapter stamps each cell with its
 * title string resource as the view id, and onItemClick dispatches on that id. The actions are
 * play, enqueue, the playlist and delete dialogs, a share chooser or the artwork dialog.
 */
package com.prisario.music.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.cover.ArtworkQuery;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import media.soufplayer.musicplayer.R;

public class MusicSetMenuDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
	private MusicSet musicSet;


	/**
	 * Keeping the set in the arguments lets the platform restore it when the fragment is
	 * recreated. A null set leaves the arguments unset.
	 */
	public static MusicSetMenuDialog newInstance(MusicSet musicSet) {
		MusicSetMenuDialog dialog = new MusicSetMenuDialog();
		if (musicSet != null) {
			Bundle b = new Bundle();
			b.putSerializable("set", musicSet);
			dialog.setArguments(b);
		}
		return dialog;
	}

	@Override
	protected boolean isBottomPopup() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			// Read here rather than through a constructor, because recreated fragments come back
			// through their empty constructor.
			musicSet = (MusicSet) getArguments().getSerializable("set");
		}
		View view = inflater.inflate(R.layout.dialog_set_menu, null);
		GridView gridView = (GridView) view.findViewById(R.id.music_menu_grid);
		MenuAdapter adapter = new MenuAdapter(inflater, createMenuItems());
		// Three columns, so six items fill two rows.
		gridView.setNumColumns(3);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		TextView title = (TextView) view.findViewById(R.id.music_menu_title);
		// a folder set is titled by the last part of its path
		title.setText(musicSet.getId() == -6 ? new File(musicSet.getName()).getName() : musicSet.getName());
		setDialogHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		return view;
	}

	private ArrayList<MenuItem> createMenuItems() {
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		items.add(new MenuItem(R.string.operation_play, R.drawable.ic_menu_play));
		items.add(new MenuItem(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
		// Items depend only on the set id. Id 2 gets play, enqueue, rename, artwork, share and
		// delete list. Id -5 gets play, enqueue, add to, artwork, share and the music delete. Id 1
		// gets play, enqueue and share. Id -2 or -3 gets play, enqueue and add to.
		if (musicSet.getId() > 1) {
			items.add(new MenuItem(R.string.list_rename, R.drawable.ic_menu_rename));
		}

		if (musicSet.getId() == -5 || musicSet.getId() == -6
				|| musicSet.getId() == -4 || musicSet.getId() == -8
				|| musicSet.getId() == -3 || musicSet.getId() == -2) {
			items.add(new MenuItem(R.string.add_to, R.drawable.ic_menu_add));
		}

		if (musicSet.getId() == -5 || musicSet.getId() == -6
				|| musicSet.getId() == -4 || musicSet.getId() == -8
				|| musicSet.getId() > 1) {
			items.add(new MenuItem(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
		}

		if (musicSet.getId() == -5 || musicSet.getId() == -6
				|| musicSet.getId() == -4 || musicSet.getId() == -8
				|| musicSet.getId() > 0) {
			items.add(new MenuItem(R.string.slidingmenu_share, R.drawable.ic_menu_share));
		}

		if (musicSet.getId() > 1) {
			items.add(new MenuItem(R.string.list_delete, R.drawable.ic_menu_remove));
		}

		// Offered for the same four negative ids as artwork. It never overlaps list_delete, which
		// needs an id above 1. It opens DeleteDialog through newInstanceForDeleteMusic instead of
		// newInstanceForDeleteList.
		if (musicSet.getId() == -5 || musicSet.getId() == -6
				|| musicSet.getId() == -4 || musicSet.getId() == -8) {
			items.add(new MenuItem(R.string.equize_edit_delete, R.drawable.ic_menu_remove));
		}
		return items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissed before dispatching, so every branch, including the early return under artwork,
		// leaves the dialog closed.
		dismiss();
		// The tapped cell's id is its item's title string resource, set in MenuAdapter.getView, so
		// the cases compare against R.string values.
		switch (view.getId()) {
			case R.string.operation_play:
				MusicPlayService.playMusicSet(activity, musicSet, null);
				break;
			case R.string.operation_enqueue:
				MusicPlayService.enqueueMusicSet(activity, musicSet);
				break;
			case R.string.add_to:
				AddToPlaylistDialog.newInstanceForPlaylist(musicSet).show(getActivityFragmentManager(), null);
				break;
			case R.string.list_rename:
				NewPlaylistDialog.newInstanceForPlaylist(musicSet, null, 1).show(getActivityFragmentManager(), null);
				break;
			case R.string.list_delete:
				DeleteDialog.newInstanceForDeleteList(musicSet).show(getActivityFragmentManager(), null);
				break;
			case R.string.equize_edit_delete:
				DeleteDialog.newInstanceForDeleteMusic(musicSet).show(getActivityFragmentManager(), null);
				break;
			case R.string.slidingmenu_share:
				// Every track's file goes as a stream Uri in one ACTION_SEND_MULTIPLE intent
				// behind a chooser. An empty set only shows a toast, and a failure to start the
				// chooser is caught and printed.
				ArrayList<Music> musicList = FavouriteManager.getInstance().getMusicList(musicSet);
				if (musicList.isEmpty()) {
					ToastUtils.showToast(activity, R.string.list_is_empty);
				} else {
					ArrayList<Uri> uris = new ArrayList<Uri>();
					for (Music music : musicList) {
						uris.add(Uri.fromFile(new File(music.getPath())));
					}
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					intent.setType("audio/*");
					try {
						activity.startActivity(Intent.createChooser(intent, getString(R.string.slidingmenu_share)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.string.dlg_manage_artwork:// 管理专辑封面
				// The album or artist field depends on the set id. Ids -5, -8 and above 1 use the
				// name as album, and -4 uses it as artist. -6 uses only the last path segment: a
				// name of /sdcard/Music/Rock gives album Rock. Other ids return without opening
				// the artwork dialog.
				ArtworkQuery artworkQuery = new ArtworkQuery(1, musicSet.getId(), musicSet.getName());
				if (musicSet.getId() == -5) {
					artworkQuery.album = musicSet.getName();
					artworkQuery.artist = "";
				} else if (musicSet.getId() == -6) {
					artworkQuery.album = new File(musicSet.getName()).getName();
					artworkQuery.artist = "";
				} else if (musicSet.getId() == -4) {
					artworkQuery.album = "";
					artworkQuery.artist = musicSet.getName();
				} else if (musicSet.getId() == -8) {
					artworkQuery.album = musicSet.getName();
					artworkQuery.artist = "";
				} else if (musicSet.getId() > 1) {
					artworkQuery.album = musicSet.getName();
					artworkQuery.artist = "";
				} else {
					return;
				}
				ArtworkDialog.newInstance(artworkQuery).show(getActivityFragmentManager(), null);
				break;
			default:
				break;
		}
	}

	/**
	 * Serves the items from createMenuItems to the grid; each cell's view id carries its action.
	 */
	class MenuAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ArrayList<MenuItem> items;

		public MenuAdapter(LayoutInflater inflater, ArrayList<MenuItem> items) {
			this.items = items;
			this.inflater = inflater;
		}

		public MenuItem getMenuItem(int position) {
			return items.get(position);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return getMenuItem(position);
		}

		public long getItemId(int position) {
			// Positions double as ids. onItemClick ignores both and reads the view id instead.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh cell; convertView is overwritten rather than reused.
			convertView = inflater.inflate(R.layout.dialog_music_menu_item, null);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image);
			TextView textView = (TextView) convertView.findViewById(R.id.item_text);

			MenuItem item = getMenuItem(position);
			imageView.setImageResource(item.iconRes);
			textView.setText(item.titleRes);
			// the title resource doubles as the view id handled in onItemClick
			convertView.setId(item.titleRes);
			return convertView;
		}

	}

	/**
	 * Pairs a title string resource with an icon drawable resource. The title also identifies the
	 * action in onItemClick, so two items with the same title would trigger the same branch.
	 */
	static class MenuItem {
		int titleRes;
		int iconRes;

		public MenuItem() {
			super();
		}

		public MenuItem(int titleRes, int iconRes) {
			super();
			this.titleRes = titleRes;
			this.iconRes = iconRes;
		}
	}

}

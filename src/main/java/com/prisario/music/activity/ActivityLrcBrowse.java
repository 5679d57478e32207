/*
 * Lets the user pick a .lrc lyrics file by walking directories that start from the device storage
 * roots. The chosen file is copied to the lyrics path for the Music passed in the "music" extra,
 * the play service is told to change lyrics, and the screen closes. depth counts how many
 * directories lie below the root level, and 0 means the root list is showing. Entering a directory
 * saves the list's scroll position under the current depth in scrollStates. Back lowers depth,
 * reloads the parent, and restores the saved position. The adapter reads fileList directly, and
 * each method that changes fileList calls notifyDataSetChanged afterwards.
 */
package com.prisario.music.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.FileUtil;
import com.prisario.music.util.LrcPathConfig;
import com.lb.library.TextViewUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import media.soufplayer.musicplayer.R;

public class ActivityLrcBrowse extends BaseActivity implements AdapterView.OnItemClickListener {
	private View titleBar;
	private View divider;
	private TextView dirText;
	private ListView listView;
	private FileListAdapter adapter;
	private final ArrayList<File> fileList = new ArrayList<File>();
	private ArrayList<File> rootFiles = new ArrayList<File>();
	private int depth;
	private SparseArray<ScrollState> scrollStates = new SparseArray<ScrollState>();
	private ThemeStyle skin = MyApplication.instance.skinConfig;
	private String currentDir;
	private String rootLabel;
	private Music music;
	/**
	 * Sorts with String.compareTo on names: case-sensitive, directories mixed with files, so
	 * "B.lrc" comes before "a.lrc".
	 */
	private Comparator<File> fileComparator = new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			return compareByName((File) o1, (File) o2);
		}

		public int compareByName(File f1, File f2) {
			return f1.getName().compareTo(f2.getName());
		}
	};

	/**
	 * Keeps readable, non-hidden directories and files whose name ends in ".lrc" in any case, so
	 * "Song.LRC" is listed.
	 */
	private FileFilter lrcFilter = new FileFilter() {
		@Override
		public boolean accept(File f) {
			return f.exists() && f.canRead() && !f.isHidden()
					&& (f.isDirectory() || f.getName().toLowerCase().endsWith(".lrc"));
		}
	};

	/**
	 * currentDir and the label change before the check, so for a missing or unreadable path the
	 * label updates but the list keeps its old entries.
	 */
	private void browseDirectory(String path) {
		currentDir = path;
		dirText.setText(path);
		final File dir = new File(path);
		if (!dir.exists() || !dir.canRead() || !dir.isDirectory())
			return;
		// listFiles returns null on an I/O error; the list is then left empty rather than keeping
		// old entries.
		File[] files = dir.listFiles(lrcFilter);
		fileList.clear();
		if (files != null) {
			fileList.addAll(Arrays.asList(files));
		}
		Collections.sort(fileList, fileComparator);
		adapter.notifyDataSetChanged();
	}

	/**
	 * With no storage roots, "/" is listed as an ordinary directory. Otherwise the roots
	 * themselves become the entries under the label "/storage". Saved scroll states are dropped
	 * because no deeper level remains to return to.
	 */
	private void showRootLevel() {
		if (rootFiles.isEmpty()) {
			rootLabel = "/";
			browseDirectory(rootLabel);
		} else {
			rootLabel = "/storage";
			fileList.clear();
			fileList.addAll(rootFiles);
			adapter.notifyDataSetChanged();
			dirText.setText(rootLabel);
		}
		scrollStates.clear();
	}

	/**
	 * Resets depth together with the roots so that depth 0 always means the root list built here.
	 */
	private void loadRootPaths() {
		depth = 0;
		rootFiles.clear();
		for (String path : FileUtil.getStoragePaths(getApplicationContext()))
			rootFiles.add(new File(path));
	}

	/**
	 * titleBar is null until onCreate finds it, so before that only the base skin update runs.
	 */
	@Override
	public void updateSkin() {
		if (titleBar != null) {
			skin = MyApplication.instance.skinConfig;
			titleBar.setBackgroundColor(skin.getTintColor());
			dirText.setTextColor(skin.getTitleColor());
			listView.setDivider(new ColorDrawable(skin.getPressedColor()));
			listView.setDividerHeight(1);
			adapter.notifyDataSetChanged();
			dirText.setBackgroundColor(skin.getTextColor());
		} else
			super.updateSkin();
	}

	public void handleBackClicked(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Depth 0 leaves the screen, depth 1 goes back to the root list, and deeper levels list
		// the parent of currentDir. Example: at depth 2 in /storage/x/a, back sets depth 1, lists
		// /storage/x, and restores the position saved when "a" was tapped at depth 1.
		if (depth == 0)
			super.onBackPressed();
		else if (depth == 1) {
			depth--;
			showRootLevel();
		} else {
			depth--;
			File parent = new File(currentDir).getParentFile();
			browseDirectory(parent.getAbsolutePath());
			// The state for the level being returned to was stored under that same depth value
			// when its directory was entered, and it is removed once used.
			ScrollState scrollState = scrollStates.get(depth, null);
			scrollStates.delete(depth);
			if (scrollState != null)
				listView.setSelectionFromTop(scrollState.position, scrollState.offset);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		music = (Music) getIntent().getSerializableExtra("music");
		setContentView(R.layout.activity_lrc_browser);
		dirText = (TextView) findViewById(R.id.lrc_browser_dir);
		listView = (ListView) findViewById(R.id.lrc_browser_list);
		adapter = new FileListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		divider = findViewById(R.id.lrc_browser_divider);
		divider.setBackgroundColor(skin.getPressedColor());
		titleBar = findViewById(R.id.main_title_layout);
		setActionBarHeight(titleBar);
		loadRootPaths();
		showRootLevel();
		updateSkin();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int offset = 0;
		File file = adapter.getFile(position);
		if (file.isDirectory()) {
			ScrollState scrollState = new ScrollState();
			scrollState.position = listView.getFirstVisiblePosition();
			// The first visible row's top pixel is kept with its position, so setSelectionFromTop
			// can restore the exact scroll and not only the row.
			View v = listView.getChildAt(0);
			if (v != null)
				offset = v.getTop();
			else
				offset = 0;
			scrollState.offset = offset;
			scrollStates.put(depth, scrollState);
			depth++;
			browseDirectory(file.getAbsolutePath());
		} else {
			// Tapping any file copies it to the path derived from the song title, asks the service
			// to change lyrics, and closes the browser.
			File target = LrcPathConfig.titleLrcFile(music.getTitle());
			Log.e("Lrcc", "des:" + target);
			FileUtil.copyFile(file, target);
			MusicPlayService.sendAction(this, "opraton_action_change_lrc");
			finish();
		}
	}

	private static final class ScrollState {
		int position;
		int offset;
	}

	/**
	 * Rows show a skin icon for directories and the lrc drawable for files, labelled with the bare
	 * file name.
	 */
	class FileListAdapter extends BaseAdapter {

		public File getFile(int position) {
			return fileList.get(position);
		}

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return getFile(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.lrc_browser_list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.lrc_browser_item_image);
				holder.title = (TextView) convertView.findViewById(R.id.lrc_browser_item_title);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// Applied on every bind, so recycled rows follow a skin change.
			TextViewUtil.setBackground(convertView, skin.getRippleDrawable());
			holder.title.setTextColor(skin.getTitleColor());
			File file = getFile(position);
			holder.icon.setImageResource(file.isDirectory() ? MyApplication.instance.skinConfig.getIconRes(-6)
					: R.drawable.file_lrc);
			holder.title.setText(file.getName());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
		}
	}

}

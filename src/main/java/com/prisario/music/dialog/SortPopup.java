package com.prisario.music.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.AppSettings;
import com.lb.library.DensityUtils;
import com.lb.library.DisplayUtils;

import media.soufplayer.musicplayer.R;

/**
 * Song sort submenu (title, artist or album, and reverse order), and the base of AlbumSortPopup
 * and ArtistSortPopup, which bring their own rows. It opens through showAsSubMenu.
 */
public class SortPopup extends PopupMenu {
	/**
	 * The stored song sort columns, in the order of the rows.
	 */
	private final static String[] sortColumns = new String[]{"title", "artist", "album"};

	/**
	 * The application's skin; checked marks are tinted with its colour filter.
	 */
	protected ThemeStyle skin;

	public SortPopup(Activity activity) {
		super(activity, 0);
		// The skin is read once, at construction; a skin change made while the popup exists is not
		// reflected in it.
		skin = MyApplication.instance.skinConfig;
	}

	/**
	 * Size in px of the radio and check marks drawn at the end of each row.
	 */
	protected int getMarkSize() {
		return DensityUtils.dp2px(activity, 18);
	}

	/**
	 * Index of current in columns, or -1 when current is null or not one of them.
	 */
	protected int getSortIndex(String[] columns, String current) {
		if (current == null) {
			return -1;
		}
		for (int i = 0; i < columns.length; i++) {
			if (current.equals(columns[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rows tagged 0..3: the three columns with circle marks (the stored one checked), then reverse
	 * with a square mark.
	 */
	@Override
	protected View createContentView(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_sort_by_music, null);
		int size = getMarkSize();
		// -1 when no sort is stored or the stored value is unknown; then no column row is checked.
		int index = getSortIndex(sortColumns, AppSettings.getInstance().getSongSort());
		int[] ids = {R.id.sort_music_title, R.id.sort_music_artist, R.id.sort_music_album, R.id.sort_reverse};
		for (int i = 0; i < ids.length; i++) {
			TextView textView = (TextView) view.findViewById(ids[i]);
			// Row index 3 (sortColumns.length) is reverse. ids must keep reverse last and the
			// columns in sortColumns order.
			boolean reverse = i == sortColumns.length;
			boolean checked = reverse ? AppSettings.getInstance().isSongSortReverse() : index == i;
			Drawable drawable = activity.getResources().getDrawable(reverse
					? (checked ? R.drawable.ic_rect_checked : R.drawable.ic_rect_unchecked)
					: (checked ? R.drawable.ic_circle_checked : R.drawable.ic_circle_unchecked));
			if (checked) {
				drawable.setColorFilter(skin.getColorFilter());
			}
			// setCompoundDrawables draws nothing without bounds, so they are set here.
			drawable.setBounds(0, 0, size, size);
			// The selected state is what onClick reads to toggle reverse.
			textView.setSelected(checked);
			textView.setCompoundDrawables(null, null, drawable, null);
			textView.setOnClickListener(this);
			textView.setTag(Integer.valueOf(i));
		}
		if (DisplayUtils.isWideLayout(activity)) {
			view.findViewById(R.id.sort_title).setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// The tag is the row index 0..3 set in createContentView.
		int index = (Integer) v.getTag();
		if (index == sortColumns.length) {
			// Flips the flag from the mark shown. Choosing a column leaves the reverse flag
			// unchanged.
			AppSettings.getInstance().setSongSortReverse(!v.isSelected());
		} else {
			AppSettings.getInstance().setSongSort(sortColumns[index]);
		}
		MusicPlayService.notifyDataChanged(activity);
		popupWindow.dismiss();
	}

}

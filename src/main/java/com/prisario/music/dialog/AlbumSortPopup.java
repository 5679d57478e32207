/*
 * Shows the album sort submenu: four sort-key rows and a reverse-order row, each marked from the
 * saved AppSettings values every time the content is built. A click writes either the chosen key
 * or the flipped reverse flag back to AppSettings. It then tells FavouriteManager and
 * MusicPlayService that the data changed, and closes the popup.
 */
package com.prisario.music.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.AppSettings;
import com.prisario.music.model.data.FavouriteManager;
import com.lb.library.DisplayUtils;

import media.soufplayer.musicplayer.R;

/**
 * 专辑排序
 *
 */
public class AlbumSortPopup extends SortPopup {
	public AlbumSortPopup(Activity activity) {
		super(activity);
	}

	/**
	 * Stored as-is by setAlbumSort and looked up by getSortIndex. The order must match the first
	 * four entries of ids, because a row's tag indexes this array.
	 */
	private final static String[] sortColumns = new String[]{"album", "artist", "year", "count(musictbl._id)"};
	
	@Override
	protected View createContentView(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_sort_by_album, null);
		int size = getMarkSize();
		// 排序
		int index = getSortIndex(sortColumns, AppSettings.getInstance().getAlbumSort());

		// Five rows: the four sort keys, then the reverse toggle last. The toggle's tag 4 equals
		// sortColumns.length, which is how onClick recognises it.
		TextView[] textViews = new TextView[5];
        int[] ids = {R.id.sort_album_title, R.id.sort_album_artist, R.id.sort_album_year, R.id.sort_album_music_count, R.id.sort_reverse};

        for (int i = 0; i < textViews.length; i++) {
			textViews[i] = (TextView) view.findViewById(ids[i]);
			Drawable drawable;
			if(i < textViews.length - 1) {
				if(index == i) {
					textViews[i].setSelected(true);
					drawable = this.activity.getResources().getDrawable(R.drawable.ic_circle_checked);
					// Only checked marks take the skin's color filter; unchecked ones keep the
					// drawable's own colors.
					drawable.setColorFilter(skin.getColorFilter());
				} else {
					drawable = this.activity.getResources().getDrawable(R.drawable.ic_circle_unchecked);
					textViews[i].setSelected(false);
				}
			}else {
				if(AppSettings.getInstance().isAlbumSortReverse()) {
					textViews[i].setSelected(true);
					drawable = this.activity.getResources().getDrawable(R.drawable.ic_rect_checked);
					drawable.setColorFilter(skin.getColorFilter());
				} else {
					textViews[i].setSelected(false);
					drawable = this.activity.getResources().getDrawable(R.drawable.ic_rect_unchecked);
				}
			}
			// setCompoundDrawables draws with the bounds as they stand, so without this
			// size-by-size square the mark would have empty bounds and not show.
			drawable.setBounds(0, 0, size, size);
			textViews[i].setCompoundDrawables(null, null, drawable, null);
			textViews[i].setOnClickListener(this);
			textViews[i].setTag(Integer.valueOf(i));

		}

		if(DisplayUtils.isWideLayout(this.activity)) {
			view.findViewById(R.id.sort_title).setVisibility(View.GONE);
		}
		return  view;
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		// The reverse row's selected state mirrors the saved flag, so storing its negation toggles
		// it. For example, a selected (reversed) row saves false.
		if(index == sortColumns.length) {
			// 逆序
			AppSettings.getInstance().setAlbumSortReverse(!v.isSelected());
		} else {
			AppSettings.getInstance().setAlbumSort(sortColumns[index]);
		}
		FavouriteManager.getInstance().onAlbumSortChanged();
		MusicPlayService.notifyDataChanged(activity);
		popupWindow.dismiss();
	}

}

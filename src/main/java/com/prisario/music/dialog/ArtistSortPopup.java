/*
 * Shows the artist sort submenu with two sort-key rows and a reverse-order row, each marked from
 * the current AppSettings values. Clicking a row saves the new key or flips the reverse flag. It
 * then notifies FavouriteManager and MusicPlayService and dismisses the popup.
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
 * 歌手排序
 *
 */
public class ArtistSortPopup extends SortPopup {
	public ArtistSortPopup(Activity activity) {
		super(activity);
	}

	/**
	 * Row tags 0 and 1 index this array. The reverse row's tag 2 equals its length, which is how
	 * onClick tells the rows apart.
	 */
	private final static String[] sortColumns = new String[]{"artist", "count(musictbl._id)"};
	
	@Override
	protected View createContentView(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_sort_by_artist, null);
		int size = getMarkSize();
		// 排序
		int index = getSortIndex(sortColumns, AppSettings.getInstance().getArtistSort());
		
		// ids lists the two key rows in the same order as sortColumns, with the reverse row last.
		TextView[] textViews = new TextView[3];
        int[] ids = {R.id.sort_artist_title, R.id.sort_artist_music_count, R.id.sort_reverse};

        for (int i = 0; i < textViews.length; i++) {
			textViews[i] = (TextView) view.findViewById(ids[i]);
			Drawable drawable;
			// Key rows act like radio buttons: only the one at the saved index shows a checked
			// circle. The reverse row uses a square mark instead.
			if(i < textViews.length - 1) {
				// 排序
				if(index == i) {
					textViews[i].setSelected(true);
					drawable = this.activity.getResources().getDrawable(R.drawable.ic_circle_checked);
					drawable.setColorFilter(skin.getColorFilter());
				} else {
					drawable = this.activity.getResources().getDrawable(R.drawable.ic_circle_unchecked);
					textViews[i].setSelected(false);
				}
			}else {// 逆序
				if(AppSettings.getInstance().isArtistSortReverse()) {
					textViews[i].setSelected(true);
					drawable = this.activity.getResources().getDrawable(R.drawable.ic_rect_checked);
					drawable.setColorFilter(skin.getColorFilter());
				} else {
					textViews[i].setSelected(false);
					drawable = this.activity.getResources().getDrawable(R.drawable.ic_rect_unchecked);
				}
			}
			// Bounds must be set here because setCompoundDrawables does not size the drawable
			// itself.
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
		// Flipping reads the selected state set in createContentView, so a checked reverse row
		// saves false. Any other tag stores sortColumns[index].
		if(index == sortColumns.length) {
			// 逆序
			AppSettings.getInstance().setArtistSortReverse(!v.isSelected());
		} else {
			AppSettings.getInstance().setArtistSort(sortColumns[index]);
		}
		// Both notifications run for either kind of change, before the popup closes.
		FavouriteManager.getInstance().onArtistSortChanged();
		MusicPlayService.notifyDataChanged(activity);
		popupWindow.dismiss();
	}

}

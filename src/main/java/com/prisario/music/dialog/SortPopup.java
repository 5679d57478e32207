package com.prisario.music.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.model.skin.ThemeStyle;
import com.lb.library.DensityUtils;
import com.lb.library.DisplayUtils;

/**
 * Song sort submenu, and the base of AlbumSortPopup and ArtistSortPopup, which bring their own
 * rows. Skeleton for now: the song sort rows come with #6, until then the base menu shows.
 */
public class SortPopup extends PopupMenu {
	/**
	 * The application's skin; checked marks are tinted with its colour filter.
	 */
	protected ThemeStyle skinColor;

	public SortPopup(Activity activity) {
		super(activity, 0);
		skinColor = MyApplication.instance.skinConfig;
	}

	/**
	 * Size in px of the radio and check marks drawn at the end of each row.
	 */
	protected int getArrowSize() {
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
	 * Opens as the submenu of item, a row of the parent menu. The popup is always placed on anchor,
	 * which holds the activity's window token (item may belong to a dismissed popup). In a narrow
	 * layout it takes the parent's place; in a wide one it sits left of the parent, which stays
	 * open and is as wide as this popup, level with item.
	 */
	public void showAsSubMenu(View item, View anchor) {
		popupWindow.setContentView(createContentView(activity));
		anchorView = anchor;
		int[] position = new int[2];
		int x = DensityUtils.dp2px(activity, 5);
		if (!DisplayUtils.isWideLayout(activity)) {
			anchor.getLocationOnScreen(position);
		} else {
			item.getLocationOnScreen(position);
			x += DensityUtils.dp2px(activity, 170);
		}
		popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, x, position[1]);
	}

}

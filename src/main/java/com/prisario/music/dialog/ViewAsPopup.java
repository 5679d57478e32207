package com.prisario.music.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.AppSettings;
import com.lb.library.DensityUtils;

import media.soufplayer.musicplayer.R;

/**
 * "View as" submenu (list or grid) of PopupMenu for the given menu type; the choice is stored per
 * type, and no screen of the app reads it yet.
 */
public class ViewAsPopup extends PopupMenu {

	public ViewAsPopup(Activity activity, int menuType) {
		super(activity, menuType);
	}

	/**
	 * Opens as the submenu of item, placed on anchor like SortPopup.showAsSubMenu.
	 */
	public void showAt(View item, View anchor) {
		showAsSubMenu(item, anchor);
	}

	@Override
	protected View createContentView(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_view_as, null);
		// The same 18 dp as SortPopup.getMarkSize.
		int size = DensityUtils.dp2px(activity, 18);
		boolean grid = AppSettings.getInstance().isViewAsGrid(menuType);
		for (int id : new int[]{R.id.view_as_list, R.id.view_as_grid}) {
			TextView textView = (TextView) view.findViewById(id);
			// Exactly one row is checked: the grid row when grid is stored for this menuType,
			// otherwise the list row.
			boolean checked = grid == (id == R.id.view_as_grid);
			Drawable drawable = activity.getResources().getDrawable(checked ? R.drawable.ic_circle_checked : R.drawable.ic_circle_unchecked);
			if (checked) {
				drawable.setColorFilter(MyApplication.instance.skinConfig.getColorFilter());
			}
			// Bounds are required for setCompoundDrawables to draw the mark.
			drawable.setBounds(0, 0, size, size);
			textView.setSelected(checked);
			textView.setCompoundDrawables(null, null, drawable, null);
			textView.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Any row other than the grid row stores list.
		AppSettings.getInstance().setViewAsGrid(menuType, v.getId() == R.id.view_as_grid);
		MusicPlayService.notifyDataChanged(activity);
		popupWindow.dismiss();
	}

}

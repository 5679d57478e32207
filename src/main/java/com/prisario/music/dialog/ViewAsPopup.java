package com.prisario.music.dialog;

import android.app.Activity;
import android.view.View;

/**
 * "View as" submenu (list or grid) of PopupMenu for the given menu type. Skeleton for now: shows
 * nothing; its rows and placement come with #6.
 */
public class ViewAsPopup extends PopupMenu {

	public ViewAsPopup(Activity activity, int menuType) {
		super(activity, menuType);
	}

	/**
	 * Opens as the submenu of item, placed on anchor like SortPopup.showAsSubMenu.
	 */
	public void showAt(View item, View anchor) {
	}

}

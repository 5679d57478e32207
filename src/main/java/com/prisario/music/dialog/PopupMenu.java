/*
 * Base overflow popup: the constructor sets up a focusable PopupWindow 170dp wide, and show or
 * showAsSubMenu fills it by calling the overridable createContentView each time. The base content
 * depends on menuType: sort-by appears only for -5 and -4, and view-as is hidden for -6. onClick
 * opens ViewAsPopup, AlbumSortPopup or ArtistSortPopup on the remembered anchorView, or starts the
 * equalizer, settings or exit flow. Subclasses replace createContentView and onClick while reusing
 * activity, popupWindow and anchorView.
 */
package com.prisario.music.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.ad.AdManager;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.base.MyApplication;
import com.lb.library.DensityUtils;
import com.lb.library.DisplayUtils;

import media.soufplayer.musicplayer.R;

public class PopupMenu implements View.OnClickListener {
	protected Activity	activity;
	protected PopupWindow popupWindow;
	protected View anchorView;
	/**
	 * Set type chosen by the caller: -5 routes sort-by to AlbumSortPopup and -4 to
	 * ArtistSortPopup. The value is also handed on to ViewAsPopup.
	 */
	protected int menuType;

	public PopupMenu(Activity activity, int menuType) {
		this.activity = activity;
		this.menuType = menuType;
		popupWindow = new PopupWindow(activity);
		// Focusable, with outside touches enabled and a background set, so tapping outside or
		// pressing back closes the popup.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_menu_bg));
		popupWindow.setOutsideTouchable(true);
		// 170dp wide. showAsSubMenu shifts a wide-layout submenu by the same 170dp, so the two
		// values must change together.
		popupWindow.setWidth(DensityUtils.dp2px(activity, 170));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	protected Drawable getArrowDrawable() {
		Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_arrow_right_2);
		int size = DensityUtils.dp2px(activity, 14);
		// A 14dp size gives bounds 7dp wide by 14dp tall. Bounds are needed because callers use
		// setCompoundDrawables, which takes them as given.
		drawable.setBounds(0, 0, size / 2, size);
		return drawable;
	}

	protected View createContentView(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_album_more, null);

		view.findViewById(R.id.more_equalizer).setOnClickListener(this);
		view.findViewById(R.id.more_setting).setOnClickListener(this);
		view.findViewById(R.id.more_exit).setOnClickListener(this);
		TextView textView = (TextView) view.findViewById(R.id.more_sort_by);
        // Sort-by appears only for the two types that onClick can open a sort popup for.
        if(menuType == -5 || menuType == -4) {
			textView.setCompoundDrawables(null, null, getArrowDrawable(), null);
			textView.setOnClickListener(this);
		} else {
			textView.setVisibility(View.GONE);
		}
		textView = (TextView) view.findViewById(R.id.more_view_as);
		if(menuType == -6) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setCompoundDrawables(null, null, getArrowDrawable(), null);
			textView.setOnClickListener(this);
		}
		return view;
	}

	public void show(View view) {
		int[] position = new int[2];
		view.getLocationOnScreen(position);
		// Content is rebuilt on every show, so it reflects the current settings and any subclass
		// override.
		View contentView = createContentView(activity);
		popupWindow.setContentView(contentView);
		// Remembered so that submenus opened from onClick attach to the same anchor.
		anchorView = view;
		if (!DisplayUtils.isWideLayout(activity)) {
			// With Gravity.RIGHT the x offset counts from the screen's right edge, placing the
			// popup 5dp in from it. A narrow layout lines its top up with the anchor's top; a wide
			// one places it just below the anchor.
			popupWindow.showAtLocation(view, Gravity.RIGHT|Gravity.TOP,
					DensityUtils.dp2px(activity, 5), position[1]);
		} else {
			popupWindow.showAtLocation(view, Gravity.RIGHT|Gravity.TOP,
					DensityUtils.dp2px(activity, 5), position[1] + view.getHeight());
		}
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
			// The parent sits 5dp from the right edge and is 170dp wide, so x = 175dp puts this
			// popup's right edge at the parent's left edge.
			x += DensityUtils.dp2px(activity, 170);
		}
		popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, x, position[1]);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.more_view_as:
			// Narrow layouts close this menu first because the submenu takes its place.
			if(!DisplayUtils.isWideLayout(activity)) {
				popupWindow.dismiss();
			}
			new ViewAsPopup(activity, menuType).showAt(view, anchorView);
			break;
		case R.id.more_sort_by:
			if(!DisplayUtils.isWideLayout(activity)) {
				popupWindow.dismiss();
			}
			if(menuType == -5) {
				new AlbumSortPopup(activity).showAsSubMenu(view, anchorView);
			} else if(menuType == -4) {
				new ArtistSortPopup(activity).showAsSubMenu(view, anchorView);
			}
			break;
		case R.id.more_equalizer:
			popupWindow.dismiss();
			activity.startActivity(new Intent(activity, ActivityEqualizer.class));
			break;
		case R.id.more_setting:
			popupWindow.dismiss();
			activity.startActivity(new Intent(activity, SettingActivity.class));
			break;
		case R.id.more_exit:
			popupWindow.dismiss();
			AdManager.getInstance().showExitAd(activity, new Runnable() {
				@Override
				public void run() {
					MyApplication.instance.exitApp();
				}
			});
			break;
		default:
			break;
		}
	}

}

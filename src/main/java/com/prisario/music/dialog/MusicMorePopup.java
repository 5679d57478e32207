/*
 * Builds the overflow menu for one music set, reusing PopupMenu's window, activity and anchorView
 * but replacing both its content and its click handling. Positive set ids get an add-songs row;
 * other ids get a sort-by row with an arrow that opens a submenu. Each click closes the menu,
 * except sort-by in a wide layout. It then starts an activity, a playback action, a fragment or
 * the exit flow.
 */
package com.prisario.music.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.ad.AdManager;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.list.SongPickerFragment;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.DisplayUtils;

import media.soufplayer.musicplayer.R;

public class MusicMorePopup extends PopupMenu implements View.OnClickListener {
	private MusicSet musicSet;

	public MusicMorePopup(Activity activity, MusicSet musicSet) {
		// menuType 0 is passed because createContentView and onClick are both overridden here, so
		// the base class's menuType branches never run for this menu.
		super(activity, 0);
		this.musicSet = musicSet;
	}
	
	@Override
	protected View createContentView(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_music_more, null);

		view.findViewById(R.id.more_shuffle_all).setOnClickListener(this);
		view.findViewById(R.id.more_equalizer).setOnClickListener(this);
		view.findViewById(R.id.more_setting).setOnClickListener(this);
		view.findViewById(R.id.more_exit).setOnClickListener(this);
		view.findViewById(R.id.more_betch_edit).setOnClickListener(this);
		TextView sortView = (TextView) view.findViewById(R.id.more_sort_by);
		TextView addSongView = (TextView) view.findViewById(R.id.more_add_songs);
        // For example, id 3 shows add songs and hides sort by, while id -5 hides add songs and
        // shows sort by.
        if (musicSet.getId() > 0) {
			addSongView.setOnClickListener(this);
			sortView.setVisibility(View.GONE);
		} else {
			addSongView.setVisibility(View.GONE);
			sortView.setCompoundDrawables(null, null, getArrowDrawable(), null);
			sortView.setOnClickListener(this);
		}

		return view;
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.more_sort_by:
			// In a narrow layout the sort submenu replaces this menu; in a wide one this menu
			// stays open beside it. anchorView, set by show, is passed so the submenu attaches to
			// the activity window rather than to this popup.
			if(!DisplayUtils.isWideLayout(activity)) {
				popupWindow.dismiss();
			}
			new SortPopup(activity).showAsSubMenu(view, anchorView);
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
		case R.id.more_shuffle_all:
			popupWindow.dismiss();
			if (musicSet != null) {
				// A set other than the current playlist starts playing afresh. The set already
				// playing instead gets the service's next-with-random action.
				if (!musicSet.equals(MyApplication.instance.getPlaylist())) {
					MusicPlayService.playMusicSet(activity, musicSet, null);
				} else {
					MusicPlayService.sendAction(activity, "music_action_next_with_random");
				}
			}
			break;
		case R.id.more_betch_edit:
			popupWindow.dismiss();
			Intent intent = new Intent(activity, ActivityEdit.class);
			// Passed under the key "set", the same key MusicSetMenuDialog uses for its arguments.
			intent.putExtra("set", musicSet);
			activity.startActivity(intent);
			break;
		case R.id.more_add_songs:
			// Reached only for positive ids, since only then is this row clickable. The cast
			// requires the hosting activity to be MainActivity.
			popupWindow.dismiss();
			((MainActivity) activity).showFragment(SongPickerFragment.newInstance(musicSet), true);
			break;
		default:
			break;
		}
	}

}

/*
 * A menu page with entries for theme, sleep timer, music scan, equalizer, app wall, settings,
 * desktop lyrics toggle, a store page, exit and sharing. The sleep timer flows from
 * `ActivitySleep`'s result into `setSleepTimer`. That method stores the minutes and an absolute
 * end time in `AppSettings` and informs the service; `sleepHandler` then redraws the remaining
 * time once a second from that stored end time. `onCreateView` registers the app-wall count
 * receiver and starts the timer ticks; `onDestroyView` undoes both.
 */
package com.prisario.music.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.prisario.ad.AdManager;
import com.prisario.appwall.AppWall;
import com.prisario.appwall.AppWallCountView;
import com.prisario.appwall.AppWallReceiver;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.service.DeskLrcService;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.ActionIntents;
import com.prisario.music.util.ActivityResultHelper;
import com.prisario.music.util.AppSettings;
import com.lb.library.TimeUtils;
import com.lb.library.ToastUtils;

import media.soufplayer.musicplayer.R;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

	private View giftView, deskLrcToggle;

	private TextView sleepTimeView;
	private AppWallCountView giftCountView;
	
	private AppWallReceiver appWallReceiver;
	
	/**
	 * `time` is in minutes, and 0 cancels the timer by clearing both stored values. For example,
	 * 30 sets an end time of now + 1,800,000 ms, starts the countdown display and shows the tip
	 * with 30. The service receives the raw minute value in both cases.
	 */
	public void setSleepTimer(int time) {
		String sleepTime;
		if (time == 0) {
			sleepTime = getString(R.string.sleep_close);
			AppSettings.getInstance().setSleepMinutes(0);
			AppSettings.getInstance().setSleepEndTime(0L);
		} else {
			AppSettings.getInstance().setSleepEndTime(System.currentTimeMillis() + time * 60 * 1000);
			// Kicks the countdown at once so the remaining time appears without waiting.
			sleepHandler.sendEmptyMessage(0);
			AppSettings.getInstance().setSleepMinutes(time);
			sleepTime = getString(R.string.sleep_mode_tips, time);
		}
		
		ToastUtils.showToast(activity, sleepTime);
		MusicPlayService.sendActionWithArg(activity, "opraton_action_sleep", time);
	}
	
	/**
	 * A self-rescheduling tick on message 0: while the stored end time is ahead it shows the
	 * remaining milliseconds and runs again after 1000 ms. Once time runs out, or with no timer
	 * stored (end time 0 gives a negative remainder), it shows the closed text and stops.
	 */
	private Handler sleepHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			long remaining = AppSettings.getInstance().getSleepEndTime()
					- System.currentTimeMillis();
			if (remaining > 0) {
				sleepTimeView.setText(TimeUtils.formatDuration(remaining));
				sendEmptyMessageDelayed(0, 1000);
			} else {
				sleepTimeView.setText(R.string.close);
			}
		};
	};

	public void startGiftAnimation() {
		// Guarded because `giftView` is only set once the view has been created.
		if (giftView != null)
			giftView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.appwall_ainm_translate));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result carries the chosen minutes in the "time" extra; a missing extra is treated as
		// 0, which cancels the timer.
		if (resultCode == Activity.RESULT_OK && data != null) {
			setSleepTimer(data.getIntExtra("time", 0));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_skin:
			activity.startActivity(new Intent(activity, ActivityTheme.class));
			break;
		case R.id.menu_sleep:
			activity.startActivityForResult(new Intent(activity, ActivitySleep.class), ActivityResultHelper.REQUEST_SLEEP);
			break;
		case R.id.menu_scan:
			activity.startActivity(new Intent(activity, ScanMusicActivity.class));
			break;
		case R.id.menu_equalizer:
			activity.startActivity(new Intent(activity, ActivityEqualizer.class));
			break;
		case R.id.menu_gift:
			AppWall.show(activity);
			break;
		case R.id.menu_setting:
			activity.startActivity(new Intent(activity, SettingActivity.class));
			break;
		case R.id.menu_desk_lrc_image:
			// Flips the toggle, persists the new state, then asks `DeskLrcService` to update; the
			// toast tells which way it went.
			boolean istoShow = !deskLrcToggle.isSelected();
			deskLrcToggle.setSelected(istoShow);
			ToastUtils.showToast(activity, istoShow ? R.string.desk_lrc_show_tip : R.string.desk_lrc_dismiss_tip);
			AppSettings.getInstance().setDeskLrcEnabled(istoShow);
			DeskLrcService.update(activity);
			break;
		case R.id.menu_stop_ads:
			ActionIntents.openAppInStore(activity, "media.bassbooster.audioplayer.musicplayer");
			break;
		case R.id.menu_exit:
			// Exit runs only inside the callback handed to the ad manager, so the app closes after
			// the exit ad handling.
			AdManager.getInstance().showExitAd(activity, new Runnable() {
				@Override
				public void run() {
					// exit
					MyApplication.instance.exitApp();
				}
			});
			break;
		case R.id.menu_share:
			String subject = activity.getString(R.string.slidingmenu_share);
			// Shares the app's store page, built from this app's own package name.
			String text = activity.getString(R.string.share_message) + "http://market.android.com/details?id="
					+ activity.getPackageName();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			// A new task flag is set on the send intent before it is wrapped in the chooser.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(Intent.createChooser(intent, subject));
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_more, null);

		view.findViewById(R.id.menu_equalizer).setOnClickListener(this);
		view.findViewById(R.id.menu_skin).setOnClickListener(this);
		view.findViewById(R.id.menu_scan).setOnClickListener(this);
		view.findViewById(R.id.menu_sleep).setOnClickListener(this);
		view.findViewById(R.id.menu_share).setOnClickListener(this);
		giftView = view.findViewById(R.id.menu_gift);
		giftView.setOnClickListener(this);
		view.findViewById(R.id.menu_setting).setOnClickListener(this);
		view.findViewById(R.id.menu_exit).setOnClickListener(this);
		view.findViewById(R.id.menu_stop_ads).setOnClickListener(this);

		deskLrcToggle = view.findViewById(R.id.menu_desk_lrc_image);
		deskLrcToggle.setOnClickListener(this);
		sleepTimeView = (TextView) view.findViewById(R.id.menu_sleep_time);
		giftCountView = (AppWallCountView) view.findViewById(R.id.menu_gift_count);

		// Shows the current count at once; later changes arrive through the receiver below.
		giftCountView.setText(AppWall.getCount(activity));

		appWallReceiver = new AppWallReceiver(new AppWallReceiver.AppWallListener() {

			@Override
			public void onCountChanged(String count) {
				giftCountView.setText(count);
			}
		});
		// Paired with the unregister in `onDestroyView`; creating the view again registers a fresh
		// receiver.
		appWallReceiver.register(activity);

		// Starts the countdown display, which shows the closed text straight away when no timer is
		// set.
		sleepHandler.sendEmptyMessage(0);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Stops the tick loop so it no longer writes to the destroyed view's text.
		sleepHandler.removeMessages(0);
		if (appWallReceiver != null)
			appWallReceiver.unregister(activity);
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so the toggle matches the stored setting.
		deskLrcToggle.setSelected(AppSettings.getInstance().isDeskLrcEnabled());
	}
}

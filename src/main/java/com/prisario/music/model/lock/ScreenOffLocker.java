/*
 * Starts LockActivity in a new task whenever a screen-off broadcast arrives after register, but
 * only while both enabled and lockActivityEnabled are true. register and unregister act on the
 * same receiver instance, so they must be paired on a Context.
 */
package com.prisario.music.model.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prisario.music.activity.LockActivity;

/**
 * 屏幕锁屏后显示锁屏界面
 */
public class ScreenOffLocker {
	private boolean enabled = true;
	/**
	 * Starts false, so nothing launches until setLockActivityEnabled(true), even though enabled
	 * starts true.
	 */
	private boolean lockActivityEnabled = false;
	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				launchLockActivity(context);
			}
		}
	};

	public void register(Context context) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(screenOffReceiver, filter);
	}

	public void setEnabled(boolean enable) {
		enabled = enable;
	}

	public void unregister(Context context) {
		context.unregisterReceiver(screenOffReceiver);
	}

	public void setLockActivityEnabled(boolean enable) {
		lockActivityEnabled = enable;
	}

	protected void launchLockActivity(Context context) {
		if (!enabled || !lockActivityEnabled) {
			return;
		}
		Intent intent = new Intent(context, LockActivity.class);
		// The receiver's context need not be an Activity, and starting an activity from such a
		// context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

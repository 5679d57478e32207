/*
 * Watches headset plug broadcasts: an unplug becomes a pause and a plug becomes a start, each only
 * when the matching AppSettings option is on. register records the time and installs the receiver.
 * Events in the first second after that, during a call, or while a focus-loss resume is pending
 * are dropped.
 */
package com.prisario.music.model.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.AppSettings;

/**
 * 监听耳机插拔广播
 * 
 *
 */
public class HeadsetPlugMonitor {

	private HeadsetPlugReceiver receiver;
	/**
	 * The one-second window starts here; the headset broadcast is sticky, so one is delivered
	 * immediately on registration.
	 */
	private long registeredAt;

	public void register(Context context) {
		registeredAt = System.currentTimeMillis();
		receiver = new HeadsetPlugReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		context.registerReceiver(receiver, filter);
	}

	public void unregister(Context context) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 注册后一秒内以及通话中不处理
			if (System.currentTimeMillis() - registeredAt < 1000) {
				return;
			}
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				return;
			}
			// Skips the event while a transient focus loss has a resume pending, leaving playback
			// to AudioFocusManager.
			if (AudioFocusManager.getInstance().isResumeOnFocus()) {
				return;
			}
			// A broadcast with no state extra, or with a value other than 0 or 1, does nothing.
			if (intent.hasExtra("state")) {
				if (0 == intent.getIntExtra("state", 0)) {
					// 耳机拔出
					if (AppSettings.getInstance().isPauseOnUnplug()) {
						MusicPlayService.sendAction(context, "music_action_pause_no_slide");
					}
				} else if (1 == intent.getIntExtra("state", 0)) {
					// 耳机插上
					if (AppSettings.getInstance().isPlayOnPlug()) {
						MusicPlayService.sendActionWithArg(context, "music_action_start", 2);
					}
				}
			}
		}

	}
}

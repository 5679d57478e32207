/*
 * Ramps playback volume in or out in 21 steps on the main looper and tells a VolumeFadeListener
 * when to start playback, set the volume and pause. startFadeIn first requests audio focus and
 * fails without it, while fadeOut and stopFading re-register the media button receiver. With
 * fading turned off in AppSettings, the listener is started or paused at once with no ramp.
 */
package com.prisario.music.model.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.util.AppSettings;
import com.lb.library.ToastUtils;

import media.soufplayer.musicplayer.R;

/**
 * 播放器音量控制
 * 
 *
 */
public class VolumeFader {
	private VolumeFadeListener listener;

	/**
	 * Message what 0 is a fade-in and 1 a fade-out; arg1 is the step from 0 to 20, and each step
	 * posts the next one after 75 ms.
	 */
	private Handler fadeHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			int progress = msg.arg1;
			// A quadratic curve: step 10 gives 100/400 = 0.25 and step 20 gives 1.0; a full ramp
			// is 20 delays of 75 ms, about 1.5 s.
			float ratio = (float) progress * progress / 20.0f / 20.0f;
			applyVolume(ratio);
			if (msg.what == 0) {// 淡入
				progress++;
				if (progress <= 20) {
					fadeHandler.sendMessageDelayed(fadeHandler.obtainMessage(0, progress, 0), 75);
				}
			} else {// 淡出
				progress--;
				if (progress >= 0) {
					fadeHandler.sendMessageDelayed(fadeHandler.obtainMessage(1, progress, 0), 75);
				} else {
					if (listener != null) {
						listener.onFadeDone();
					}
					applyVolume(1);
				}
			}
		}
	};

	public VolumeFader(Context context) {
	}

	private void applyVolume(float volume) {
		if (listener != null) {
			listener.onVolumeChanged(Math.min(Math.max(volume, 0f), 1f));
		}
	}

	/**
	 * Removes pending steps in both directions, so a new fade never interleaves with an old one.
	 */
	private void cancelFade() {
		fadeHandler.removeMessages(0);
		fadeHandler.removeMessages(1);
	}

	public void setListener(VolumeFadeListener listener) {
		this.listener = listener;
	}

	public boolean startFadeIn() {
		if (!AudioFocusManager.getInstance().requestFocus()) {
			ToastUtils.showToast(MyApplication.instance, R.string.audio_focus_failed);
			return false;
		} else if (!AppSettings.getInstance().isFadeEnabled()) {
			if (listener != null) {
				listener.onFadeStart();
			}
			return true;
		}
		cancelFade();
		// Posts step 0 and then calls onFadeStart immediately; the ramp itself runs as queued
		// messages.
		fadeHandler.obtainMessage(0, 0, 0).sendToTarget();

		if (listener != null) {
			listener.onFadeStart();
		}
		return true;
	}

	public void fadeOut() {
		AudioFocusManager.getInstance().registerMediaButton();
		if (!AppSettings.getInstance().isFadeEnabled()) {// 未设置淡入淡出
			if (listener != null) {
				listener.onFadeDone();
			}
			return;
		}
		cancelFade();
		// The fade-out starts at full volume, at step 20.
		fadeHandler.obtainMessage(1, 20, 0).sendToTarget();
	}

	public void stopFading() {
		AudioFocusManager.getInstance().registerMediaButton();
		cancelFade();
		if (listener != null) {
			listener.onFadeDone();
		}
		// Stops any ramp, pauses through the listener and restores full volume at once.
		applyVolume(1);
	}

	public static interface VolumeFadeListener {
		void onFadeDone();

		void onFadeStart();

		void onVolumeChanged(float ratio);
	}
}

/*
 * Process-wide singleton around the system AudioManager. It requests music audio focus, turns
 * focus changes into start or pause actions sent to MusicPlayService, and registers the media
 * button receiver and remote control clients. The resumeOnFocus flag links these parts: a
 * transient focus loss sets it when music was playing, and a later gain resumes only if it is
 * still set. Player clears the flag and HeadsetPlugMonitor reads it. Exceptions from the register
 * and unregister calls are caught and printed, not thrown.
 */
package com.prisario.music.model.playback;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.RemoteControlClient;
import android.os.Build;
import android.util.Log;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.service.MediaButtonReceiver;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.Logger;

/**
 * 音频控制器
 * 
 *
 */
public class AudioFocusManager {
	private static AudioFocusManager instance;
	private ComponentName mediaButtonComponent;
	private AudioManager audioManager;
	/**
	 * Player.rewind also clears this, so an explicit stop is not undone by a later focus gain.
	 */
	private boolean resumeOnFocus = false;// 是否需要聚焦继续播放

	private OnAudioFocusChangeListener focusListener = new OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.e("onAudioFocusChange", "focusChange:" + focusChange);
			Logger.logEvent("AudioInstance", "onAudioFocusChange focusChange:" + focusChange);
			// On regained focus, playback resumes only if an earlier transient loss paused running
			// music; the flag is then cleared, so a second gain does nothing.
			if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				if (resumeOnFocus) {
					MusicPlayService.sendAction(MyApplication.instance, "music_action_start");
				}
				resumeOnFocus = false;
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				MusicPlayService.sendAction(MyApplication.instance, "music_action_pause_no_slide");
				resumeOnFocus = false;
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				// Captured before the pause action is sent, so it records whether music was
				// playing at the moment of loss.
				resumeOnFocus = MyApplication.instance.getPlayer().isPlaying();
				MusicPlayService.sendAction(MyApplication.instance, "music_action_pause_no_slide");
			}
		}
	};

	/**
	 * Relies on MyApplication.instance already being set when getInstance is first called.
	 */
	private AudioFocusManager() {
		audioManager = (AudioManager) MyApplication.instance.getSystemService(Context.AUDIO_SERVICE);
		mediaButtonComponent = new ComponentName(MyApplication.instance.getPackageName(), MediaButtonReceiver.class.getName());
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls share one instance.
	 */
	public static synchronized AudioFocusManager getInstance() {
		if (instance == null) {
			instance = new AudioFocusManager();
		}
		return instance;
	}

	public void registerRemoteClient(RemoteControlClient remoteControlClient) {
		try {
			audioManager.registerRemoteControlClient(remoteControlClient);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setResumeOnFocus(boolean resumeOnFocus) {
		this.resumeOnFocus = resumeOnFocus;
	}

	public void unregisterRemoteClient(RemoteControlClient remoteControlClient) {
		try {
			audioManager.unregisterRemoteControlClient(remoteControlClient);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void adjustVolume(boolean increase) {
		// Moves the music stream one step up or down and shows the system volume UI.
		audioManager.adjustSuggestedStreamVolume(increase ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
	}

	public boolean isResumeOnFocus() {
		return resumeOnFocus;
	}

	public boolean requestFocus() {
		// Requests lasting focus on the music stream and returns true only when it is granted;
		// focusListener then receives later changes.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	public void registerMediaButton() {
		// 注册媒体按键接收器, API 21 及以上先注销旧的注册
		if (Build.VERSION.SDK_INT >= 21) {
			unregisterMediaButton();
		}
		try {
			audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unregisterMediaButton() {
		// 注销媒体按键接收器
		try {
			audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Wraps a MediaPlayer and a PlayQueue to form the app's playback engine. setSource loads and
 * prepares the queue's current song synchronously, start requests audio focus through VolumeFader
 * and begins playback, and pause or stop halt progress updates. VolumeFader calls back into
 * onFadeStart, onVolumeChanged and onFadeDone, which start the MediaPlayer, set its volume and
 * pause it. The prepared flag gates seeking and position reads and tells start whether to reload
 * the source; playing is the logical state reported to PlayerListener. While playing, a handler on
 * the given looper reports the position once a second.
 */
package com.prisario.music.model.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.equalizer.EqualizerManager;
import com.prisario.music.model.playback.PlayQueue.QueueListener;
import com.prisario.music.model.playback.VolumeFader.VolumeFadeListener;
import com.prisario.music.util.DefaultSetProvider;
import com.lb.library.Logger;

/*
 * 音乐播放器
 */
public class Player implements OnCompletionListener, OnErrorListener, VolumeFadeListener {
	/**
	 * Cleared whenever the source must be reloaded before playback.
	 */
	public boolean prepared = false;
	/**
	 * Set only by release, after which the MediaPlayer cannot be used.
	 */
	public boolean released = false;

	private PlayQueue queue;
	private VolumeFader volumeFader;

	private MediaPlayer mediaPlayer;
	private PlayerListener listener;
	/**
	 * The logical play state; it can differ from the MediaPlayer while a fade-out is still
	 * running.
	 */
	private boolean playing;
	private Handler progressHandler;

	public Player(Context context, Looper looper) {
		volumeFader = new VolumeFader(context);
		volumeFader.setListener(this);

		queue = new PlayQueue(context);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setVolume(1, 1);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);

		// The equalizer is bound to this player's audio session and is released with it in
		// release.
		EqualizerManager.getInstance().init(context, mediaPlayer.getAudioSessionId());

		// A self-rescheduling tick: each message reports progress and posts the next one 1000 ms
		// later, until removeMessages(0) in pause, stop, start or release.
		progressHandler = new Handler(looper) {

			@Override
			public void handleMessage(Message msg) {
				if (listener != null) {
					listener.onProgress(getCurrentPosition());
				}
				progressHandler.sendEmptyMessageDelayed(0, 1000);
			}
		};
	}

	private void setPlaying(boolean playing) {
		// The listener is notified only on a real change, so repeated calls fire no duplicate
		// events.
		if (this.playing == playing) {
			return;
		}
		this.playing = playing;
		if (listener != null) {
			listener.onPlayingChanged(playing);
		}
	}

	private boolean isMediaPlaying() {
		try {
			return mediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onFadeDone() {
		// Runs when a fade-out ends or fading is off; it pauses only if the MediaPlayer reports
		// that it is playing.
		if (isMediaPlaying()) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void onVolumeChanged(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}

	public void seekTo(int msec) {
		// Ignored until a source is prepared; the listener gets the new position at once instead
		// of waiting for the next tick.
		if (prepared) {
			mediaPlayer.seekTo(msec);
			if (listener != null) {
				listener.onProgress(getCurrentPosition());
			}
		}
	}

	public void setSource(Music music) {
		try {
			Logger.logDebug("MusicPlayer", "setSource():" + music.getId());
			// An id of zero or less is treated as no song: prepared is cleared and the MediaPlayer
			// is left untouched.
			if (music.getId() <= 0) {
				prepared = false;
				return;
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(music.getPath());
			// prepare is synchronous, so the calling thread blocks until the file is ready.
			mediaPlayer.prepare();
			prepared = true;
			int duration = 0;
			if (music.getDuration() <= 0) {
				duration = mediaPlayer.getDuration();
				music.setDuration(duration);
			}
			// The duration passed here stays 0 when the song already had a duration.
			FavouriteManager.getInstance().recordPlay(music.getId(), System.currentTimeMillis(), duration);
		} catch (Exception e) {
			// Any failure in reset, setDataSource or prepare leaves prepared false and reports the
			// song through onSourceError.
			e.printStackTrace();
			prepared = false;
			if (listener != null) {
				listener.onSourceError(music);
			}
		}
	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	public void setQueueListener(QueueListener listener) {
		queue.setListener(listener);
	}

	@Override
	public void onFadeStart() {
		Logger.logDebug("MusicPlayer", "onSlideStarted()" + isMediaPlaying());
		mediaPlayer.start();
	}

	public PlayQueue getQueue() {
		return queue;
	}

	/**
	 * Returns 0 when the source is not prepared or the MediaPlayer throws.
	 */
	public int getCurrentPosition() {
		if (prepared) {
			try {
				return mediaPlayer.getCurrentPosition();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * 重新加载当前歌曲，播放中则继续播放
	 */
	public void replay() {
		// Reloads the current song and resumes with a fade-in only if the logical state is
		// playing; if focus is denied it falls back to pause.
		setSource(queue.getCurrentSong());
		if (isPlaying()) {
			if (!volumeFader.startFadeIn()) {
				pause();
			}
		}
	}

	/**
	 * 暂停
	 */
	public void pause() {
		Logger.logDebug("MusicPlayer", "pause()");
		if (playing) {
			setPlaying(false);
		}
		volumeFader.fadeOut();
		progressHandler.removeMessages(0);
		if (listener != null) {
			listener.onProgress(getCurrentPosition());
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		if (playing) {
			setPlaying(false);
			volumeFader.stopFading();
		}
		progressHandler.removeMessages(0);
		if (listener != null) {
			listener.onProgress(getCurrentPosition());
		}
	}

	public void rewind() {
		// An explicit rewind cancels any resume pending from a transient focus loss.
		AudioFocusManager.getInstance().setResumeOnFocus(false);
		if (prepared || playing) {
			// Clearing prepared makes the next start reload the source from the queue.
			prepared = false;
			mediaPlayer.seekTo(0);
			if (listener != null) {
				listener.onProgress(0);
			}
		}
		stop();
	}

	/**
	 * 开始播放
	 */
	public void start() {
		Logger.logDebug("MusicPlayer", "start()");
		progressHandler.removeMessages(0);
		// An unprepared start loads the current song, first filling an empty queue with the
		// default set.
		if (!prepared) {
			if (queue.isEmpty()) {
				queue.setPlaylist(DefaultSetProvider.getDefaultSet(MyApplication.instance), null);
			}
			setSource(queue.getCurrentSong());
		}
		// Checked again because setSource may have failed.
		if (prepared) {
			// If focus is denied it pauses and returns without setting playing or starting the
			// ticks.
			if (!volumeFader.startFadeIn()) {
				pause();
				return;
			}
			setPlaying(true);
			progressHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 播放暂停切换
	 */
	public void togglePlayPause() {
		Logger.logDebug("MusicPlayer", "startOrPause()");
		if (playing) {
			pause();
		} else {
			start();
		}
	}

	/**
	 * 释放
	 */
	public void release() {
		// Marks the player unusable before releasing the MediaPlayer; no listener is notified.
		playing = false;
		prepared = false;
		released = true;
		mediaPlayer.release();
		progressHandler.removeMessages(0);
		EqualizerManager.getInstance().release();
	}

	/**
	 * 判断是否正在播放
	 */
	public boolean isPlaying() {
		return playing;
	}

	public int getAudioSessionId() {
		try {
			return mediaPlayer.getAudioSessionId();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 随机播放下一首
	 */
	public void playNextRandom() {
		Logger.logDebug("MusicPlayer", "nextWithRandom()");
		// After shuffling, the queue's current song is loaded; start then plays it without
		// reloading, or retries the load if setSource failed.
		queue.enableShuffle();
		setSource(queue.getCurrentSong());
		start();
	}

	/**
	 * 播放下一首
	 */
	public void playNext() {
		Logger.logDebug("MusicPlayer", "next()");
		queue.next();
		setSource(queue.getCurrentSong());
		start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// playByMode decides from the play mode whether playback continues: true reloads the
		// queue's current song through replay, and false rewinds and stops at the start.
		if (queue.playByMode()) {
			replay();
		} else {
			rewind();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.logDebug("MusicPlayer", "onError()");
		Logger.logEvent("AutoStart_Sumsung", "MediaPlayer onError:" + what + extra);
		// Only errors during playback trigger a restart, and returning false there makes
		// MediaPlayer also call onCompletion; errors while not playing return true, marking them
		// handled.
		if (isPlaying()) {
			setPlaying(false);
			// After reset the player is unprepared, so prepared is cleared and this start reloads
			// the source.
			mp.reset(); prepared = false;
			start();
			return false;
		}
		return true;
	}

	/**
	 * 播放上一首
	 */
	public void playPrevious() {
		Logger.logDebug("MusicPlayer", "previous()");
		queue.previous();
		setSource(queue.getCurrentSong());
		start();
	}

	/**
	 * Receives positions in milliseconds, load failures and changes of the logical playing state.
	 */
	public static interface PlayerListener {
		void onProgress(int progress);

		void onSourceError(Music music);

		void onPlayingChanged(boolean playing);
	}
}

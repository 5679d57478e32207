/*
 * Builds and drives the desktop lyrics panel. The constructor inflates the layout, wires its
 * buttons to MusicPlayService actions or the host callback, and copies the current song, position
 * and play state from MyApplication so the panel is right before any update arrives. The
 * UiCallback methods then keep lyrics, favourite icon, play button and play mode in step. Each
 * touch shows the top and bottom bars and restarts a 5-second hide timer, and vertical finger
 * movement is passed to DeskLrcCallback as pixel deltas so the host can move its window.
 * getWindowHeight gives the height that host should use.
 */
package com.prisario.music.model.lrc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.base.UiCallback;
import com.prisario.music.entity.Music;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.DensityUtils;

import media.soufplayer.musicplayer.R;

public class DeskLrcController implements View.OnClickListener, View.OnTouchListener, UiCallback {
	private Context context;
	/**
	 * May be null; every use is checked first.
	 */
	private DeskLrcCallback callback;
	private View rootView;
	private View bottomBar;
	private LrcView lrcView;
	private View topBar;
	private ImageView favouriteButton;
	private ImageView playButton;
	private ImageView listModeButton;
	/**
	 * Raw screen Y of the previous touch event, so each move reports only the travel since then.
	 */
	private float lastTouchY;
	private int windowHeight;
	/**
	 * Starts false, so setControlsVisible(true) in the constructor really shows the bars and sets
	 * the background.
	 */
	private boolean controlsVisible = false;
	private Runnable hideControlsTask = new Runnable() {
		@Override
		public void run() {
			setControlsVisible(false);
		}
	};

	public DeskLrcController(Context context, DeskLrcCallback callback) {
		this.context = context;
		this.callback = callback;
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_desk_lrc, null);
		lrcView = (LrcView) rootView.findViewById(R.id.desk_lrc_view);
		bottomBar = rootView.findViewById(R.id.desk_lrc_bottom);
		topBar = rootView.findViewById(R.id.desk_lrc_top);

		favouriteButton = (ImageView) rootView.findViewById(R.id.desk_lrc_ModeRandom);
		playButton = (ImageView) rootView.findViewById(R.id.desk_lrc_Play);
		listModeButton = (ImageView) rootView.findViewById(R.id.desk_lrc_ModeList);

		rootView.findViewById(R.id.desk_lrc_Previous).setOnClickListener(this);
		rootView.findViewById(R.id.desk_lrc_Next).setOnClickListener(this);
		rootView.findViewById(R.id.desk_lrc_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.desk_lrc_local).setOnClickListener(this);
		favouriteButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		listModeButton.setOnClickListener(this);

		// Music from getPlayInfo must be non-null here, since onSongChanged calls getId on it.
		onSongChanged(MyApplication.instance.getPlayInfo());
		onProgress(MyApplication.instance.getPlayer().getCurrentPosition());
		onPlayingChanged(MyApplication.instance.getPlayer().isPlaying());
		setControlsVisible(true);
		rootView.setOnTouchListener(this);
		// 88 dp of bar space plus the lyric area from LrcView; if 88 dp is 176 px and lrcHeight is
		// 200, the window is 376 px tall.
		windowHeight = DensityUtils.dp2px(this.context, 88) + lrcView.getLrcHeight();
	}

	private void setControlsVisible(boolean visible) {
		// Every call, including the one from hideControlsTask, drops any pending hide and posts a
		// new one 5 seconds out, so each touch restarts the countdown.
		rootView.removeCallbacks(hideControlsTask);
		rootView.postDelayed(hideControlsTask, 5000);
		// Bars and background change only when visibility actually flips.
		if (controlsVisible != visible) {
			controlsVisible = visible;
			if (visible) {
				topBar.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
				rootView.setBackgroundColor(0xA3131319);
			} else {
				// INVISIBLE keeps the bars' space, so the panel's height does not change when they
				// hide.
				topBar.setVisibility(View.INVISIBLE);
				bottomBar.setVisibility(View.INVISIBLE);
				rootView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	public View getView() {
		return rootView;
	}

	@Override
	public void onSongChanged(Music music) {
		LrcLoader.loadLrc(music, lrcView);
		// The ModeRandom id shows the favourite state, not a random mode.
		favouriteButton.setImageResource(FavouriteManager.getInstance().isFavourite(music.getId()) ? R.drawable.music_play_favourite_gray_selected : R.drawable.music_play_favourite_gray);
	}

	@Override
	public void onProgress(int progress) {
		lrcView.updateCurrentLine(progress);
	}

	public int getWindowHeight() {
		return windowHeight;
	}

	@Override
	public void onPlayingChanged(boolean play) {
		playButton.setSelected(play);
	}

	@Override
	public void updateSkin() {
	}

	@Override
	public void onDataChanged() {
	}

	@Override
	public void onPlayModeChanged() {
		listModeButton.setImageResource(MyApplication.instance.getPlayQueue().getPlayMode().getWhiteIcon());
	}

	@Override
	public void onClick(View view) {
		// Buttons that act on playback send named actions to MusicPlayService; cancel goes to the
		// host callback and local opens MainActivity.
		switch (view.getId()) {
		case R.id.desk_lrc_cancel:
			if (callback != null) {
				callback.onClose();
			}
			break;
		case R.id.desk_lrc_ModeRandom:
			// The current play info is sent along so the service knows which song to toggle.
			MusicPlayService.sendActionWithData(context, "opraton_action_change_favourite", MyApplication.instance.getPlayInfo());
			break;
		case R.id.desk_lrc_Next:
			MusicPlayService.sendAction(context, "music_action_next");
			break;
		case R.id.desk_lrc_Play:
			MusicPlayService.sendAction(context, "music_action_play_pause");
			break;
		case R.id.desk_lrc_Previous:
			MusicPlayService.sendAction(context, "music_action_previous");
			break;
		case R.id.desk_lrc_ModeList:
			MusicPlayService.sendAction(context, "opraton_action_change_mode");
			break;
		case R.id.desk_lrc_local:
			Intent intent = new Intent(context, MainActivity.class);
			// A new task is needed because this context is not known to be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Any touch, even one that is not a drag, brings the bars back and restarts the hide
		// timer.
		setControlsVisible(true);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchY = event.getRawY();
		} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
			// The offset since the last event; it moves the window by the finger's travel.
			int dy = (int) (event.getRawY() - lastTouchY);
			lastTouchY = event.getRawY();
			if (callback != null) {
				callback.onDrag(dy);
			}
		}
		// Returning false leaves the event unconsumed by this listener, so the view's own touch
		// handling still runs.
		return false;
	}

	@Override
	public void onLrcChanged() {
		// Reloads for the play queue's current song, not the play info used by onSongChanged.
		LrcLoader.loadLrc(MyApplication.instance.getPlayQueue().getCurrentSong(), lrcView);
	}

	@Override
	public void onFinish() {
		if (callback != null) {
			callback.onAppExit();
		}
	}

	public interface DeskLrcCallback {
		void onClose();

		void onDrag(int dy);

		void onAppExit();
	}
}

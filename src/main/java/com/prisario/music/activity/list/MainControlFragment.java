/*
 * A compact playback bar that shows the current song's title, artist, cover and progress, with
 * play/pause, next and queue buttons. The player callbacks push state into the views. The `target`
 * argument from `newInstance` picks the color scheme in `resolveSkin`, and it decides whether the
 * bar reacts to touches: only target 0 wires click listeners. Tapping the cover plays a vibrate
 * animation, and the end of that animation opens `MusicPlayActivity`.
 */
package com.prisario.music.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.dialog.QueueDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.model.cover.AlbumArtLoader;
import com.prisario.music.model.skin.SkinInfo;
import com.prisario.music.model.skin.SkinManager;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.service.MusicPlayService;

import media.soufplayer.musicplayer.R;

public class MainControlFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener {

	private ImageView playPauseButton, nextButton, listButton;
	private ImageView albumView;

	private TextView titleView, artistView;

	private ProgressBar progressBar;

	private Animation vibrateAnimation;

	private View rootView;

	/**
	 * Starts as a copy of the app skin config; `resolveSkin` reads the previous value here for
	 * target 2, so `updateSkin` must store each result back into this field.
	 */
	private ThemeStyle skin = MyApplication.instance.skinConfig.copy();

	/**
	 * Read from the arguments in `onCreateView`. 1 and 2 select custom colors in `resolveSkin`, 0
	 * is the only value that gets click handling, and any other value uses the app skin without
	 * clicks.
	 */
	private int target = 0;
	@Override
	public void onPlayingChanged(boolean playing) {
		// The button's selected state carries the playing flag.
		playPauseButton.setSelected(playing);
	}

	@Override
	public void onSongChanged(Music music) {
		// A null song leaves the previous title, artist, progress maximum and cover on screen.
		if (music != null) {
			titleView.setText(music.getTitle());
			artistView.setText(music.getArtist());
			// Max is the song duration so the position sent to onProgress can be set directly
			// as progress.
			progressBar.setMax(music.getDuration());
			// The placeholder cover follows the app-wide theme, not this fragment's resolved skin.
			AlbumArtLoader.setSongCover(albumView, music, MyApplication.instance.skinConfig
					.isLightTheme() ? R.drawable.ic_control_album : R.drawable.ic_control_album_night);
		}
	}

	@Override
	public void onProgress(int currentPosition) {
		progressBar.setProgress(currentPosition);
	}

	@Override
	public void updateSkin() {
		// Stored before use so the next target-2 resolve can reuse this skin's background.
		skin =  resolveSkin();
		titleView.setTextColor(skin.getTitleColor());
		artistView.setTextColor(skin.getSubtitleColor());
		rootView.setBackgroundColor(skin.getTextColor());
		progressBar.setProgressDrawable(skin.createProgressDrawable());
		playPauseButton.setColorFilter(skin.getColorFilter());
		nextButton.setColorFilter(skin.getColorFilter());
		listButton.setColorFilter(skin.getColorFilter());
	}

	@Override
	public void onDataChanged() {
	}

	/**
	 * Target 1 builds a skin holding only the primary color. Target 2 uses the secondary color
	 * plus a background: in a light app theme, the background is loaded from `SkinManager`'s skin
	 * info when the previous skin was light; otherwise the previous skin's background is kept. In
	 * a dark app theme, the app config's background is taken. Every other target returns the
	 * shared app config itself rather than a copy.
	 */
	private ThemeStyle resolveSkin() {
		if (target == 1) {
			ThemeStyle skin = new ThemeStyle();
			skin.color = SkinManager.getPrimaryColor(activity);
			return skin;
		}else if(target == 2){
			ThemeStyle skin = new ThemeStyle();
			skin.color = SkinManager.getSecondaryColor(activity);
			if(MyApplication.instance.skinConfig.isLightTheme()){
				if(this.skin == null || this.skin.isLightTheme()){
					SkinInfo skinInfo = SkinManager.getSkinInfo(activity);
					skin.background = SkinManager.loadBackground(activity, skinInfo);
				}else{
					skin.background = this.skin.background;
				}
			}else{
				skin.background = MyApplication.instance.skinConfig.background;
			}

			return skin;
		}else{
			return MyApplication.instance.skinConfig;
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Launching on animation end, not on click, lets the vibration finish before the full
		// player opens.
		activity.startActivity(new Intent(activity, MusicPlayActivity.class));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_album_layout:
			v.startAnimation(vibrateAnimation);
			break;
		case R.id.main_play_pause:
			// Playback commands go to the service as action strings; this fragment changes no
			// state itself and waits for the callbacks.
			MusicPlayService.sendAction(activity, "music_action_play_pause");
			break;
		case R.id.main_next:
			MusicPlayService.sendAction(activity, "music_action_next");
			break;
		case R.id.main_list:
			// Requires the host activity to be a `BaseActivity`, or this cast throws.
			QueueDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
			break;
		}
	}

	/**
	 * Keeping `target` in the arguments bundle lets it be read again when the fragment is
	 * re-created.
	 */
	public static MainControlFragment newInstance(int target) {
		MainControlFragment f = new MainControlFragment();
		Bundle b = new Bundle();
		b.putInt("target", target);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without arguments, target stays 0, the interactive mode.
		if(getArguments() != null){
			target = getArguments().getInt("target", 0);
		}

		rootView = inflater.inflate(R.layout.fragment_main_control, null);

		playPauseButton = (ImageView) rootView.findViewById(R.id.main_play_pause);
		nextButton = (ImageView) rootView.findViewById(R.id.main_next);
		listButton = (ImageView) rootView.findViewById(R.id.main_list);
	 	albumView = (ImageView) rootView.findViewById(R.id.main_music_album);
		artistView = (TextView) rootView.findViewById(R.id.main_music_artist);
		titleView = (TextView) rootView.findViewById(R.id.main_music_title);
		
		progressBar = (ProgressBar) rootView.findViewById(R.id.main_music_progress);
		
		vibrateAnimation = AnimationUtils.loadAnimation(activity, R.anim.vibrate);
		vibrateAnimation.setAnimationListener(this);

		// Views are primed from the player right away instead of waiting for the next callback;
		// the progress maximum is set only by `onSongChanged`.
		onPlayingChanged(MyApplication.instance.getPlayer().isPlaying());
		onProgress(MyApplication.instance.getPlayer().getCurrentPosition());
		// Must follow the `findViewById` calls, since `updateSkin` touches every view and the
		// root.
		updateSkin();

		// Targets other than 0 are display-only: no buttons or cover respond to clicks.
		if(target == 0){
			playPauseButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			listButton.setOnClickListener(this);
			rootView.findViewById(R.id.main_album_layout).setOnClickListener(this);
		}

		return rootView;
	}

}

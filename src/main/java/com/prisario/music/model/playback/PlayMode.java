/*
 * Keeps the current play mode as an index from 0 to 3 into parallel tables of mode value, icons
 * and title string, loaded from and saved to AppSettings. nextMode cycles the index and saves it,
 * and every getter reads its table at that same index.
 */
package com.prisario.music.model.playback;

import android.content.Context;

import com.prisario.music.util.AppSettings;

import media.soufplayer.musicplayer.R;

/**
 * 播放模式类
 * 
 *
 */
public class PlayMode {

	/**
	 * This index is shared by every table below; values outside 0..3 make the getters throw.
	 */
	private int mode = 0;

	/**
	 * An identity mapping, so getMode returns the index itself.
	 */
	private static final int[] modeValues = {

	0, 1, 2,

	3 };

	private static final int[] cycleIcons = {

	R.drawable.mode_single_cycle, R.drawable.mode_list,

	R.drawable.mode_list_cycle, R.drawable.mode_random };

	private static final int[] whiteIcons = {

	R.drawable.model_single_w_selector, R.drawable.model_order_w_selector,

	R.drawable.model_circle_w_selector, R.drawable.model_random_w_selector };

	private static final int[] selectorIcons = {

	R.drawable.model_single_selector, R.drawable.model_order_selector,

	R.drawable.model_circle_selector, R.drawable.model_random_selector };

	private static final int[] modeTitles = {

	R.string.play_mode_one_cycle, R.string.play_mode_list,

	R.string.play_mode_list_cycle, R.string.play_mode_list_rand };

	public PlayMode(Context context) {
		mode = AppSettings.getInstance().getPlayMode();
	}

	public int getMode() {
		return modeValues[mode];
	}

	public void setMode(int mode) {
		this.mode = mode;
		AppSettings.getInstance().setPlayMode(this.mode);
	}

	/**
	 * Cycles 0, 1, 2, 3 and back to 0, so from 3 the next mode is 0, then saves the new value.
	 */
	public void nextMode() {
		mode++;
		if (mode > modeValues.length - 1) {
			mode = 0;
		}
		AppSettings.getInstance().setPlayMode(mode);
	}

	public int getCycleIcon() {
		return cycleIcons[mode];
	}

	public int getWhiteIcon() {
		return whiteIcons[mode];
	}

	public int getSelectorIcon() {
		return selectorIcons[mode];
	}

	public int getModeTitle() {
		return modeTitles[mode];
	}

	/**
	 * Index 3 is the entry with the random icon and title.
	 */
	public boolean isRandomMode() {
		return mode == 3;
	}

}

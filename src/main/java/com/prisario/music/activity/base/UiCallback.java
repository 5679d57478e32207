/*
 * Receives playback, progress, skin, data, play-mode and lyric updates plus a finish request;
 * MyApplication keeps registered implementers in its activities list.
 */
package com.prisario.music.activity.base;

import com.prisario.music.entity.Music;

public interface UiCallback
{
	
	public void onSongChanged(Music song);

	public void onProgress(int position);
	
	public void onPlayingChanged(boolean playing);

	public void updateSkin();
	
	public void onDataChanged();

	public void onPlayModeChanged();

	public void onLrcChanged();

	public void onFinish();

}

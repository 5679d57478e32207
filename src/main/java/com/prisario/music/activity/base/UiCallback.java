package com.prisario.music.activity.base;

import com.prisario.music.entity.Music;

/**
 * Events sent by MyApplication to every registered screen and fragment; onFinish is called during
 * app exit.
 */
public interface UiCallback
{
	
	public void onPlayerEvent(Music info);

	public void onServiceEvent(int what);
	
	public void onDisplayChanged(boolean visible);

	public void updateSkin();
	
	public void onStyleChanged();

	public void onRefresh();

	public void onUpdate();

	public void onFinish();

}

/*
 * Base for the app's activities. Each instance registers in MyApplication's shared callback list
 * from onCreate to onDestroy, so app-wide skin refreshes and exit reach it. setContentView wraps
 * the layout in a FrameLayout with a background ImageView behind it. updateSkin paints that image
 * from the shared skin config whenever content is set or the configuration changes. Volume and
 * media keys become volume changes or MusicPlayService actions, and onStart and onStop send
 * commands 1 and 2 to DeskLrcService.
 */
package com.prisario.music.activity.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.playback.AudioFocusManager;
import com.prisario.music.model.playback.PlayQueue;
import com.prisario.music.service.DeskLrcService;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.ActivityResultHelper;
import com.lb.library.DisplayUtils;
import com.lb.library.Logger;

import media.soufplayer.musicplayer.R;

public abstract class BaseActivity extends FragmentActivity implements UiCallback
{

	/**
	 * The caller's layout root, kept so setBackgroundColor can tint it even when it sits inside
	 * the skin wrapper.
	 */
	private View contentView;
	/**
	 * Created only by setContentView when hasSkinBackground returns true; while it is null,
	 * updateSkin does nothing.
	 */
	private ImageView backgroundView;

	@Override
	public void onSongChanged(Music song)
	{
	}

	@Override
	public void onProgress(int position)
	{
	}

	@Override
	public void onPlayingChanged(boolean playing)
	{
	}

	/**
	 * Has no effect before setContentView has stored a view.
	 */
	public void setBackgroundColor(int color)
	{
		if (contentView != null)
		{
			contentView.setBackgroundColor(color);
		}
	}

	@Override
	public void updateSkin()
	{
		if (backgroundView != null)
		{
			// With a skin image, the content is tinted 0x33000000, about 20% black, so it stands
			// out from the picture; without one, the skin config's white color fills the
			// background.
			if (MyApplication.instance.skinConfig.background != null)
			{
				backgroundView.setImageDrawable(MyApplication.instance.skinConfig.background);
				setBackgroundColor(0x33000000);
			} else
			{
				backgroundView.setImageDrawable(new ColorDrawable(MyApplication.instance.skinConfig.getWhiteColor()));
			}
		}
	}

	@Override
	public void onDataChanged()
	{
	}

	/**
	 * Subclasses return false to have their layout set directly, with no background wrapper.
	 */
	protected boolean hasSkinBackground()
	{
		return true;
	}

	@Override
	public void onPlayModeChanged()
	{

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches ActivityResultHelper after the framework's own handling.
		ActivityResultHelper.handleResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Reapplies the skin drawable after rotation or any other configuration change handled by
		// the activity.
		updateSkin();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.log(getClass().getSimpleName(), "onCreate");
		// Paired with the removal in onDestroy; MyApplication.exitApp and refreshAll walk this
		// list.
		MyApplication.instance.activities.add(this);
		if (Build.VERSION.SDK_INT >= 19)
		{
			// Lets content draw under the status bar; setActionBarHeight makes room for it with a
			// spacer of the same height.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	protected void onDestroy()
	{
		Logger.log(getClass().getSimpleName(), "onDestroy");
		MyApplication.instance.activities.remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Volume and media keys are always reported as handled, so the key event is consumed;
		// every other key gets the default result from the superclass.
		boolean handled = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			// True raises the volume and false lowers it.
			AudioFocusManager.getInstance().adjustVolume(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			MusicPlayService.sendAction(this, "music_action_play_pause");
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			MusicPlayService.sendAction(this, "music_action_previous");
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			MusicPlayService.sendAction(this, "music_action_next");
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			MusicPlayService.sendAction(this, "music_action_start");
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			MusicPlayService.sendAction(this, "music_action_pause");
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Logger.log(getClass().getSimpleName(), "onStart");
		// Command 1 here and command 2 in onStop bracket the time this activity is visible.
		DeskLrcService.sendCommand(this, 1);
	}

	@Override
	protected void onStop()
	{
		Logger.log(getClass().getSimpleName(), "onStop");
		DeskLrcService.sendCommand(this, 2);
		super.onStop();
	}

	@Override
	public void onLrcChanged()
	{

	}

	@Override
	public void onFinish()
	{
		finish();
	}

	public PlayQueue getPlayQueue()
	{
		return MyApplication.instance.getPlayQueue();
	}

	public void setActionBarHeight(View view)
	{
		// Only on API 19 and later, matching the translucent status flag set in onCreate; a view
		// without the action_bar_margin_top spacer is left unchanged.
		if (Build.VERSION.SDK_INT >= 19)
		{
			View topGap = view.findViewById(R.id.action_bar_margin_top);
			if (topGap != null)
			{
				ViewGroup.LayoutParams params = topGap.getLayoutParams();
				if (params == null)
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
				params.height = DisplayUtils.getStatusBarHeight(this);
				topGap.setLayoutParams(params);
			}
		}
	}

	@Override
	public void setContentView(int layoutId)
	{
		// Inflating with a null parent and routing through the View overload gives layout ids the
		// same skin wrapper.
		setContentView(getLayoutInflater().inflate(layoutId, null));
	}

	@Override
	public void setContentView(View contentView)
	{
		this.contentView = contentView;
		if (hasSkinBackground())
		{
			FrameLayout container = new FrameLayout(this);
			backgroundView = new ImageView(this);
			backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			container.addView(backgroundView);
			// The image is added first so it is drawn behind the content.
			container.addView(this.contentView);
			super.setContentView(container);
			// Applies the current skin at once, because backgroundView did not exist before this
			// call.
			updateSkin();
		} else
		{
			super.setContentView(this.contentView);
		}
	}

}

/*
 * Base for the app's dialogs, shown centered or as a bottom popup depending on isBottomPopup.
 * calculateSize works out the size in onAttach. onStart then writes that size to the dialog window
 * along with gravity, dim level, animation and background, so size changes must happen before
 * onStart.
 */
package com.prisario.music.activity.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.playback.PlayQueue;
import com.prisario.music.model.skin.ThemeStyle;
import com.lb.library.DisplayUtils;

import media.soufplayer.musicplayer.R;

public abstract class BaseDialogFragment extends DialogFragment
{

	protected Activity activity;

	private DialogInterface.OnDismissListener dismissListener;

	/**
	 * Read once when the fragment is built; reloadSkin changes this shared object in place, so the
	 * reference stays current.
	 */
	protected ThemeStyle skinConfig = MyApplication.instance.skinConfig;

	private int dialogHeight;
	private int dialogWidth;

	/**
	 * Only bottom popups keep this value; calculateSize resets a centered dialog's height to
	 * WRAP_CONTENT.
	 */
	protected void setDialogHeight(int height)
	{
		this.dialogHeight = height;
	}

	/**
	 * Zero means not yet chosen. For a bottom popup with a screen height of 1920, h is 320;
	 * portrait uses 3 parts for 960, half the screen, and landscape uses 4 parts, for example 1080
	 * / 6 * 4 = 720. Centered dialogs take 90% of the dialog width from DisplayUtils unless a
	 * width is already set.
	 */
	protected void calculateSize(Activity activity)
	{
		if (!isBottomPopup())
		{
			dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (dialogWidth == 0)
				dialogWidth = DisplayUtils.getDialogWidth(this.activity, 0.9f);
		} else
		{
			dialogWidth = DisplayUtils.getScreenWidth(activity);
			if (dialogHeight == 0)
			{
				int h = DisplayUtils.getScreenHeight(activity) / 6;
				int count = (DisplayUtils.isPortrait(activity) ? 3 : 4);
				dialogHeight = h * count;
			}
		}
	}

	protected boolean isBottomPopup()
	{
		return false;
	}

	protected PlayQueue getPlayQueue()
	{
		return MyApplication.instance.getPlayQueue();
	}

	protected MusicSet getPlaylist()
	{
		return getPlayQueue().getPlaylist();
	}

	protected FragmentManager getActivityFragmentManager()
	{
		// Expects the host to be a BaseActivity; any other host throws ClassCastException here.
		return ((BaseActivity) activity).getSupportFragmentManager();
	}

	@Override
	public void onAttach(Activity activity)
	{
		// Stored before calculateSize runs, because the centered width is computed from
		// this.activity.
		this.activity = activity;
		super.onAttach(activity);
		calculateSize(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
		setShowsDialog(true);
		setCancelable(true);
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		if (dismissListener != null)
			dismissListener.onDismiss(dialog);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs once the dialog exists, so the sizes from calculateSize can be written to its
		// window.
		WindowManager.LayoutParams wl = getDialog().getWindow().getAttributes();
		wl.gravity = isBottomPopup() ? Gravity.BOTTOM : Gravity.CENTER;
		wl.width = dialogWidth;
		wl.height = dialogHeight;
		wl.horizontalMargin = 0f;
		wl.dimAmount = 0.5f;
		wl.windowAnimations = isBottomPopup() ? R.style.dialog_anim_translate_style : R.style.dialog_anim_scale_style;
		getDialog().getWindow().setAttributes(wl);
		getDialog()
				.getWindow()
				.setBackgroundDrawable(
						isBottomPopup() ? new ColorDrawable(0xffe7e7e7) : activity.getResources().getDrawable(
								R.drawable.popup_menu_bg));
		getDialog().setCanceledOnTouchOutside(true);
	}

}

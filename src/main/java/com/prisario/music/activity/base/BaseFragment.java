/*
 * Base for the app's fragments. A fragment joins MyApplication's callback list in onResume and
 * leaves it in onDestroyView, so skin and playback notifications reach only fragments with a live
 * view. Each resume pushes the current song through onSongChanged so the view catches up with
 * playback. loadDataAsync hands the fragment to WidgetTaskExecutor, and run calls loadData on the
 * executor's thread and then passes the result to onDataLoaded on the UI thread.
 */
package com.prisario.music.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.playback.PlayQueue;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.util.ActionIntents;
import com.prisario.music.widget.WidgetTaskExecutor;
import com.lb.library.Logger;
import com.lb.library.TextViewUtil;

import java.lang.reflect.Field;

import media.soufplayer.musicplayer.R;

public abstract class BaseFragment extends Fragment implements UiCallback, Runnable
{

	protected PlayQueue getPlayQueue()
	{
		return MyApplication.instance.getPlayQueue();
	}

	/**
	 * Expects root to contain empty_image, empty_text and empty_button, and needs activity set for
	 * the button background; non-light themes get the night image.
	 */
	protected void applyEmptyView(View root, ThemeStyle style)
	{
		ImageView emptyImage = (ImageView) root.findViewById(R.id.empty_image);
		TextView emptyText = (TextView) root.findViewById(R.id.empty_text);
		emptyImage
				.setImageResource(style.isLightTheme() ? R.drawable.music_empty_image : R.drawable.music_empty_image_night);
		emptyText.setTextColor(style.getSubtitleColor());
		TextView emptyButton = (TextView) root.findViewById(R.id.empty_button);
		TextViewUtil.setBackground(emptyButton, style.createButtonBackground(activity));
	}

	@Override
	public void onSongChanged(Music song)
	{
	}

	protected void onDataLoaded(Object obj)
	{
	}

	@Override
	public void onProgress(int position)
	{
	}

	/**
	 * Pops the host activity's back stack, not this fragment's child stack.
	 */
	protected void popBackStack()
	{
		((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onPlayingChanged(boolean playing)
	{
	}

	protected FragmentManager getActivityFragmentManager()
	{
		return ((BaseActivity) activity).getSupportFragmentManager();
	}

	protected Activity activity;
	private String randomId = ActionIntents.randomString(8);

	/**
	 * Override to fetch data; run calls it on whatever thread WidgetTaskExecutor uses, so view
	 * changes belong in onDataLoaded.
	 */
	protected Object loadData()
	{
		return null;
	}

	protected void loadDataAsync()
	{
		WidgetTaskExecutor.execute(this);
	}

	@Override
	public void updateSkin()
	{
	}

	@Override
	public void onDataChanged()
	{
	}

	@Override
	public void onPlayModeChanged()
	{
	}

	
	@Override
	public void onAttach(Activity activity)
	{
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.log(getClass().getSimpleName(), "onCreate");
		super.onCreate(savedInstanceState);
		// Falls back to getActivity when onAttach has not set the field.
		if (activity == null)
		{
			activity = getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.log(getClass().getSimpleName(), "onCreateView");
		if (activity == null)
		{
			activity = getActivity();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		Logger.log(getClass().getSimpleName(), "onDestroyView");
		// Paired with the add in onResume; after this the fragment gets no callbacks until it
		// resumes again.
		MyApplication.instance.activities.remove(this);
		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		Logger.log(getClass().getSimpleName(), "onDetach");
		super.onDetach();

		// Clear the support library's child fragment manager through reflection
		try
		{
			// Cleared after the superclass detach; if the support library has no field by this
			// name, detaching fails with a RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e)
		{
			throw new RuntimeException(e);
		} catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onResume()
	{
		Logger.log(getClass().getSimpleName(), "onResume");
		super.onResume();
		// The fragment stays registered across pause and resume and the list accepts duplicates,
		// so it is added only when absent.
		if (!MyApplication.instance.activities.contains(this))
			MyApplication.instance.activities.add(this);
		// Pushes the current song so a fragment resumed after a song change shows it.
		onSongChanged(MyApplication.instance.getPlayInfo());
	}

	@Override
	public void onLrcChanged()
	{

	}

	@Override
	public void onFinish()
	{

	}

	@Override
	public void run()
	{
		final Object data = loadData();
		// activity must still be set when the task runs; posting to the UI thread lets
		// onDataLoaded change views.
		activity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				onDataLoaded(data);
			}

		});
	}

}

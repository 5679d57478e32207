/*
 * Process-wide state: a static instance set in onCreate, the list of UiCallback screens, the
 * shared skin config and a lazily created Player. onCreate sets up logging, image loading, the app
 * wall and ads, then loads the skin. refreshAll reloads the skin and tells every registered
 * callback to repaint; a change of orientation triggers it. exitApp stops scanning, finishes every
 * registered screen and tells MusicPlayService to exit.
 */
package com.prisario.music.activity.base;

import android.app.Application;
import android.content.res.Configuration;

import com.prisario.ad.AdConfig;
import com.prisario.ad.AdManager;
import com.prisario.appwall.AppWall;
import com.prisario.appwall.AppWallConfig;
import com.prisario.appwall.listener.AppWallListener;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.playback.Player;
import com.prisario.music.model.playback.PlayQueue;
import com.prisario.music.model.skin.SkinInfo;
import com.prisario.music.model.skin.SkinManager;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.service.DeskLrcService;
import com.prisario.music.service.MediaScanService;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.ActionIntents;
import com.prisario.music.util.AppInitializer;
import com.prisario.music.util.AppSettings;
import com.lb.library.Logger;
import com.lb.library.image.ImageLoader;
import com.lb.library.image.LoaderConfig;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application
{
	public static MyApplication instance;

	public static boolean isRunning = false;

	/**
	 * Activities and fragments add and remove themselves here; walks follow registration order.
	 */
	public final List<UiCallback> activities = new LinkedList<UiCallback>();

	/**
	 * Orientation seen at the last reloadSkin, so configuration changes that keep the orientation
	 * do not trigger a refresh.
	 */
	private int lastOrientation;

	public boolean isExiting = false;

	public final ThemeStyle skinConfig = new ThemeStyle();

	public void exitApp()
	{
		Logger.log("MyApplication", "退出");
		isExiting = true;
		isRunning = false;
		if (ActionIntents.isServiceRunning(getApplicationContext(), MediaScanService.class.getName()))
		{
			MediaScanService.stopScan(getApplicationContext());
		}
		// Each entry is removed before its onFinish runs, so a callback that removes itself while
		// finishing finds itself already gone, and the loop still ends.
		while (!activities.isEmpty())
		{
			UiCallback activity = activities.remove(0);
			if (activity != null)
			{
				activity.onFinish();
			}
		}
		MusicPlayService.sendAction(getApplicationContext(), "opraton_action_exit");
		AppSettings.getInstance().setSleepEndTime(0l);
	}

	public void reloadSkin()
	{
		lastOrientation = getResources().getConfiguration().orientation;
		// Mode 0 uses the theme color with no background image; any other mode uses the skin color
		// and loads that skin's background picture.
		if (SkinManager.getSkinMode(this) == 0)
		{
			skinConfig.color = SkinManager.getThemeColor(this);
			skinConfig.background = null;
		} else
		{
			skinConfig.color = SkinManager.getSkinColor(this);
			SkinInfo info = SkinManager.getSkinInfo(this);
			skinConfig.background = SkinManager.loadBackground(this, info);
		}

	}

	public void refreshAll()
	{
		reloadSkin();
		// The widget update is sent before the callbacks are told to repaint.
		MusicPlayService.sendActionWithArg(MyApplication.this, "opraton_action_update_widget", 0);
		for(UiCallback cb : activities)
		{
			if(cb != null)
			{
				cb.updateSkin();
			}
		}
	}

	/**
	 * volatile so the unlocked read in getPlayer sees a fully built Player.
	 */
	private volatile Player player;

	public void releasePlayer()
	{
		// Shares the class lock with getPlayer; the next getPlayer call then builds a new Player.
		synchronized (MyApplication.class)
		{
			if (player != null)
			{
				player.release();
				player = null;
			}
		}
	}

	public boolean isPlayerReleased()
	{
		return player == null;
	}

	/**
	 * Double-checked creation: the usual path reads the field once without locking, and only a
	 * null triggers locking and a second check, so concurrent callers get one Player bound to the
	 * main looper.
	 */
	public Player getPlayer()
	{
		Player current = player;
		if (current == null)
		{
			synchronized (MyApplication.class)
			{
				if (player == null)
				{
					player = new Player(getApplicationContext(), getMainLooper());
				}
				current = player;
			}
		}
		return current;
	}

	/**
	 * Going through getPlayer, these accessors recreate the player after releasePlayer;
	 * isPlayerReleased does not.
	 */
	public PlayQueue getPlayQueue()
	{
		return getPlayer().getQueue();
	}

	public MusicSet getPlaylist()
	{
		return getPlayQueue().getPlaylist();
	}

	public Music getPlayInfo()
	{
		return getPlayQueue().getCurrentSong();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation != lastOrientation)
		{
			refreshAll();
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Logger.debug = false;
		AppInitializer.getInstance().init();
		Logger.print("AutoStart_MusicMainGrid", "MyApplication onCreate");
		// Other classes read MyApplication.instance, so it is usable only from this point on.
		instance = this;
		ImageLoader.getInstance().init(getApplicationContext(),
				new LoaderConfig().setMemoryCache(false));

		AppWall.init(getApplicationContext(), new AppWallConfig().setEnabled(false).setMode(0));
		// The app wall is configured as disabled, yet its start and stop still send DeskLrcService
		// commands 1 and 2, the same pair BaseActivity sends.
		AppWall.setListener(new AppWallListener()
		{
			@Override
			public void onStarted()
			{
				DeskLrcService.sendCommand(MyApplication.this.getApplicationContext(), 1);
			}

			@Override
			public void onStopped()
			{
				DeskLrcService.sendCommand(MyApplication.this.getApplicationContext(), 2);
			}

			@Override
			public void onCreated()
			{
			}

			@Override
			public void onResumed()
			{
			}
		});

		AdManager.getInstance().init(getApplicationContext(),
				new AdConfig().setEnabled(true).setRatio(1f).setTestMode(false).setShowOnExit(false).setPreload(true).setShowOnStart(true).setAutoLoad(true).setCacheEnabled(true));

		// Loaded last so skinConfig is filled in before the first activity calls updateSkin.
		reloadSkin();
	}

}

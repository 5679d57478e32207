/*
 * Redraws each 4x1 player widget whose id was given. It sets the skin background and click actions
 * for the transport, favourite, skin, play-mode and cover controls, and, while the player is
 * alive, the current song's text, cover and state icons. Every id gets a newly built RemoteViews
 * handed to AppWidgetManager, so anything not set here shows the layout's defaults. The skin
 * choice is cached in a static field shared by all instances and read from AppSettings only while
 * it is negative.
 */
package com.prisario.music.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.cover.AlbumArtLoader;
import com.prisario.music.util.ActionIntents;
import com.prisario.music.util.AppSettings;

import media.soufplayer.musicplayer.R;

public class Widget4x1Updater implements Runnable {

    // cached skin index; -1 until read from settings
    public static int skinIndex = -1;

    private MyApplication app;
    private AppWidgetManager appWidgetManager;
    private int[] appWidgetIds;

    public Widget4x1Updater(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The application is kept instead of the passed context so that a short-lived caller
        // context is not held while this Runnable waits; the static instance covers an application
        // context of another type.
        Context appContext = context.getApplicationContext();
        if (appContext instanceof MyApplication) {
            this.app = (MyApplication) appContext;
        } else {
            this.app = MyApplication.instance;
        }
        this.appWidgetManager = appWidgetManager;
        this.appWidgetIds = appWidgetIds;
    }

    @Override
    public void run() {
        if (appWidgetIds != null && appWidgetIds.length != 0) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                int skinId;
                // Only an update that finds the field negative reads AppSettings; after that, a
                // changed setting shows only once some code writes this field or sets it back to
                // -1.
                if (skinIndex < 0) {
                    skinIndex = AppSettings.getInstance().getWidget4x1Skin();
                }
                // 0 and 1 pick their own backgrounds and every other value falls through to
                // widget_bg_2, e.g. a stored 7 draws widget_bg_2.
                if (skinIndex == 0) {
                    skinId = R.drawable.widget_bg_0;
                } else if (skinIndex == 1) {
                    skinId = R.drawable.widget_bg_1;
                } else {
                    skinId = R.drawable.widget_bg_2;
                }

                RemoteViews remoteViews = new RemoteViews(app.getPackageName(), R.layout.widget_4x1);
                // setInt calls the named method on the root layout view when the host inflates it,
                // so the string must name a View method that RemoteViews is allowed to invoke.
                remoteViews.setInt(R.id.widget_4x1_layout, "setBackgroundResource", skinId);
                // The transport buttons share request code 0, so under FLAG_UPDATE_CURRENT their
                // PendingIntents stay apart only through differences Intent.filterEquals sees in
                // the intents ActionIntents builds; differing extras alone would overwrite one
                // another.
                remoteViews.setOnClickPendingIntent(R.id.btnPlay,
                        PendingIntent.getService(app, 0, ActionIntents.createActionIntent(app, "music_action_play_pause"), PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setOnClickPendingIntent(R.id.btnPrevious,
                        PendingIntent.getService(app, 0, ActionIntents.createActionIntent(app, "music_action_previous"), PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setOnClickPendingIntent(R.id.btnNext,
                        PendingIntent.getService(app, 0, ActionIntents.createActionIntent(app, "music_action_next"), PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setOnClickPendingIntent(R.id.btnNext,
                        PendingIntent.getService(app, 0, ActionIntents.createActionIntent(app, "music_action_next"), PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setOnClickPendingIntent(R.id.btnNext,
                        PendingIntent.getService(app, 0, ActionIntents.createActionIntent(app, "music_action_next"), PendingIntent.FLAG_UPDATE_CURRENT));
                // The request code here is the millisecond clock cast to int, which keeps the low
                // 32 bits and may be negative; intents built within the same millisecond share it.
                remoteViews.setOnClickPendingIntent(R.id.btnModeRandom,
                        PendingIntent.getService(app, (int) System.currentTimeMillis(), ActionIntents.createActionIntent(app, "opraton_action_change_favourite"), PendingIntent.FLAG_UPDATE_CURRENT));
                // The skin action carries index 0 here, while the 4x2 widget sends 1.
                remoteViews.setOnClickPendingIntent(R.id.btnSkin,
                        PendingIntent.getService(app, (int) System.currentTimeMillis(), ActionIntents.createActionIntentWithIndex(app, "opraton_action_change_widget_skin", 0), PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setOnClickPendingIntent(R.id.btnModeList,
                        PendingIntent.getService(app, (int) System.currentTimeMillis(), ActionIntents.createActionIntent(app, "opraton_action_change_mode"), PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setOnClickPendingIntent(R.id.widget_iv_album_pic,
                        PendingIntent.getActivity(app, (int) System.currentTimeMillis(), new Intent(app, MusicPlayActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

                // When the player is released only the play icon is set, so the title, cover,
                // favourite and mode icons keep the layout's defaults.
                if (!app.isPlayerReleased()) {
                    Music music = app.getPlayInfo();
                    boolean playing = app.getPlayer().isPlaying();
                    boolean favourite = FavouriteManager.getInstance().isFavourite(music.getId());
                    // Title and artist share one text view here; a song "Intro" by "Band" shows as
                    // "Intro - Band".
                    remoteViews.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle() + " - " + music.getArtist());
                    remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, AlbumArtLoader.getSongBitmapWithResId(music, R.drawable.ic_control_album_night));
                    remoteViews.setImageViewResource(R.id.btnPlay, playing ? R.drawable.widget_pause_selector : R.drawable.widget_play_selector);
                    remoteViews.setImageViewResource(R.id.btnModeRandom, favourite ? R.drawable.music_play_favourite_gray_selected : R.drawable.music_play_favourite_gray);
                    remoteViews.setImageViewResource(R.id.btnModeList, app.getPlayQueue().getPlayMode().getCycleIcon());
                } else {
                    remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.widget_play_selector);
                }
                try {
                    appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
                } catch (Exception e) {
                }
            }
        }
    }
}

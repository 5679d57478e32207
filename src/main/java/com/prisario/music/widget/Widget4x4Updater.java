/*
 * Redraws each 4x4 player widget whose id was given, with click actions for the transport,
 * favourite, play-mode and cover controls and, while the player is alive, the song's title,
 * artist, a screen-sized cover and state icons. Unlike the smaller widgets it applies no skin
 * background. Each id gets a newly built RemoteViews, so values not set here show the layout's
 * defaults.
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
import com.lb.library.DisplayUtils;

import media.soufplayer.musicplayer.R;

public class Widget4x4Updater implements Runnable {

    private MyApplication app;
    private AppWidgetManager appWidgetManager;
    private int[] appWidgetIds;

    public Widget4x4Updater(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The application context is kept instead of the given one so that a short-lived caller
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
                RemoteViews remoteViews = new RemoteViews(app.getPackageName(), R.layout.widget_4x4);
                // These buttons use request code 0; under FLAG_UPDATE_CURRENT their PendingIntents
                // differ only where Intent.filterEquals sees a difference in the intents from
                // ActionIntents.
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
                // The request code is the millisecond clock cast to int, so it keeps the low 32
                // bits, may be negative, and repeats for intents made in the same millisecond.
                remoteViews.setOnClickPendingIntent(R.id.btnModeRandom,
                        PendingIntent.getService(app, (int) System.currentTimeMillis(), ActionIntents.createActionIntent(app, "opraton_action_change_favourite"), PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setOnClickPendingIntent(R.id.btnModeList,
                        PendingIntent.getService(app, (int) System.currentTimeMillis(), ActionIntents.createActionIntent(app, "opraton_action_change_mode"), PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setOnClickPendingIntent(R.id.widget_iv_album_pic,
                        PendingIntent.getActivity(app, (int) System.currentTimeMillis(), new Intent(app, MusicPlayActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

                // When the player is released only the play icon is reset, so text, cover and mode
                // icons show the layout's defaults.
                if (!app.isPlayerReleased()) {
                    Music music = app.getPlayInfo();
                    boolean playing = app.getPlayer().isPlaying();
                    boolean favourite = FavouriteManager.getInstance().isFavourite(music.getId());
                    remoteViews.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle());
                    remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, music.getArtist());
                    // The art is requested as a square the size of the screen's shorter side, at
                    // most 512 px, so the large widget gets a sharp cover that stays well within
                    // the 1 MB a widget update may carry (512 KiB in RGB_565).
                    int size = Math.min(DisplayUtils.getMinScreenSide(app), 512);
                    // With the cap, a screen whose shorter side is 1080 px requests 512x512, while
                    // a 480 px one requests 480x480; the placeholder resource id is passed along.
                    remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, AlbumArtLoader.getSongBitmapSized(music, size, size, R.drawable.ic_control_album_night));
                    remoteViews.setImageViewResource(R.id.btnPlay, playing ? R.drawable.widget_pause_selector : R.drawable.widget_play_selector);
                    remoteViews.setImageViewResource(R.id.btnModeRandom, favourite ? R.drawable.music_play_favourite_gray_selected : R.drawable.music_play_favourite_gray);
                    // The play-mode icon comes from the queue's current mode, so it follows each
                    // mode change on the next update.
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

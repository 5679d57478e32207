/*
 * Redraws each 4x2 player widget whose id was given. It applies the cached skin, wires the
 * transport, favourite, skin, play-mode and cover controls to services or MusicPlayActivity, and
 * fills in the song's title, artist, cover and state icons while the player is alive. Each id gets
 * a freshly built RemoteViews, so whatever is not set falls back to the layout. The skin index
 * lives in a static field of this class, separate from the 4x1 one, and is read from AppSettings
 * only while negative.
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

public class Widget4x2Updater implements Runnable {

    // cached skin index; -1 until read from settings
    public static int skinIndex = -1;

    private MyApplication app;
    private AppWidgetManager appWidgetManager;
    private int[] appWidgetIds;

    public Widget4x2Updater(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Holding the application context rather than the given one keeps a short-lived caller
        // context from being retained until run executes; the static instance covers other
        // application context types.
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
                // The settings value is read once and then reused; a changed skin appears only
                // after this public field is rewritten or reset to -1.
                if (skinIndex < 0) {
                    skinIndex = AppSettings.getInstance().getWidget4x2Skin();
                }
                // Values 0 and 1 map to their own backgrounds; any other index, say 3, draws
                // widget_bg_2.
                if (skinIndex == 0) {
                    skinId = R.drawable.widget_bg_0;
                } else if (skinIndex == 1) {
                    skinId = R.drawable.widget_bg_1;
                } else {
                    skinId = R.drawable.widget_bg_2;
                }

                RemoteViews remoteViews = new RemoteViews(app.getPackageName(), R.layout.widget_4x2);
                // The method name is invoked on the root layout view when the host applies the
                // views, so it must match a method RemoteViews may call.
                remoteViews.setInt(R.id.widget_4x2_layout, "setBackgroundResource", skinId);

                // With request code 0 shared and FLAG_UPDATE_CURRENT, these PendingIntents are
                // told apart only by what Intent.filterEquals compares in the intents
                // ActionIntents returns, not by extras.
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
                // The int cast keeps the low 32 bits of the millisecond clock, so the code may be
                // negative, and intents built in the same millisecond share it.
                remoteViews.setOnClickPendingIntent(R.id.btnModeRandom,
                        PendingIntent.getService(app, (int) System.currentTimeMillis(), ActionIntents.createActionIntent(app, "opraton_action_change_favourite"), PendingIntent.FLAG_UPDATE_CURRENT));
                // Index 1 goes with the skin action here, while the 4x1 widget passes 0.
                remoteViews.setOnClickPendingIntent(R.id.btnSkin,
                        PendingIntent.getService(app, (int) System.currentTimeMillis(), ActionIntents.createActionIntentWithIndex(app, "opraton_action_change_widget_skin", 1), PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setOnClickPendingIntent(R.id.btnModeList,
                        PendingIntent.getService(app, (int) System.currentTimeMillis(), ActionIntents.createActionIntent(app, "opraton_action_change_mode"), PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setOnClickPendingIntent(R.id.widget_iv_album_pic,
                        PendingIntent.getActivity(app, (int) System.currentTimeMillis(), new Intent(app, MusicPlayActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

                // A released player leaves only the play icon set; text, cover and mode icons stay
                // as the layout defines them.
                if (!app.isPlayerReleased()) {
                    Music music = app.getPlayInfo();
                    boolean playing = app.getPlayer().isPlaying();
                    boolean favourite = FavouriteManager.getInstance().isFavourite(music.getId());
                    // Unlike the 4x1 widget, title and artist go to separate text views.
                    remoteViews.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle());
                    remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, music.getArtist());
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

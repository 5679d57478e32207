/*
 * Redraws each list player widget whose id was given. It wires the transport, favourite and
 * play-mode buttons and the header to services or MusicPlayActivity, and fills in the title,
 * artist and state icons while the player is alive. It also binds a list fed by
 * WidgetMusicService, whose row clicks go through a template for MusicPlayService, and an empty
 * view for when it has no rows. After each update the host is told the list data changed, so the
 * rows reload as well.
 */
package com.prisario.music.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.service.WidgetMusicService;
import com.prisario.music.util.ActionIntents;

import media.soufplayer.musicplayer.R;

public class WidgetListUpdater implements Runnable {

    private MyApplication app;
    private AppWidgetManager appWidgetManager;
    private int[] appWidgetIds;

    public WidgetListUpdater(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Keeping the application rather than the passed context stops a short-lived caller
        // context from being held until run executes; the static instance covers other application
        // context types.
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
                RemoteViews remoteViews = new RemoteViews(app.getPackageName(), R.layout.widget_list);
                // Request code 0 is shared, so under FLAG_UPDATE_CURRENT these PendingIntents stay
                // apart only through differences Intent.filterEquals finds in the intents
                // ActionIntents builds.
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
                // The millisecond clock cast to int keeps the low 32 bits, so the code may be
                // negative and repeats within one millisecond.
                remoteViews.setOnClickPendingIntent(R.id.btnModeRandom,
                        PendingIntent.getService(app, (int) System.currentTimeMillis(), ActionIntents.createActionIntent(app, "opraton_action_change_favourite"), PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setOnClickPendingIntent(R.id.btnModeList,
                        PendingIntent.getService(app, (int) System.currentTimeMillis(), ActionIntents.createActionIntent(app, "opraton_action_change_mode"), PendingIntent.FLAG_UPDATE_CURRENT));
                // Here the whole header layout opens MusicPlayActivity, since this widget shows no
                // cover image.
                remoteViews.setOnClickPendingIntent(R.id.linearLayout1,
                        PendingIntent.getActivity(app, (int) System.currentTimeMillis(), new Intent(app, MusicPlayActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

                // A released player sets only the play icon; title, artist and mode icons keep the
                // layout's defaults.
                if (!app.isPlayerReleased()) {
                    Music music = app.getPlayInfo();
                    boolean playing = app.getPlayer().isPlaying();
                    boolean favourite = FavouriteManager.getInstance().isFavourite(music.getId());
                    remoteViews.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle());
                    remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, music.getArtist());
                    remoteViews.setImageViewResource(R.id.btnPlay, playing ? R.drawable.widget_pause_selector : R.drawable.widget_play_selector);
                    remoteViews.setImageViewResource(R.id.btnModeRandom, favourite ? R.drawable.music_play_favourite_gray_selected : R.drawable.music_play_favourite_gray);
                    remoteViews.setImageViewResource(R.id.btnModeList, app.getPlayQueue().getPlayMode().getCycleIcon());
                } else {
                    remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.widget_play_selector);
                }
                Intent remoteIntent = new Intent(app, WidgetMusicService.class);
                // The intent's own URI form set as data makes it distinct from a data-less intent
                // under Intent.filterEquals, which the host uses to match adapter intents.
                remoteIntent.setData(Uri.parse(remoteIntent.toUri(Intent.URI_INTENT_SCHEME)));
                remoteViews.setRemoteAdapter(R.id.widget_listview, remoteIntent);
                Intent serviceIntent = new Intent(app, MusicPlayService.class);
                serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
                PendingIntent templateIntent = PendingIntent.getService(app, (int) System.currentTimeMillis(), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Any fill-in intent a row sets is merged into this template at click time, so
                // rows must supply their own details.
                remoteViews.setPendingIntentTemplate(R.id.widget_listview, templateIntent);
                // The host shows widget_listview_empty in place of the list whenever the adapter
                // reports no rows.
                remoteViews.setEmptyView(R.id.widget_listview, R.id.widget_listview_empty);
                try {
                    appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
                    // This asks the list's factory to reload its data; updateAppWidget alone may
                    // leave the rows as they were.
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.widget_listview);
                } catch (Exception e) {
                }
            }
        }
    }
}

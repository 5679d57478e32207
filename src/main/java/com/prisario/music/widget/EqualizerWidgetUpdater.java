/*
 * Rebuilds each equalizer home-screen widget whose id was passed in. Every id gets a fresh
 * RemoteViews: its title opens ActivityEqualizer, its list takes rows from WidgetEqualizerService,
 * and clicks on rows go through a template aimed at MusicPlayService. The host then receives the
 * views and is told that the list data changed, so the adapter reloads its rows. All work happens
 * in run, so the caller chooses the thread.
 */
package com.prisario.music.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.service.WidgetEqualizerService;

import media.soufplayer.musicplayer.R;

public class EqualizerWidgetUpdater implements Runnable {

    private MyApplication app;
    private AppWidgetManager appWidgetManager;
    private int[] appWidgetIds;

    public EqualizerWidgetUpdater(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The application context is kept rather than the given one, so a short-lived caller
        // context is not held while this Runnable waits to run; the static instance covers an
        // application context of another type.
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
                RemoteViews remoteViews = new RemoteViews(app.getPackageName(), R.layout.widget_equalizer);
                PendingIntent intent = PendingIntent.getActivity(app, (int) System.currentTimeMillis(), new Intent(app, ActivityEqualizer.class), PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.widget_equalizer_title, intent);
                Intent remoteIntent = new Intent(app, WidgetEqualizerService.class);
                // Setting the intent's own URI form as its data makes it differ from a data-less
                // intent under Intent.filterEquals. The URI is taken before the widget-id extra is
                // added, so moving putExtra above this line would change the data.
                remoteIntent.setData(Uri.parse(remoteIntent.toUri(Intent.URI_INTENT_SCHEME)));
                remoteIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
                remoteViews.setRemoteAdapter(R.id.widget_listview, remoteIntent);
                Intent serviceIntent = new Intent(app, MusicPlayService.class);
                serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
                PendingIntent templateIntent = PendingIntent.getService(app,(int)System.currentTimeMillis(), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setPendingIntentTemplate(R.id.widget_listview, templateIntent);
                try {
                    appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
                    // This makes the host ask the list's factory to reload, which a plain
                    // updateAppWidget does not guarantee for collection views.
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.widget_listview);
                } catch (Exception e) {
                }
            }
        }
    }
}

package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The play-queue home-screen widget: each update runs
 * {@link WidgetListUpdater} on WidgetTaskExecutor.
 */
public class WidgetListProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on the main thread; one updater gets all the ids of this update.
        WidgetTaskExecutor.execute(new WidgetListUpdater(context, appWidgetManager, appWidgetIds));
    }
}

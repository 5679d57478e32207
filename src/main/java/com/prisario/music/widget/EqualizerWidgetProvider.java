package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The equalizer home-screen widget: each update runs
 * {@link EqualizerWidgetUpdater} on WidgetTaskExecutor.
 */
public class EqualizerWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on the main thread; one updater gets all the ids of this update.
        WidgetTaskExecutor.execute(new EqualizerWidgetUpdater(context, appWidgetManager, appWidgetIds));
    }
}

package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The 4x4 player home-screen widget: each update runs
 * {@link Widget4x4Updater} on WidgetTaskExecutor.
 */
public class Widget4x4Provider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on the main thread; one updater gets all the ids of this update.
        WidgetTaskExecutor.execute(new Widget4x4Updater(context, appWidgetManager, appWidgetIds));
    }
}

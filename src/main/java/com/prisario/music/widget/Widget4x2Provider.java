package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The 4x2 player home-screen widget: each update runs
 * {@link Widget4x2Updater} on WidgetTaskExecutor.
 */
public class Widget4x2Provider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on the main thread; one updater gets all the ids of this update.
        WidgetTaskExecutor.execute(new Widget4x2Updater(context, appWidgetManager, appWidgetIds));
    }
}

// Stand-in for the app-wall SDK's AppWall facade (com.prisario.appwall): no offer wall is
// shown and there are no offers to count.
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;

import com.prisario.appwall.listener.AppWallListener;

/** Offer wall facade without offers: keeps config and listener, shows nothing. */
public class AppWall {

    private static AppWallConfig config;
    private static AppWallListener listener;

    private AppWall() {
    }

    public static void init(Context context, AppWallConfig config) {
        AppWall.config = config;
    }

    public static void setListener(AppWallListener listener) {
        AppWall.listener = listener;
    }

    /** Shows nothing. */
    public static void show(Activity activity) {
    }

    /** The badge text of new offers: "" as there are none (a String, set as text). */
    public static String getCount(Context context) {
        return "";
    }
}

// Stand-in for the app-wall SDK's AppWallReceiver (com.prisario.appwall): passes offer count
// broadcasts to a listener; nothing sends them while the stand-in AppWall has no offers.
package com.prisario.appwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives {@link #ACTION_COUNT_CHANGED} broadcasts and hands their extra {@link #EXTRA_COUNT}
 * to the listener.
 */
public class AppWallReceiver extends BroadcastReceiver {

    private static final String ACTION_COUNT_CHANGED = "com.prisario.appwall.COUNT_CHANGED";
    private static final String EXTRA_COUNT = "count";

    /** Told the new offer count text. */
    public static interface AppWallListener {
        void onCountChanged(String count);
    }

    private final AppWallListener listener;
    private boolean registered;

    public AppWallReceiver(AppWallListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(ACTION_COUNT_CHANGED));
            registered = true;
        }
    }

    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && ACTION_COUNT_CHANGED.equals(intent.getAction())) {
            String count = intent.getStringExtra(EXTRA_COUNT);
            listener.onCountChanged(count == null ? "" : count);
        }
    }
}

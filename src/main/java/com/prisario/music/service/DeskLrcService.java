package com.prisario.music.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Shows the desktop lyrics window while no app screen is visible. Skeleton: shows nothing yet
 * (#8).
 */
public class DeskLrcService extends Service {

    /**
     * 1 = an app screen started, 2 = one stopped.
     */
    public static void sendCommand(Context context, int command) {
    }

    /**
     * Shows or hides the window after the desktop-lyrics setting changed.
     */
    public static void update(Context context) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.prisario.music.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Scans the storage for music and syncs the library. Skeleton: scans nothing yet (#3).
 */
public class MediaScanService extends Service {

    /**
     * Stops a running scan.
     */
    public static void stopScan(Context context) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Runs a music-folder scan as a started service. onStartCommand launches MediaScanThread, which
 * posts results to a main-looper handler, and the handler moves through the stages: folder
 * broadcasts, indexing the found paths, then the library sync. The fields scanning, cancelled,
 * done and count are shared between onStartCommand, the handler and onDestroy, and all are touched
 * only on the main thread. A stop command or onDestroy cancels the thread and sets cancelled, so
 * any messages still in flight are ignored.
 */
package com.prisario.music.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.prisario.music.model.loader.MusicLoader;
import com.prisario.music.model.scan.MediaScanThread;
import com.prisario.music.model.scan.ScanFolderFilter;
import com.prisario.music.model.scan.ScanResultThread;

/**
 * Scans the storage for music and syncs the library: MediaScanThread walks the folders for audio
 * files MediaStore lacks, MediaScannerConnection indexes them, ScanResultThread syncs the library.
 * Progress goes out as app-local broadcasts; the service stops itself when done or stopped.
 */
public class MediaScanService extends Service {

    /**
     * Start action handled in onStartCommand; if no scan is running it only stops the service.
     */
    public static final String ACTION_STOP = "stop_scan";
    /** Broadcast: folder walked, extra "path". */
    public static final String ACTION_FOLDER = "media_scan_folder";
    /** Broadcast: file indexed, extras "path", "done", "count". */
    public static final String ACTION_FILE = "media_scan_file";
    /** Broadcast: scan over, extras "added", "total", "cancelled". */
    public static final String ACTION_FINISHED = "media_scan_finished";

    private MediaScanThread thread;
    /**
     * Set when a scan starts and cleared only by the sync result, so start commands that arrive
     * mid-scan are ignored.
     */
    private boolean scanning;
    private boolean cancelled;
    /**
     * Number of indexing callbacks received so far, out of count paths in the current batch.
     */
    private int done;
    private int count;

    /**
     * what 0 folder walked, 1 paths found, 2 path indexed, 4 library synced; all dropped once
     * the scan is stopped or over.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (cancelled || !scanning) {
                return;
            }
            switch (msg.what) {
            case 0:
                send(new Intent(ACTION_FOLDER).putExtra("path", (String) msg.obj));
                break;
            case 1:
                String[] paths = (String[]) msg.obj;
                // With no unindexed files there is nothing to wait for, so the sync starts at
                // once.
                if (paths.length == 0) {
                    ScanResultThread.launch(MediaScanService.this, handler);
                } else {
                    done = 0;
                    count = paths.length;
                    MediaScannerConnection.scanFile(MediaScanService.this, paths, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    // The scanner calls back off the main thread; posting message
                                    // 2 moves the done++ counting onto the main looper, where
                                    // every other field update also happens.
                                    handler.obtainMessage(2, path).sendToTarget();
                                }
                            });
                }
                break;
            case 2:
                done++;
                send(new Intent(ACTION_FILE).putExtra("path", (String) msg.obj).putExtra("done", done)
                        .putExtra("count", count));
                // With 3 paths, done goes 1, 2, 3, and only the third callback launches the sync.
                if (done == count) {
                    ScanResultThread.launch(MediaScanService.this, handler);
                }
                break;
            case 4:
                MusicLoader.LoadResult result = (MusicLoader.LoadResult) msg.obj;
                scanning = false;
                // A null sync result is reported as 0 added and 0 total.
                send(new Intent(ACTION_FINISHED).putExtra("added", result == null ? 0 : result.added)
                        .putExtra("total", result == null ? 0 : result.total).putExtra("cancelled", false));
                // Makes the play service reload its queue from the updated library.
                MusicPlayService.refreshService(MediaScanService.this);
                stopSelf();
                break;
            }
        }
    };

    /**
     * Stops a running scan: nothing is synced and the service stops itself.
     */
    public static void stopScan(Context context) {
        context.startService(new Intent(context, MediaScanService.class).setAction(ACTION_STOP));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            if (scanning) {
                thread.cancel();
                cancelled = true;
                // The cancelled broadcast carries no "added" or "total" extras.
                send(new Intent(ACTION_FINISHED).putExtra("cancelled", true));
            }
            stopSelf();
        } else if (!scanning) {
            scanning = true;
            thread = new MediaScanThread(getContentResolver(), handler, ScanFolderFilter.getInstance().getPaths(this));
            thread.start();
        }
        return START_NOT_STICKY;
    }

    private void send(Intent intent) {
        // setPackage limits delivery to this app's own receivers.
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    @Override
    public void onDestroy() {
        if (scanning) {
            thread.cancel();
            cancelled = true;
        }
        // Drops any pending handler messages so none is handled after the service is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

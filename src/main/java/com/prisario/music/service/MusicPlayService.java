package com.prisario.music.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * Playback service: screens, widgets and receivers send it actions through the static helpers.
 * Skeleton: the action helpers start it with their action; handling the actions comes with
 * playback (#4).
 */
public class MusicPlayService extends Service {

    /**
     * Extra carrying an action's int or Music payload.
     */
    public static final String EXTRA_DATA = "music_action_data";

    private static Intent createIntent(Context context, String action) {
        return new Intent(context, MusicPlayService.class).setAction(action);
    }

    public static void sendAction(Context context, String action) {
        context.startService(createIntent(context, action));
    }

    public static void sendActionWithArg(Context context, String action, int arg) {
        context.startService(createIntent(context, action).putExtra(EXTRA_DATA, arg));
    }

    /**
     * Sends {@code action} with the song, if any, under {@link #EXTRA_DATA}.
     */
    public static void sendActionWithData(Context context, String action, Music music) {
        Intent intent = createIntent(context, action);
        if (music != null) {
            intent.putExtra(EXTRA_DATA, music);
        }
        context.startService(intent);
    }

    /**
     * Reloads the play queue after the library changed.
     */
    public static void refreshService(Context context) {
    }

    /**
     * Re-sorts lists after a sort setting changed.
     */
    public static void notifyDataChanged(Context context) {
    }

    /**
     * Plays {@code set} from {@code music}.
     */
    public static void playMusicSet(Context context, MusicSet set, Music music) {
    }

    /**
     * Plays the queue entry at {@code index}.
     */
    public static void playAt(Context context, int index) {
    }

    public static void enqueue(Context context, Music music) {
    }

    public static void enqueueMusicSet(Context context, MusicSet set) {
    }

    public static void removeFromQueue(Context context, Music music) {
    }

    public static void moveQueueItem(Context context, int from, int to) {
    }

    /**
     * Opens the row menu of a queue song.
     */
    public static void handleMusicMenu(Context context, Music music) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Base class for the player notifications. It keeps the context and NotificationManager, picks a
 * concrete subclass by SDK level, and supplies the two kinds of PendingIntent the subclasses wire
 * into their layouts. The content intent opens MusicPlayActivity. Action intents deliver an action
 * string to MusicPlayService through PendingIntent.getService.
 */
package com.prisario.music.model.playback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

/**
 * Builds a notification for the music player
 */
public abstract class Notifier {
    protected Context context;
    protected NotificationManager manager;

    protected Notifier(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
    }

    /**
     * Below SDK 18 this returns LegacyNotifier (one layout); from 18 on it returns ModernNotifier
     * (compact and expanded layouts).
     */
    public static Notifier create(Context context) {
        Notifier notifier;
        if (Build.VERSION.SDK_INT < 18) {
            notifier = new LegacyNotifier(context);
        } else {
            notifier = new ModernNotifier(context);
        }
        return notifier;
    }

    public abstract Notification buildNotification(Music song, boolean playing);


    protected PendingIntent createContentIntent() {
        Intent openPlayer = new Intent(context, MusicPlayActivity.class);

        // FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12, so it is added only there.
        if (Build.VERSION.SDK_INT >= 12) {
            openPlayer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        } else {
            openPlayer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        // setPackage limits the intent to this app's own package.
        openPlayer.setPackage(context.getPackageName());

        // The fixed request code 114 and flags 0 mean repeated calls with an equal intent return
        // the same existing PendingIntent.
        return PendingIntent.getActivity(context, 114, openPlayer, 0);
    }


    protected PendingIntent createActionIntent(String action, int requestCode) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(MusicPlayService.EXTRA_DATA, 1);
        if (Build.VERSION.SDK_INT >= 12) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }

        // The service receives the intent with the action string set above, along with EXTRA_DATA
        // set to 1.
        return PendingIntent.getService(context, (int) System.currentTimeMillis(), intent, 0);
    }

}

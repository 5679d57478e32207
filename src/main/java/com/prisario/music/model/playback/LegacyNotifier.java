/*
 * Builds the ongoing player notification from one custom layout, used when Notifier.create picks
 * it on SDK levels below 18. The layout shows the song's cover, title and artist. It has previous,
 * play/pause, next and exit buttons, and each one fires a service action intent made by the
 * inherited createActionIntent. Tapping the body opens the player through createContentIntent.
 */
package com.prisario.music.model.playback;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.prisario.music.entity.Music;
import com.prisario.music.model.cover.AlbumArtLoader;

import media.soufplayer.musicplayer.R;

/**
 * Builds a notification for the music player
 */
public class LegacyNotifier extends Notifier {

    public LegacyNotifier(Context context) {
        super(context);
    }

    @Override
    public Notification buildNotification(Music song, boolean playing) {
        // NotificationCompat builder for the older layout.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String title = song.getTitle();
        String author = song.getArtist();

        // The full-size song bitmap goes straight into the layout. Unlike ModernNotifier, no
        // target size is requested here.
        Bitmap coverBitmap = AlbumArtLoader.getSongBitmap(song);
        RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.notify_layout);

        PendingIntent previousIntent = createActionIntent("music_action_previous", 111);
        PendingIntent stopIntent = createActionIntent("music_action_stop", 113);
        PendingIntent playpauseIntent = createActionIntent("music_action_play_pause", 110);
        PendingIntent nextIntent = createActionIntent("music_action_next", 112);

        layout.setOnClickPendingIntent(R.id.notify_previous, previousIntent);
        layout.setOnClickPendingIntent(R.id.notify_play_pause, playpauseIntent);
        layout.setOnClickPendingIntent(R.id.notify_next, nextIntent);
        layout.setOnClickPendingIntent(R.id.notify_exit, stopIntent);

        layout.setImageViewBitmap(R.id.notify_image, coverBitmap);
        // While playing, the button shows the pause image, so the icon always shows what a tap
        // will do next.
        layout.setImageViewResource(R.id.notify_play_pause, playing ? R.drawable.notify_pause_selector : R.drawable.notify_play_selector);

        layout.setTextViewText(R.id.notify_text, title);
        layout.setTextViewText(R.id.notify_msg, author);

        // Priority 0 is the default notification priority. The timestamp is the moment the
        // notification is built, so each rebuild refreshes it.
        builder.setContent(layout).setContentIntent(createContentIntent()).setWhen(System.currentTimeMillis())
                .setTicker(title).setPriority(0).setOngoing(true).setSmallIcon(R.drawable.notify_icon);

        Notification notification = builder.build();

        // Assigning rather than OR-ing replaces every flag the builder set with only the ongoing
        // flag, so the notification cannot be swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

}

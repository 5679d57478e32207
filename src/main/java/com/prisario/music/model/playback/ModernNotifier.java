/*
 * Builds the player notification for SDK 18 and above from two custom layouts, a compact one and
 * an expanded one. Both are attached straight onto the platform Notification after build. The
 * compact view has play/pause, next and exit but no previous button, a default-size cover, and
 * separate title and artist texts. The expanded view adds previous, a cover 1.8 times larger, and
 * one combined "title-artist" text. Button and content intents come from the Notifier base class.
 */
package com.prisario.music.model.playback;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.prisario.music.entity.Music;
import com.prisario.music.model.cover.AlbumArtLoader;

import media.soufplayer.musicplayer.R;

/**
 * Builds a notification for the music player
 */
public class ModernNotifier extends Notifier {

    public ModernNotifier(Context context) {
        super(context);
    }

    @Override
    public Notification buildNotification(Music song, boolean playing) {
        String title = song.getTitle();
        String author = song.getArtist();
        PendingIntent previousIntent = createActionIntent("music_action_previous", 111);
        PendingIntent stopIntent = createActionIntent("music_action_stop", 113);
        PendingIntent playpauseIntent = createActionIntent("music_action_play_pause", 110);
        PendingIntent nextIntent = createActionIntent("music_action_next", 112);

        // The compact layout gets no handler for the previous button; only the expanded layout
        // wires previous.
        RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.notify_layout_v18_samll);
        layout.setOnClickPendingIntent(R.id.notify_play_pause, playpauseIntent);
        layout.setOnClickPendingIntent(R.id.notify_next, nextIntent);
        layout.setOnClickPendingIntent(R.id.notify_exit, stopIntent);

        layout.setImageViewBitmap(R.id.notify_image, AlbumArtLoader.getSongBitmapSized(song, AlbumArtLoader.defaultSize, AlbumArtLoader.defaultSize, R.drawable.ic_control_album));
        layout.setImageViewResource(R.id.notify_play_pause, playing ? R.drawable.notify_pause_selector : R.drawable.notify_play_selector);

        layout.setTextViewText(R.id.notify_text, title);
        layout.setTextViewText(R.id.notify_msg, author);


        RemoteViews bigLayout = new RemoteViews(context.getPackageName(), R.layout.notify_layout_v18_large);
        bigLayout.setOnClickPendingIntent(R.id.notify_previous, previousIntent);
        bigLayout.setOnClickPendingIntent(R.id.notify_play_pause, playpauseIntent);
        bigLayout.setOnClickPendingIntent(R.id.notify_next, nextIntent);
        bigLayout.setOnClickPendingIntent(R.id.notify_exit, stopIntent);

        // The float product is truncated by the cast. For example, a defaultSize of 100 gives
        // 180.0f, so coverSize is 180.
        int coverSize = (int) (AlbumArtLoader.defaultSize * 1.8f);
        bigLayout.setImageViewBitmap(R.id.notify_image, AlbumArtLoader.getSongBitmapSized(song, coverSize, coverSize, R.drawable.ic_control_album));
        bigLayout.setImageViewResource(R.id.notify_play_pause, playing ? R.drawable.notify_pause_selector : R.drawable.notify_play_selector);
        // The expanded view joins both strings with a dash. For example, "Song" and "Artist"
        // become "Song-Artist".
        bigLayout.setTextViewText(R.id.notify_text, title + "-" + author);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(createContentIntent());
        builder.setSmallIcon(R.drawable.notify_icon);
        builder.setOngoing(true);
        builder.setTicker(title);
        // setVisibility exists only from API 21. Public visibility shows the full content on the
        // lock screen.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        Notification notification = builder.build();
        // The views are set on the built notification's fields, so they replace whatever content
        // the builder produced. The builder itself is never given a content view.
        notification.contentView = layout;
        notification.bigContentView = bigLayout;

        // As in LegacyNotifier, this assignment leaves only the ongoing flag, overwriting the
        // flags the builder set.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        return notification;
    }

}

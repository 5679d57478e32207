/*
 * Wraps a RemoteControlClient that drives the lock-screen player controls. The constructor builds
 * the client around a media-button broadcast aimed at MediaButtonReceiver; if that throws, the
 * unsupported flag turns every later client call into a no-op. Registration goes through
 * AudioFocusManager, metadata is pushed off-thread by a MetadataUpdater, and playback state is
 * only ever playing or paused.
 */
package com.prisario.music.model.playback;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RemoteControlClient;

import com.prisario.music.entity.Music;
import com.prisario.music.service.MediaButtonReceiver;
import com.prisario.music.widget.WidgetTaskExecutor;

/**
 * 锁屏widget
 */
public class RemoteControlHelper {
    private RemoteControlClient remoteClient;
    private boolean unsupported;

    public RemoteControlHelper(Context context) {
        // Use the remote control APIs (if available) to set the playback state

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // The explicit component sends media-button broadcasts to MediaButtonReceiver.
        mediaButtonIntent.setComponent(new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName()));
        // FLAG_UPDATE_CURRENT makes an existing broadcast PendingIntent with request code 0 take
        // this intent's extras.
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            remoteClient = new RemoteControlClient(mediaPendingIntent);
            // Only previous, play, pause and next are declared, so those are the buttons the lock
            // screen offers.
            remoteClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
        } catch (Exception e) {
            unsupported = true;
        }
    }

    public void register() {
        // The media button is registered even when the client is unsupported. A failure to
        // register the client is swallowed and leaves the button registration in place.
        AudioFocusManager.getInstance().registerMediaButton();
        if (!unsupported) {
            try {
                AudioFocusManager.getInstance().registerRemoteClient(remoteClient);
            } catch (Exception ex) {
            }
        }
    }

    public void updateMetadata(Music song) {
        if (!unsupported && song != null) {
            // Metadata is written on the widget executor, because MetadataUpdater loads a
            // screen-width artwork bitmap.
            WidgetTaskExecutor.execute(new MetadataUpdater(remoteClient, song));
        }
    }

    public void setPlaying(boolean playing) {
        try {
            // Any playing value other than true maps to paused, and exceptions from the client are
            // ignored.
            if (!unsupported)
                remoteClient.setPlaybackState(playing ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
        } catch (Exception e) {
        }
    }

    public void unregister() {
        // The media button is released first, and the client is unregistered only if it was
        // created.
        AudioFocusManager.getInstance().unregisterMediaButton();
        if (!unsupported) {
            try {
                AudioFocusManager.getInstance().unregisterRemoteClient(remoteClient);
            } catch (Exception e) {
            }
        }
    }

}

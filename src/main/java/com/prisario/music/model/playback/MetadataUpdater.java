/*
 * Runnable that copies one song's title, album, artist, duration and artwork into a
 * RemoteControlClient's metadata. RemoteControlHelper runs it on the widget executor, so the
 * artwork bitmap is loaded off the caller's thread.
 */
package com.prisario.music.model.playback;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.model.cover.AlbumArtLoader;
import com.lb.library.DisplayUtils;

import media.soufplayer.musicplayer.R;

public class MetadataUpdater implements Runnable {
    public RemoteControlClient client;
    public Music song;

    public MetadataUpdater(RemoteControlClient client, Music song) {
        this.client = client;
        this.song = song;
    }

    @Override
    public void run() {
        // Passing true starts from cleared metadata, so fields left over from the previous song
        // never show with the new one.
        RemoteControlClient.MetadataEditor editor = client.editMetadata(true);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getTitle());
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, song.getAlbum());
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getArtist());
        editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, song.getDuration());
        // The artwork is asked for as a square whose two sides both equal the screen width, with
        // th_music_large given as the drawable argument.
        Bitmap bitmap = AlbumArtLoader.getSongBitmapSized(song, DisplayUtils.getScreenWidth(MyApplication.instance),
                DisplayUtils.getScreenWidth(MyApplication.instance), R.drawable.th_music_large);
        editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
        // Nothing reaches the client until apply, which commits all the puts above together.
        editor.apply();
    }
}

/*
 * Decodes an audio album's cover art from the media store. The request's uri is either a numeric
 * album id or an audio file path, and a path is resolved to its album id through the media store.
 * The art is then opened from the album art content URI for that id and decoded in two passes:
 * bounds first, then pixels subsampled through configureOptions. Any failure yields null.
 */
package com.lb.library.image.decoder;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.lb.library.CursorUtils;
import com.lb.library.image.ImageRequest;

import java.io.IOException;

public class AlbumArtDecoder extends BitmapDecoder {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Looks up the album id of the audio row whose _data column equals the path. It uses only the
     * first row when several match, and returns 0 when no row matches or the query gives no
     * cursor.
     */
    private int queryAlbumId(ContentResolver cr, String fileName) {
        Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.AudioColumns.ALBUM_ID }, "_data=?",
                new String[] { fileName }, null);
        int album_id = 0;
        if (c != null) {
            if (c.moveToNext()) {
                album_id = c.getInt(0);
            }
            CursorUtils.closeCursor(c, null);
        }

        return album_id;
    }

    @Override
    public Bitmap decode(Context context, ImageRequest request) {
        Bitmap bitmap = null;
        int album_id;
        try {
            // A uri such as 12 is taken as album 12; a path such as /sdcard/a.mp3 throws
            // NumberFormatException and is resolved by a query instead.
            album_id = Integer.parseInt(request.uri);
        } catch (Exception e) {
            album_id = queryAlbumId(context.getContentResolver(), request.uri);
        }

        // Catches the 0 from a failed lookup, as well as negative ids, before anything is opened.
        if (album_id < 1) {
            return bitmap;
        }

        AssetFileDescriptor afd = null;
        try {
            Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, album_id);

            afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // The bounds pass fills only outWidth and outHeight, which configureOptions needs to
            // choose inSampleSize before the real decode.
            BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, opts);
            configureOptions(opts, request);

            bitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, opts);
        } catch (Exception ex) {
            if (logEnabled) {
                ex.printStackTrace();
            }
        } finally {
            // The descriptor is closed in every case; a close error is only logged.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    if (logEnabled) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }
}

/*
 * Makes a mini-kind thumbnail of the video file at request.uri with ThumbnailUtils; the result is
 * null when no frame can be taken, and decodeByType scales it afterwards.
 */
package com.lb.library.image.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.lb.library.image.ImageRequest;

public class VideoThumbDecoder extends BitmapDecoder {

    @Override
    public Bitmap decode(Context context, ImageRequest request) {
        Bitmap bitmap = null;

        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(request.uri, MediaStore.Video.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            if (logEnabled) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

}

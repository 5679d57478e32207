/*
 * Decodes the drawable resource request.resId at full size with default options; errors give null,
 * and decodeByType still scales the result to the requested size.
 */
package com.lb.library.image.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.image.ImageRequest;

/**
 * Resource Image Decoder<br>
 * ENG: Decode the Image from Resource
 * 
 */
public class ResourceDecoder extends BitmapDecoder {

    @Override
    public Bitmap decode(Context context, ImageRequest request) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(), request.resId, null);
        } catch (Exception e) {
            if (logEnabled) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

}

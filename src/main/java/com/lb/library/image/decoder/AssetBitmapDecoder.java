/*
 * Decodes an image from the app's assets, with request.uri as the asset path. Bounds are read
 * first so configureOptions can set the sample size, then the asset is reopened for the pixel
 * decode. Any exception gives null.
 */
package com.lb.library.image.decoder;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.StreamUtils;
import com.lb.library.image.ImageRequest;

import java.io.InputStream;

public class AssetBitmapDecoder extends BitmapDecoder {

    @Override
    public Bitmap decode(Context context, ImageRequest request) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            AssetManager assets = context.getAssets();
            is = assets.open(request.uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            configureOptions(opts, request);
            // The bounds pass consumed the stream, so the pixel pass reads a fresh one.
            StreamUtils.closeQuietly(is);
            is = assets.open(request.uri);
            bitmap = BitmapFactory.decodeStream(is, null, opts);
        } catch (Exception e) {
            if (logEnabled) {
                e.printStackTrace();
            }
        } finally {
            // Closes the second stream, or the first one when a failure came before the reopen.
            StreamUtils.closeQuietly(is);
        }

        return bitmap;
    }

}

/*
 * Decodes a local image file at request.uri in two passes, bounds and then subsampled pixels,
 * after adding the file's EXIF rotation to request.rotation. That added rotation is what
 * calculateInSampleSize and the later transform in decodeByType use. Any exception gives null.
 */
package com.lb.library.image.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.image.ImageRequest;

public class FileDecoder extends BitmapDecoder {

    @Override
    public Bitmap decode(Context context, ImageRequest request) {
        // 读取图像的旋转属性，用来补充最后返回的Bitmap的旋转效果
        request.rotation += readExifRotation(request.uri);
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(request.uri, options);
            configureOptions(options, request);
            bitmap = BitmapFactory.decodeFile(request.uri, options);
        } catch (Exception e) {
            if (logEnabled) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }
}

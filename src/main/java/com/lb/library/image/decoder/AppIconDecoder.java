/*
 * Turns an application icon into a bitmap. A uri starting with / is read as the path of a package
 * archive, and anything else as an installed package name. The icon drawable is then copied or
 * drawn into a bitmap in request.config. Missing packages, unparsable archives and any exception
 * give null.
 */
package com.lb.library.image.decoder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lb.library.image.ImageRequest;

public class AppIconDecoder extends BitmapDecoder {
    @Override
    public Bitmap decode(Context context, ImageRequest request) {
        final PackageManager manager = context.getPackageManager();
        Bitmap bitmap = null;
        try {
            Drawable drawable;
            if (request.uri.startsWith("/")) {
                PackageInfo info = manager.getPackageArchiveInfo(request.uri, PackageManager.GET_ACTIVITIES);
                // getPackageArchiveInfo returns null for a file it cannot parse.
                if (info != null) {
                    // An archive's resources are read from its path, which the parse leaves unset.
                    info.applicationInfo.sourceDir = request.uri;
                    info.applicationInfo.publicSourceDir = request.uri;
                    drawable = manager.getApplicationIcon(info.applicationInfo);
                } else {
                    drawable = null;
                }
            } else {
                // An unknown package name throws, and the catch below turns that into null.
                drawable = manager.getApplicationIcon(request.uri);
            }
            if (drawable == null) {
                bitmap = null;
            } else if (drawable instanceof BitmapDrawable) {
                // A copy, since the icon's bitmap is shared and transform recycles its input.
                bitmap = ((BitmapDrawable) drawable).getBitmap().copy(request.config, false);
            } else {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // Drawables with no intrinsic size report -1; the requested size is used then, 128
                // by 128 for a default request.
                if (width <= 0) {
                    width = request.width;
                }
                if (height <= 0) {
                    height = request.height;
                }
                bitmap = Bitmap.createBitmap(width, height, request.config);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(new Canvas(bitmap));
            }
        } catch (Exception e) {
            if (logEnabled) {
                e.printStackTrace();
            }
            bitmap = null;
        }
        return bitmap;
    }
}

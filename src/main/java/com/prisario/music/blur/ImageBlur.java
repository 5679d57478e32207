package com.prisario.music.blur;

import android.graphics.Bitmap;

/**
 * Blurs skin and cover pictures. Skeleton for now: the stack blur comes with #10.
 */
public class ImageBlur {

    /**
     * Returns the blurred picture; with canReuseInBitmap false src stays untouched, and callers
     * recycle src only when the result differs from it. For now src is returned as is.
     */
    public static Bitmap blurBitmap(Bitmap src, int radius, boolean canReuseInBitmap) {
        return src;
    }
}

package com.lb.library.image.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.lb.library.image.ImageRequest;

/**
 * A bitmap drawable that remembers the request it was loaded for.
 */
public class RequestDrawable extends BitmapDrawable {

    /**
     * Fixed at construction, so the drawable always reports the request it was built for.
     */
    public final ImageRequest request;

    public RequestDrawable(Resources res, Bitmap bitmap, ImageRequest request) {
        super(res, bitmap);
        this.request = request;
    }
}

/*
 * Callback run after ImageLoader shows a loaded image, or with a null bitmap after a failed load
 * has shown its fallback.
 */
package com.lb.library.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadedListener {

	public void onImageLoaded(ImageView imageView, Bitmap bitmap);
}

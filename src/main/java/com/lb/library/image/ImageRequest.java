/*
 * Carries the parameters of one image load as public fields, which callers set and ImageLoader and
 * the decoders read. getCacheKey builds its key once and keeps it, so fields changed after the
 * first call, such as a rotation raised by FileDecoder, do not change the key. copy clears the
 * key, so a modified copy gets a fresh one.
 */
package com.lb.library.image;

import android.graphics.Bitmap;

import com.lb.library.image.decoder.BitmapDecoder;

public class ImageRequest {

	public String uri;
	public int width;
	public int height;
	public int resId;
	public int rotation;
	public BitmapDecoder decoder;
	public int type;
	public Bitmap.Config config;
	private String cacheKey;
	public boolean crop;
	public int errorResId;
	public ImageLoadedListener listener;
	public boolean placeholderAsBitmap;
	public boolean showPlaceholder;
	public String scheme;

	public ImageRequest() {
		width = 128;
		height = 128;
		scheme = "file";
		config = Bitmap.Config.RGB_565;
		type = 0;
		crop = false;
		placeholderAsBitmap = true;
		showPlaceholder = true;
	}

	/**
	 * A drawabld request keys only on its resId, e.g. drawabld-42; other requests join all decode
	 * parameters, e.g. defaults with uri /a.jpg give 0-/a.jpg-128-128-0-RGB_565-false-0-null.
	 */
	public String getCacheKey() {
		if (cacheKey == null) {
			if ("drawabld".equals(this.scheme)) {
				cacheKey = "drawabld" + "-" + this.resId;
			} else {
				cacheKey = this.type + "-" + this.uri + "-" + this.width + "-" + this.height + "-" + this.rotation + "-"
						+ this.config + "-" + this.crop + "-" + this.resId + "-"
						+ (decoder == null ? "null" : decoder.getClass().getSimpleName());
			}
		}
		return cacheKey;
	}

	/**
	 * Copies every field except the listener, which stays null, and the cached key, which is
	 * rebuilt on first use.
	 */
	public ImageRequest copy() {
		ImageRequest r = new ImageRequest();
		r.uri = this.uri;
		r.width = this.width;
		r.height = this.height;
		r.resId = this.resId;
		r.rotation = this.rotation;
		r.decoder = this.decoder;
		r.type = this.type;
		r.config = this.config;
		r.cacheKey = null;
		r.crop = this.crop;
		r.errorResId = this.errorResId;
		r.placeholderAsBitmap = this.placeholderAsBitmap;
		r.showPlaceholder = this.showPlaceholder;
		r.scheme = this.scheme;
		return r;
	}
}

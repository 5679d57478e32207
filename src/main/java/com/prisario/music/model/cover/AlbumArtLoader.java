/*
 * Builds image-loader requests for song covers, album covers and the skin background. It either
 * decodes a bitmap and returns it, or hands the request to the shared ImageLoader to show in an
 * ImageView. Every song or set helper ends in decodeBitmap or setCoverFromSource, which choose the
 * source the same way: a non-empty cover path is used as a file or network URI, and otherwise the
 * album id is used. Sizes default to defaultSize and RGB_565 unless the caller passes its own. The
 * skin cover is handled separately and, on dark skins, runs the skin image through blurProcessor.
 */
package com.prisario.music.model.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.text.TextUtils;
import android.widget.ImageView;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.blur.ImageBlur;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.skin.SkinInfo;
import com.prisario.music.model.skin.SkinManager;
import com.lb.library.DisplayUtils;
import com.lb.library.image.ImageLoader;
import com.lb.library.image.ImageRequest;
import com.lb.library.image.decoder.BitmapDecoder;
import com.lb.library.image.decoder.ResourceDecoder;

import media.soufplayer.musicplayer.R;

public class AlbumArtLoader {

	// 默认获取封面大小参数
	public static int defaultSize = 200;

	/**
	 * Decoder used by showSkinCover: it decodes with the request's type-based decoder and then
	 * blurs with argument 8; a null decode passes through unchanged.
	 */
	public static BitmapDecoder blurProcessor = new ResourceDecoder() {

		@Override
		public Bitmap decode(Context context, ImageRequest request) {
			Bitmap bitmap = BitmapDecoder.decodeByType(context, request);
			if (bitmap != null) {
				Bitmap blurred = ImageBlur.blurBitmap(bitmap, 8, false);
				// The original is recycled only if the blur returned a new bitmap; if it handed
				// back the same object, recycling would destroy the result.
				if (bitmap != blurred) {
					bitmap.recycle();
				}
				bitmap = blurred;
			}
			return bitmap;
		}
	};

	/**
	 * 根据歌曲获取封面bitmap
	 * 
	 * @param music
	 */
	public static final Bitmap getSongBitmap(Music music) {
		// Uses th_music as the placeholder and a defaultSize square.
		return getSongBitmapSized(music, defaultSize, defaultSize, R.drawable.th_music);
	}

	public static final Bitmap getSongBitmapWithResId(Music music, int resId) {
		return getSongBitmapSized(music, defaultSize, defaultSize, resId);
	}

	/**
	 * 根据歌曲获取封面bitmap
	 * 
	 * @param music
	 * @param width
	 * @param height
	 * @param placeHolder 占位圖
	 */
	public static final Bitmap getSongBitmapSized(Music music, int width, int height, int placeHolder) {
		// Never blurred or cropped; a null music throws before any request is built.
		return decodeBitmap(music.getCoverPath(), music.getAlbumId(), width, height, placeHolder, Config.RGB_565, false);
	}

	/**
	 * 获取封面bitmap
	 * 
	 * @param path
	 * @param albumID
	 * @param width
	 * @param height
	 * @param placeHolder
	 * @param config
	 * @param isBlur
	 */
	public static final Bitmap decodeBitmap(String path, int albumID, int width, int height, int placeHolder, Config config, boolean isBlur) {
		ImageRequest request = new ImageRequest();
		request.width = width;
		request.height = height;
		request.config = config;
		// crop follows isBlur, so only blur callers get cropped output.
		request.crop = isBlur;
		request.resId = placeHolder;
		// A null or empty path falls back to the album id.
		if (!TextUtils.isEmpty(path)) {
			// Absolute paths such as /sdcard/a.jpg load as files, and anything else, for example
			// an http address, is treated as network.
			request.scheme = path.startsWith("/") ? "file" : "net";
			request.type = 0;
			request.uri = path;
		} else {
			// Without a path the album id becomes the uri under type 1, so album 42 gives the uri
			// "42".
			request.scheme = "file";
			request.type = 1;
			request.uri = Integer.toString(albumID);
		}
		// The bitmap comes straight back from loadBitmap to the caller, unlike the view methods
		// below, which go through display.
		return ImageLoader.getInstance().loadBitmap(request);
	}

	/**
	 * Same source choice as decodeBitmap, but always cropped and with the placeholder shown; every
	 * setXxxCover helper reaches ImageLoader through this.
	 */
	public static ImageRequest buildRequest(String path, int albumID, int width, int height, int placeHolder, Config config) {
		ImageRequest request = new ImageRequest();
		request.width = width;
		request.height = height;
		request.resId = placeHolder;
		request.config = config;
		request.crop = true;
		request.showPlaceholder = true;
		if (!TextUtils.isEmpty(path)) {
			request.scheme = path.startsWith("/") ? "file" : "net";
			request.type = 0;
			request.uri = path;
		} else {
			request.scheme = "file";
			request.type = 1;
			request.uri = Integer.toString(albumID);
		}
		return request;
	}

	public static final void showSkinCover(ImageView view) {
		// Light themes show the large placeholder tinted with the skin color instead of loading an
		// image.
		if (MyApplication.instance.skinConfig.isLightTheme()) {
			view.setTag("");
			view.setImageResource(R.drawable.th_music_large);
			view.setColorFilter(MyApplication.instance.skinConfig.color);
		} else {
			// Clears any tint left by a light theme, because the same view can be reused after the
			// theme changes.
			view.setColorFilter(null);
			ImageRequest request = new ImageRequest();
			// Asks for a small bitmap: with integer division a 1080x1920 screen gives 154 by 192.
			request.width = DisplayUtils.getScreenWidth(MyApplication.instance) /7;
			request.height = DisplayUtils.getScreenHeight(MyApplication.instance)/10;
			request.config = Bitmap.Config.ARGB_8888;
			request.resId = R.drawable.th_music_large;
			request.placeholderAsBitmap = false;
			request.showPlaceholder = false;
			request.decoder = blurProcessor;
			request.crop = false;
			SkinInfo info = SkinManager.getSkinInfo(MyApplication.instance);
			// Skin type 0 loads info.path from the app's assets, and any other type reads it from
			// the file system.
			if (info.type == 0) {
				request.scheme = "assets";
			} else {
				request.scheme = "file";
			}
			request.uri = info.path;
			ImageLoader.getInstance().display(view, request);
		}
	}

	public static final void setSongCover(ImageView view, Music music, int placeHolder) {
		setSongCoverSized(view, music, defaultSize, defaultSize, placeHolder, Config.RGB_565);
	}

	public static final void setSongCoverSized(ImageView view, Music music, int width, int height, int placeHolder, Config config) {
		setCoverFromSource(view, music.getCoverPath(), music.getAlbumId(), width, height, placeHolder, config);
	}

	public static final void setItemCover(ImageView view, MusicSet item, int placeHolder) {
		setCoverFromSource(view, item.getCoverPath(), item.getAlbumId(), defaultSize, defaultSize, placeHolder, Config.RGB_565);
	}

	public static final void setItemCoverSized(ImageView view, MusicSet item, int width, int height, int placeHolder) {
		setCoverFromSource(view, item.getCoverPath(), item.getAlbumId(), width, height, placeHolder, Config.RGB_565);
	}

	/**
	 * Common end point of the view helpers: it builds the cropped request and lets ImageLoader
	 * display it in the view.
	 */
	public static final void setCoverFromSource(ImageView view, String coverPath, int albumID, int width, int height, int placeHolder, Config config) {
		ImageRequest request = buildRequest(coverPath, albumID, width, height, placeHolder, config);
		ImageLoader.getInstance().display(view, request);
	}
}

package com.prisario.music.model.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lb.library.DisplayUtils;
import com.lb.library.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stored theme, in the preferences "skin": colour theme (mode 0) or picture skin (mode 1), the
 * accent of each, and the current picture skin.
 */
public class SkinManager {
    /**
     * Fallback accent for both the colour theme and the picture skin until one is stored.
     */
    private static final int DEFAULT_COLOR = 0xff0d96ff;
    private static final String DEFAULT_URL = "skin/skin_1.png";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("skin", Context.MODE_PRIVATE);
    }

    /**
     * 0 = colour theme, 1 = picture skin.
     */
    public static int getSkinMode(Context context) {
        return prefs(context).getInt("skin_mode", 0);
    }

    public static void setSkinMode(Context context, int mode) {
        prefs(context).edit().putInt("skin_mode", mode).apply();
    }

    /**
     * The current picture skin, never null; an own picture whose file is gone gives the default
     * built-in.
     */
    public static SkinInfo getSkinInfo(Context context) {
        SharedPreferences prefs = prefs(context);
        SkinInfo skin = new SkinInfo();
        skin.type = prefs.getInt("skin_type", 0);
        skin.url = prefs.getString("skin_url", DEFAULT_URL);
        // Only own pictures are file paths to check; built-ins live in assets.
        if (skin.type != 0 && !new File(skin.url).exists()) {
            skin.type = 0;
            skin.url = DEFAULT_URL;
        }
        skin.path = skin.url;
        return skin;
    }

    /**
     * Makes the skin the current picture skin, its accent the pixels' average raised to at least
     * 0.8 brightness; an undecodable picture stores nothing. The mode is left to the caller.
     */
    public static void applySkin(Context context, SkinInfo skin) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Bounds pass only: it fills outWidth and outHeight and returns no bitmap.
        decode(context, skin.type, skin.url, opts);
        // At most 32 px on the long side: a 360x640 picture is read at 1/32, 11x20.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 32) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(context, skin.type, skin.url, opts);
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A decoded bitmap has at least one pixel, so the averages below never divide by zero.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Recycled once the pixels are copied out; only the array is used from here on.
        bitmap.recycle();
        // Long sums leave room for 255 times the pixel count.
        long red = 0, green = 0, blue = 0;
        for (int pixel : pixels) {
            red += Color.red(pixel);
            green += Color.green(pixel);
            blue += Color.blue(pixel);
        }
        float[] hsv = new float[3];
        Color.colorToHSV(Color.rgb((int) (red / pixels.length), (int) (green / pixels.length),
                (int) (blue / pixels.length)), hsv);
        // Only the brightness is raised; hue and saturation stay. A dark average with a value of
        // 0.3 becomes 0.8.
        hsv[2] = Math.max(hsv[2], 0.8f);
        // Accent, type and url go in one edit, so they always describe the same picture.
        prefs(context).edit().putInt("skin_color", Color.HSVToColor(hsv)).putInt("skin_type", skin.type)
                .putString("skin_url", skin.url).apply();
    }

    /**
     * Deletes an own picture (built-ins stay); if it was the current skin, the default built-in
     * takes its place.
     */
    public static void deleteSkin(Context context, SkinInfo skin) {
        if (skin.type == 0) {
            return;
        }
        new File(skin.url).delete();
        // With the file gone, getSkinInfo gives the default built-in.
        if (skin.url.equals(prefs(context).getString("skin_url", null))) {
            // Recomputes the accent from the default picture, since the stored one belonged to the
            // deleted file.
            applySkin(context, getSkinInfo(context));
        }
    }

    /**
     * The skin's picture as a background, sampled down by the largest power of two that keeps
     * both sides at least the screen's; null when there is no picture or it can't be decoded.
     */
    public static Drawable loadBackground(Context context, SkinInfo skin) {
        if (skin == null || skin.path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(context, skin.type, skin.path, opts);
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeight = DisplayUtils.getScreenHeight(context);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // For example, a 1440x2560 picture on a 720x1280 screen gives 2 (720x1280); at 4 it would
        // fall below the screen. A picture smaller than the screen stays at 1.
        while (opts.outWidth / (opts.inSampleSize * 2) >= screenWidth
                && opts.outHeight / (opts.inSampleSize * 2) >= screenHeight) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(context, skin.type, skin.path, opts);
        return bitmap == null ? null : new BitmapDrawable(context.getApplicationContext().getResources(), bitmap);
    }

    /**
     * One decode pass from a fresh stream of the picture: an asset path for type 0, else a file
     * path. Null when it fails (bounds passes give null anyway).
     */
    private static Bitmap decode(Context context, int type, String path, BitmapFactory.Options opts) {
        InputStream in = null;
        try {
            in = type == 0 ? context.getApplicationContext().getAssets().open(path) : new FileInputStream(path);
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    /**
     * Accent of the colour theme.
     */
    public static int getThemeColor(Context context) {
        return prefs(context).getInt("theme_color", DEFAULT_COLOR);
    }

    public static void setThemeColor(Context context, int color) {
        prefs(context).edit().putInt("theme_color", color).apply();
    }

    /**
     * Accent of the current picture skin.
     */
    public static int getSkinColor(Context context) {
        return prefs(context).getInt("skin_color", DEFAULT_COLOR);
    }

    /**
     * Accent shown by the Colour tab's preview: the colour theme's.
     */
    public static int getPrimaryColor(Context context) {
        return getThemeColor(context);
    }

    /**
     * Accent shown by the Picture tab's preview: the picture skin's.
     */
    public static int getSecondaryColor(Context context) {
        return getSkinColor(context);
    }
}

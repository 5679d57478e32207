package com.prisario.music.model.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stored theme: colour theme (mode 0) or picture skin (mode 1). Skeleton: the default colour
 * theme, nothing stored yet (#10).
 */
public class SkinManager {
	private static final int DEFAULT_COLOR = 0xff0d96ff;

	/**
	 * 0 = colour theme, 1 = picture skin.
	 */
	public static int getSkinType(Context context) {
		return 0;
	}

	public static void setSkinMode(Context context, int mode) {
	}

	/**
	 * The current picture skin, never null.
	 */
	public static SkinInfo getSkinInfo(Context context) {
		return new SkinInfo();
	}

	public static void applySkin(Context context, SkinInfo skin) {
	}

	public static void deleteSkin(Context context, SkinInfo skin) {
	}

	/**
	 * The skin's picture as a background, or null.
	 */
	public static Drawable loadBackground(Context context, SkinInfo skin) {
		return null;
	}

	/**
	 * Accent of the colour theme.
	 */
	public static int getThemeColor(Context context) {
		return DEFAULT_COLOR;
	}

	/**
	 * Accent of the current picture skin.
	 */
	public static int getSkinColor(Context context) {
		return DEFAULT_COLOR;
	}

	public static int getPrimaryColor(Context context) {
		return DEFAULT_COLOR;
	}

	public static int getSecondaryColor(Context context) {
		return DEFAULT_COLOR;
	}
}

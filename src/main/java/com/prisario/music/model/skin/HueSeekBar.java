/*
 * Seek bar whose track shows the full hue circle and whose progress maps linearly to a hue in
 * degrees. `getColor` turns that hue into a fully saturated, full-brightness colour.
 */
package com.prisario.music.model.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

public class HueSeekBar extends ColorSeekBar {

	public HueSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A max of 72 makes each step 5 degrees, since 360 / 72 = 5.
		setMax(72);
		setProgressDrawable(createHueDrawable());
	}

	public static Drawable createHueDrawable() {
		// 24 evenly spaced stops run from 0 to 360 degrees, as getHue does along the track; the
		// last one wraps to 0 (red), matching progress 0.
		int[] colors = new int[24];
		float step = 360f / (colors.length - 1);
		float[] hueHsv = new float[] { 0, 1, 1 };
		for (int i = 0; i < colors.length; i++) {
			float hue = i * step;
			// The step is 360/23 ≈ 15.65. Stop 23 lands on 360, which the modulo turns into 0.
			hueHsv[0] = hue % 360;
			colors[i] = Color.HSVToColor(hueHsv);
		}
		GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		bg.setShape(GradientDrawable.RECTANGLE);
		bg.setCornerRadius(8);
		return bg;
	}

	public int getColor() {
		float[] hsv = new float[] { getHue(), 1, 1 };
		return Color.HSVToColor(hsv);
	}

	public float getHue() {
		// Progress 18 of 72 gives 90. Progress 72 gives 360, which HSVToColor treats the same as
		// 0.
		return getProgress() * 360f / getMax();
	}
}

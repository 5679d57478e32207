/*
 * Seek bar for brightness at a fixed hue. Saturation is always 1, and progress maps to the HSV
 * value from 0 (black) to 1 (full colour). `setHue` rebuilds the track gradient so it matches the
 * colour `getColor` returns.
 */
package com.prisario.music.model.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

public class SVSeekBar extends ColorSeekBar {

	private float hue;

	public SVSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHue(0);
	}

	public int getColor() {
		// The value, the V of HSV, is clamped to 0..1.
		float value = Math.max(0, Math.min(1, (float) getProgress() / (float) getMax()));
		return Color.HSVToColor(new float[] { hue, 1f, value });
	}

	public void setHue(float hue) {
		this.hue = hue;
		// Both gradient ends use the same hue and saturation, so the track shows exactly the range
		// that `getColor` can return.
		float[] startHsv = new float[] { this.hue, 1f, 0f };
		float[] endHsv = new float[] { this.hue, 1f, 1f };
		int[] colors = new int[] { Color.HSVToColor(startHsv), Color.HSVToColor(endHsv) };
		GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		bg.setShape(GradientDrawable.RECTANGLE);
		bg.setCornerRadius(8);
		setProgressDrawable(bg);
		// Re-applying the current progress recomputes the bounds. It also notifies the listener
		// with fromUser false, even though the value is unchanged.
		setProgress(getProgress());
	}
}

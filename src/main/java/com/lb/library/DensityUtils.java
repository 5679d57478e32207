package com.lb.library;

import android.content.Context;
import android.graphics.Paint;

/**
 * Unit conversions and text metrics.
 */
public class DensityUtils {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
		// 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * Height of one line of the paint's text, rounded up.
	 */
	public static int getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so descent minus ascent is the full line height.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * The baseline that centres the paint's text vertically on centerY.
	 */
	public static float getTextBaseline(Paint paint, float centerY) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// (ascent + descent) / 2 is the offset from the baseline to the text's middle, so
		// subtracting it centres the text on centerY.
		return centerY - (fm.ascent + fm.descent) / 2;
	}
}

package com.lb.library;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class DisplayUtils {	
	
	/**
	 * 0 means not computed yet. The cached value is reused until the process ends.
	 */
	private static int statusBarHeight;
	
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context	.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}	
	
	/**
	 * Calculates a dialog width as a fraction of the screen width. The fraction is chosen
	 * by the screen width in inches and the orientation, and scaled by multiplier / 0.9.
	 * @param context
	 * @param multiplier
	 * @return if screen width is at most 2 inches then 0.9x widthPixels for portrait and 0.7x widthPixels for landscape.
			   if screen width is at most 2.25 inches then 0.88x widthPixels for portrait and 0.68x widthPixels for landscape.
			   if screen width is at most 3.75 inches then 0.8x widthPixels for portrait and 0.62x widthPixels for landscape.
			   if screen width is at most 4.8 inches then 0.7x widthPixels for portrait and 0.6x widthPixels for landscape.
			   if screen width is greater than 4.8 inches then 0.6x widthPixels for portrait and 0.5x widthPixels for landscape.
	 */
	public static int getDialogWidth(Context context, float multiplier) {
		
		final float X_WIDTH = 0.9f;
		
		final float LANDSCAPE_UP_TO_2 = 0.7f;
		final float LANDSCAPE_UP_TO_2_25 = 0.68f;
		final float LANDSCAPE_UP_TO_3_75 = 0.62f;
		final float LANDSCAPE_UP_TO_4_8 = 0.6f;
		final float LANDSCAPE_ABOVE_4_8 = 0.5f;
				
		float percentage;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// This is the width in inches, not the diagonal. For example, 1080 px at 480 dpi gives
		// 2.25, which lands in the 2.25 bucket.
		float widthInches = (float) dm.widthPixels / dm.densityDpi;
		
		//decide by constraint the percentage to be used
		int width = dm.widthPixels;
		
		//set the width according to screen size and orientation
		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		// Buckets are checked in ascending order, so each one covers widths above the previous
		// limit.
		if(widthInches <= 2.0)
		{
			percentage = isLandscape?LANDSCAPE_UP_TO_2:X_WIDTH;
		}
		else if(widthInches <= 2.25)
		{
			percentage = isLandscape?LANDSCAPE_UP_TO_2_25:0.88f;
		}
		else if(widthInches <= 3.75)
		{
			percentage = isLandscape?LANDSCAPE_UP_TO_3_75:0.8f;
		}
		else if(widthInches <= 4.8)
		{
			percentage = isLandscape?LANDSCAPE_UP_TO_4_8:0.7f;
		}
		else
		{
			percentage = isLandscape?LANDSCAPE_ABOVE_4_8:0.6f;
		}

		//scale the calculated width by the multiplier
		int result = (int)(((multiplier / X_WIDTH) * percentage) * width);
		return result;
	}	
		
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context	.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static int getMaxScreenSide(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return Math.max(dm.heightPixels, dm.widthPixels);
	}
		
	public static int getMinScreenSide(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return Math.min(dm.heightPixels, dm.widthPixels);
	}
	
	public static DisplayMetrics getDisplayMetrics(Context context) {
		WindowManager wm = (WindowManager) context	.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}			
			
	/**
	 * Gets the height of the status bar.
	 * @return the height in pixels. 
	 */
	public static int getStatusBarHeight(Context context) {
		if (statusBarHeight != 0) {
			return statusBarHeight;
		}
		
		// getting status bar height.
		int resId;
		// The height is read from the internal dimen resource through reflection; if that fails,
		// the fallback below is used.
		Class<?> c;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			resId = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The fallback is 24 dp converted to pixels.
		if (statusBarHeight <= 0) {
			statusBarHeight = DensityUtils.dp2px(context, 24.0f);
		}
		
		return statusBarHeight;
	}
	
	public static boolean isLandscape(Context context) {		
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;	
	}
	
	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	public static boolean isTablet(Context context) {
		DisplayMetrics dm = getDisplayMetrics(context);
		// This is the smallest side in dp, not inches. A value of 600 dp or more counts as a
		// tablet.
		float smallestSideDp = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
		return (int)smallestSideDp >= 600;
	}

	/**
	 * True when popups should use the wide arrangement: a landscape screen or a tablet.
	 */
	public static boolean isWideLayout(Context context) {
		return isLandscape(context) || isTablet(context);
	}
}

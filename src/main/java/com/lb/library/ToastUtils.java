/*
 * Shows short toasts through one static Toast that is created on first use and reused, so each
 * message replaces the previous text.
 */
package com.lb.library;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static Toast toast;
	
	private static Toast prepareToast(Context context, int duration, CharSequence text) {
		if (toast == null) {
			// The static field keeps this toast, so it is built from the application context.
			toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
		
		toast.setDuration(duration);
		toast.setText(text);		
		return toast;
	}
	
	public static void showToast(Context context, int resId) {
		prepareToast(context, Toast.LENGTH_SHORT, context.getResources().getString(resId)).show();
	}
	
	public static void showToast(Context context, CharSequence text) {
		prepareToast(context, Toast.LENGTH_SHORT, text).show();
	}
}

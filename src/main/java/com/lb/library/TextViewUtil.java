package com.lb.library;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View background helper.
 */
public class TextViewUtil {

	public static void setBackground(View view, Drawable drawable) {
		// Works on any view, not only text views; a null drawable clears the background.
		view.setBackground(drawable);
	}
}

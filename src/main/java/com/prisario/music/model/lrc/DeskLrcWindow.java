/*
 * Owns the floating window that holds the desk lyrics view. The constructor sets the window to the
 * shorter screen side minus 10 dp on each side, anchors it at the top left, and restores its y
 * from AppSettings, defaulting to vertically centred. show and hide add or remove the view only
 * when the added flag says the window is not already in that state. updatePosition moves the
 * window vertically and saves the new y.
 */
package com.prisario.music.model.lrc;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.prisario.music.util.AppSettings;
import com.lb.library.DensityUtils;
import com.lb.library.DisplayUtils;

public class DeskLrcWindow {

	private int screenHeight;
	private int windowWidth;
	private int windowHeight;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private boolean added;

	public DeskLrcWindow(Context context, int height) {
		screenHeight = DisplayUtils.getMaxScreenSide(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal: the window takes no key input and touches outside it
		// reach the windows beneath.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// With a short side of 1080 px and 10 dp at 30 px, the width is 1080 - 60 = 1020.
		windowWidth = DisplayUtils.getMinScreenSide(context) - DensityUtils.dp2px(context, 10) * 2;
		layoutParams.width = windowWidth;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowHeight = height;
		layoutParams.height = windowHeight;
		// The default centres the window: a 1920 px screen and 400 px height give y = 760.
		layoutParams.y = AppSettings.getInstance().getDeskLrcY((screenHeight - windowHeight) / 2);
		layoutParams.x = DensityUtils.dp2px(context,10);
	}

	public void show(View view){
		if (!added){
			added = true;
			windowManager.addView(view, layoutParams);	
		}
	}
	
	/**
	 * dy is a pixel delta; y is clamped to [0, screenHeight - height], and both the window
	 * update and the saved setting happen only when y changes.
	 */
	public void updatePosition(View view, int height, int dy) {
		layoutParams.width = windowWidth;
		layoutParams.height = height;
		// With screen 1920 and height 400, y 1500 plus dy 100 is clamped to 1520.
		int y = layoutParams.y + dy;
		if (y < 0) {
			y = 0;
		} else if (y > screenHeight - height) {
			y = screenHeight - height;
		}
		if (layoutParams.y != y) {
			layoutParams.y = y;
			windowManager.updateViewLayout(view, layoutParams);
			AppSettings.getInstance().setDeskLrcY(layoutParams.y);
		}
	}
	
	public void hide(View view){
		if (added){
			added = false;
			windowManager.removeView(view);
		}
	}
}

/*
 * Builds a two-color background that shows one color while a view is pressed and enabled and
 * another otherwise, using shared state-set arrays in which a negative attribute means that state
 * must be absent.
 */
package com.lb.library;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateDrawables {		
	public static final int[] EMPTY_STATE_SET = {};	
	
	public static final int[] PRESSED_ENABLED_STATE_SET = {
		android.R.attr.state_pressed, android.R.attr.state_enabled
	};
	
	public static final int[] SELECTED_STATE_SET = {
		android.R.attr.state_selected
	};
	
	public static final int[] CHECKED_STATE_SET = {
		android.R.attr.state_checked
	};
	
	public static final int[] UNCHECKED_STATE_SET = {
		-android.R.attr.state_checked
	};	
	
	public static final int[] DISABLED_STATE_SET = {
		-android.R.attr.state_enabled
	};
		
	public static Drawable createStateDrawable(int unpressedColor, int pressedColor) {
		StateListDrawable returnable = new StateListDrawable();		
		returnable.addState(PRESSED_ENABLED_STATE_SET, new ColorDrawable(pressedColor));
		// StateListDrawable uses the first entry that matches, and an empty set matches every
		// state, so this entry must come after the pressed one or it would always win.
		returnable.addState(EMPTY_STATE_SET, new ColorDrawable(unpressedColor));
		returnable.setState(EMPTY_STATE_SET);		
		return returnable;
	}	
}

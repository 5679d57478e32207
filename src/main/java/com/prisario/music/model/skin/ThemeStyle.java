/*
 * Per-theme styling: an accent `color` plus an optional `background`. The presence of the
 * background alone decides whether the theme counts as light or dark. Colours, icon resources and
 * state-list drawables are all derived from those two fields. Each factory method builds a new
 * drawable on every call. The `copy` methods produce new instances that other code can change
 * independently.
 */
package com.prisario.music.model.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;

import com.lb.library.DensityUtils;
import com.lb.library.StateDrawables;

import media.soufplayer.musicplayer.R;

public class ThemeStyle {
	private Drawable tintBitmap(Context context, int res, int color) {
		Bitmap tinted = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res);
			Canvas canvas = null;
			Paint paint = null;
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// LightingColorFilter multiplies each RGB channel of the icon by the matching channel
			// of `color`, which recolours a white icon to the accent colour.
			paint.setColorFilter(new LightingColorFilter(color, 1));
			tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(tinted);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			if (bitmap != null && bitmap != tinted) {
				// The source is recycled only after it has been drawn into the new ARGB_8888 copy.
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If decoding or drawing throws, `tinted` stays null and the returned drawable wraps no
		// bitmap.
		return new BitmapDrawable(context.getResources(), tinted);
	}

	public int color;
	public Drawable background;

	public int getIconRes(int action) {
		return getIconResForMode(action, false);
	}

	/**
	 * Each known action code picks a light/night resource pair, with the night variant used when
	 * the theme is not light. Only codes -5, -4, -8, 1 and the default branch also look at `grid`.
	 */
	public int getIconResForMode(int action, boolean grid) {
		int icon;
		if (action == -1) {
			icon = !isLightTheme() ? R.drawable.th_music_night : R.drawable.th_music;
		} else if (action == -5) {
			icon = grid ? (!isLightTheme() ? R.drawable.th_album_grid_night : R.drawable.th_album_grid) : (!isLightTheme() ? R.drawable.th_album_night : R.drawable.th_album);
		} else if (action == -4) {
			icon = grid ? (!isLightTheme() ? R.drawable.th_artist_grid_night : R.drawable.th_artist_grid) : (!isLightTheme() ? R.drawable.th_artist_night : R.drawable.th_artist);
		} else if (action == -6) {
			icon = !isLightTheme() ? R.drawable.th_folder_night : R.drawable.th_folder;
		} else if (action == -3) {
			icon = !isLightTheme() ? R.drawable.ic_recent_add_night : R.drawable.ic_recent_add;
		} else if (action == -2) {
			icon = !isLightTheme() ? R.drawable.ic_recent_play_night : R.drawable.ic_recent_play;
		} else if (action == -8) {
			icon = grid ? (!isLightTheme() ? R.drawable.th_genres_grid_night : R.drawable.th_genres_grid) : (!isLightTheme() ? R.drawable.th_genres_night : R.drawable.th_genres);
		} else if (action == 1) {
			icon = grid ? (!isLightTheme() ? R.drawable.ic_favourite_grid_night : R.drawable.ic_favourite_grid) : (!isLightTheme() ? R.drawable.ic_favourite_night : R.drawable.ic_favourite);
		} else {
			icon = grid ? (!isLightTheme() ? R.drawable.th_grid_list_night : R.drawable.th_grid_list) : (!isLightTheme() ? R.drawable.th_list_night : R.drawable.th_list);
		}
		return icon;
	}

	public ColorFilter getColorFilter() {
		// A new filter is made on each call, so later changes to `color` are picked up.
		return new LightingColorFilter(color, 1);
	}

	public Drawable createRoundRectDrawable(Context context) {
		int radius = DensityUtils.dp2px(context, 8);
		float[] outerRadii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.getPaint().setColor(getTextColor());
		drawable.getPaint().setStyle(Paint.Style.FILL);
		return drawable;
	}

	public int getWhiteColor() {
		return 0xffffffff;
	}

	public Drawable createButtonBackground(Context context) {
		int radius = DensityUtils.dp2px(context, 8);
		float[] outerRadii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
		ShapeDrawable normal = new ShapeDrawable(rr);
		int padding = DensityUtils.dp2px(context, 10);
		normal.setPadding(2 * padding, padding, 2 * padding, padding);
		normal.getPaint().setColor(color);
		normal.getPaint().setStyle(Paint.Style.FILL);
		ShapeDrawable pressed = new ShapeDrawable(rr);
		pressed.setPadding(2 * padding, padding, 2 * padding, padding);
		pressed.getPaint().setColor(color);
		// The pressed state uses the same shape and colour at alpha 128, which is about half
		// opacity.
		pressed.getPaint().setAlpha(128);
		pressed.getPaint().setStyle(Paint.Style.FILL);
		StateListDrawable drawable = new StateListDrawable();
		// A StateListDrawable uses the first entry whose state set matches, and the empty set
		// matches everything. The pressed entry therefore has to be added first, or it would never
		// be chosen.
		drawable.addState(StateDrawables.PRESSED_ENABLED_STATE_SET, pressed);
		drawable.addState(StateDrawables.EMPTY_STATE_SET, normal);
		drawable.setState(StateDrawables.EMPTY_STATE_SET);
		return drawable;
	}

	public int getOverlayColor() {
		// The overlay tint applies only to dark themes; in a light theme it is 0, which adds no
		// colour.
		return isLightTheme() ? 0 : 0x4d000000;
	}

	public Drawable createCheckRectDrawable(Context context) {
		StateListDrawable drawable = new StateListDrawable();
		Drawable checked = tintBitmap(context, R.drawable.ic_rect_checked, color);
		Drawable uncheck = context.getResources().getDrawable(isLightTheme() ? R.drawable.ic_rect_unchecked : R.drawable.ic_rect_unchecked_w);
		drawable.addState(StateDrawables.SELECTED_STATE_SET, checked);
		drawable.addState(StateDrawables.EMPTY_STATE_SET, uncheck);
		drawable.setState(StateDrawables.EMPTY_STATE_SET);
		return drawable;
	}

	public int getTintColor() {
		return isLightTheme() ? color : 0x4d000000;
	}

	public Drawable createCheckCircleDrawable(Context context) {
		StateListDrawable drawable = new StateListDrawable();
		Drawable checked = tintBitmap(context, R.drawable.ic_circle_checked, color);
		Drawable uncheck = context.getResources().getDrawable(isLightTheme() ? R.drawable.ic_circle_unchecked : R.drawable.ic_circle_unchecked_w);
		drawable.addState(StateDrawables.SELECTED_STATE_SET, checked);
		drawable.addState(StateDrawables.EMPTY_STATE_SET, uncheck);
		drawable.setState(StateDrawables.EMPTY_STATE_SET);
		return drawable;
	}

	public Drawable getRippleDrawable() {
		return isLightTheme() ? StateDrawables.createStateDrawable(0xffffffff, 0x0d000000) : StateDrawables.createStateDrawable(0x0dffffff, 0x0d000000);
	}

	public Drawable createTriStateCheckDrawable(Context context) {
		StateListDrawable drawable = new StateListDrawable();
		Drawable disable = tintBitmap(context, R.drawable.ic_rect_checked, 0xcccccccc);
		Drawable checked = tintBitmap(context, R.drawable.ic_rect_checked, color);
		Drawable uncheck = context.getResources().getDrawable(isLightTheme() ? R.drawable.ic_rect_unchecked : R.drawable.ic_rect_unchecked_w);
		// The order is disabled, then selected, then empty, for the same first-match reason. A
		// disabled item shows the grey tint even if it is selected.
		drawable.addState(StateDrawables.DISABLED_STATE_SET, disable);
		drawable.addState(StateDrawables.SELECTED_STATE_SET, checked);
		drawable.addState(StateDrawables.EMPTY_STATE_SET, uncheck);
		drawable.setState(StateDrawables.EMPTY_STATE_SET);
		return drawable;
	}

	public int getTextColor() {
		return isLightTheme() ? 0xffffffff : 0x0dffffff;
	}

	public Drawable createPlainCheckDrawable(Context context) {
		StateListDrawable drawable = new StateListDrawable();
		Drawable checked = context.getResources().getDrawable(R.drawable.ic_rect_checked);
		Drawable uncheck = context.getResources().getDrawable(isLightTheme() ? R.drawable.ic_rect_unchecked : R.drawable.ic_rect_unchecked_w);
		drawable.addState(StateDrawables.SELECTED_STATE_SET, checked);
		drawable.addState(StateDrawables.EMPTY_STATE_SET, uncheck);
		drawable.setState(StateDrawables.EMPTY_STATE_SET);
		return drawable;
	}

	public Drawable getDividerDrawable() {
		return StateDrawables.createStateDrawable(0x1affffff, 0x0dffffff);
	}

	public int getTitleColor() {
		return isLightTheme() ? 0xff333333 : 0xffffffff;
	}

	public int getSubtitleColor() {
		return isLightTheme() ? 0xff787878 : 0x80ffffff;
	}

	public int getPressedColor() {
		return isLightTheme() ? 0x1a000000 : 0x1affffff;
	}

	public Drawable createProgressDrawable() {
		Drawable bgDrawable = new ColorDrawable(isLightTheme() ? 0x29000000 : 0x1affffff);
		Drawable proDrawable = new ColorDrawable(color);
		ClipDrawable clipDrawable = new ClipDrawable(proDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		LayerDrawable drawable = new LayerDrawable(new Drawable[] { bgDrawable, clipDrawable });
		drawable.setId(0, android.R.id.background);
		// These ids let a ProgressBar find the track and the clipped fill. The ClipDrawable
		// reveals the fill from the left in proportion to its level.
		drawable.setId(1, android.R.id.progress);
		return drawable;
	}

	public boolean isLightTheme() {
		// Setting any background, including the ColorDrawable from `copyWithColorDrawable`,
		// switches every light/dark choice in this class to the dark variant.
		return background == null;
	}

	public ThemeStyle copyWithColorDrawable() {
		ThemeStyle style = new ThemeStyle();
		style.color = color;
		// The copy gets a background, so it always reports a dark theme whatever the source was.
		style.background = new ColorDrawable(color);
		return style;
	}

	public ThemeStyle copy() {
		ThemeStyle style = new ThemeStyle();
		style.color = color;
		// The background drawable object is shared with the source, not duplicated.
		style.background = background;
		return style;
	}

}

/*
 * Horizontal seek bar drawn from two drawables. The progress drawable fills `trackRect` and the
 * thumb fills `thumbRect`; both rectangles are recomputed from the view size and `progress`. A
 * touch down jumps to the touched position unless it lands on the thumb. A move shifts progress by
 * the horizontal distance since the last applied point. Any other action ends tracking. All
 * changes go through `setProgressInternal`, which clamps the value, moves the thumb, redraws and
 * notifies the listener. `getColor` returns white here; subclasses override it to map progress to
 * a colour.
 */
package com.prisario.music.model.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.attrs.StyleableIds;
import com.lb.library.StateDrawables;

public class ColorSeekBar extends View {

	private Drawable thumb;
	private Drawable progressDrawable;
	private int progress = 0;
	private int max = 100;
	private Rect trackRect = new Rect();
	private Rect thumbRect = new Rect();
	private PointF touchPoint = new PointF();
	private OnColorSeekBarChangeListener listener;
	private int trackHeight = 0;

	public ColorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = getResources().obtainAttributes(attrs, StyleableIds.Styleable.SeekBar);
		thumb = a.getDrawable(StyleableIds.Styleable.SeekBar_seekThumb);
		progressDrawable = a.getDrawable(StyleableIds.Styleable.SeekBar_seekProgressDrawable);
		progress = a.getInt(StyleableIds.Styleable.SeekBar_seekProgress, progress);
		trackHeight = a.getDimensionPixelOffset(StyleableIds.Styleable.SeekBar_seekProgressHeight, trackHeight);
		max = a.getInt(StyleableIds.Styleable.SeekBar_seekMax, max);
		a.recycle();
	}

	private void seekToTouch(float eventX, float eventY) {
		// A tap inside the thumb's horizontal span keeps the current value, so the following drag
		// starts from the thumb without a jump.
		if ((eventX >= thumbRect.left) && (eventX <= thumbRect.right)) {
			return;
		}
		// The value is truncated. With the track at x 0..200 and max 100, a tap at x = 150 gives
		// 75.
		int progress = (int) ((eventX - trackRect.left) / trackRect.width() * max);
		setProgressInternal(progress, true);
	}

	private void updateBounds(int width, int height) {
		if (width == 0 || height == 0)
			return;
		// Zero means no height attribute was given, so a quarter of the view height is used and
		// then kept.
		if (trackHeight == 0)
			trackHeight = height / 4;
		trackRect.set(0, 0, width - getPaddingLeft() - getPaddingRight(), trackHeight);
		trackRect.offsetTo(getPaddingLeft(), (height - trackHeight) / 2);
		thumbRect.set(0, 0, height - getPaddingTop() - getPaddingBottom(), height - getPaddingTop() - getPaddingBottom());
		// The thumb's left edge moves across the track width minus the thumb width. For example,
		// take a 200x40 view with no padding, max 100 and progress 50. The track is
		// (0,15)-(200,25), the thumb is 40x40, and its left edge is 0 + 160 × 50 / 100 = 80.
		thumbRect.offsetTo((int) (trackRect.left + (float) ((trackRect.width() - thumbRect.width()) * progress) / max), (height - thumbRect.height()) / 2);
	}

	private void setProgressInternal(int progress, boolean fromUser) {
		if (progress < 0)
			progress = 0;
		if (progress > max)
			progress = max;
		// Repeated user values are dropped to avoid redundant callbacks. Programmatic calls always
		// notify, even when the value is unchanged.
		if (fromUser && this.progress == progress) {
			return;
		}
		this.progress = progress;
		updateBounds(getWidth(), getHeight());
		invalidate();
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
	}

	private void drawProgress(Canvas canvas) {
		if (progressDrawable != null) {
			progressDrawable.setBounds(trackRect);
			progressDrawable.draw(canvas);
		}
	}

	private void drawThumb(Canvas canvas) {
		if (thumb != null) {
			thumb.setBounds(thumbRect);
			thumb.draw(canvas);
		}
	}

	private boolean dragBy(float dx, float dy) {
		// Vertical movement is ignored. With max 100 and a 200px track, a 1px move truncates to 0
		// and returns false. The touch point is then left in place, so small moves add up until a
		// 2px offset gives one step.
		int delta = (int) (this.max * dx / trackRect.width());
		if (delta != 0) {
			setProgressInternal(delta + progress, true);
			return true;
		} else {
			return false;
		}
	}

	public int getColor() {
		// The base bar carries no colour mapping; `HueSeekBar` and `SVSeekBar` override this.
		return 0xffffffff;
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	protected void onDraw(Canvas canvas) {
		drawProgress(canvas);
		drawThumb(canvas);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateBounds(w, h);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setPressed(true);
			seekToTouch(event.getX(), event.getY());
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			touchPoint.set(event.getX(), event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (dragBy(event.getX() - touchPoint.x, event.getY() - touchPoint.y)) {
				touchPoint.set(event.getX(), event.getY());
			}
		} else {
			// ACTION_UP, ACTION_CANCEL and any other action all end tracking here.
			setPressed(false);
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
		}
		return true;
	}

	public void setMax(int max) {
		// A value below 1 falls back to 100. This also keeps the divisions by `max` in
		// `updateBounds` and `getHue` from dividing by zero.
		if (max < 1) {
			max = 100;
		}
		if (this.max != max) {
			this.max = max;
			updateBounds(getWidth(), getHeight());
			invalidate();
		}
	}

	public void setOnSeekBarChangeListener(OnColorSeekBarChangeListener listener) {
		this.listener = listener;
	}

	public void setPressed(boolean pressed) {
		int[] state = pressed ? StateDrawables.PRESSED_ENABLED_STATE_SET : StateDrawables.EMPTY_STATE_SET;
		if (thumb != null) {
			thumb.setState(state);
		}
		invalidate();
	}

	public void setProgress(int progress) {
		setProgressInternal(progress, false);
	}

	public void setProgressDrawable(Drawable progressDrawable) {
		this.progressDrawable = progressDrawable;
		invalidate();
	}

	public void setThumb(Drawable thumb) {
		this.thumb = thumb;
		invalidate();
	}

	public interface OnColorSeekBarChangeListener {
		void onStartTrackingTouch(ColorSeekBar seekBar);

		void onProgressChanged(ColorSeekBar seekBar, int progress, boolean fromUser);

		void onStopTrackingTouch(ColorSeekBar seekBar);
	}

}

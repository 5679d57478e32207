/*
 * Draws a rotary knob as layered drawables: a thumb, nine dots on a ring from -120 to 120 degrees
 * in 30-degree steps, and an indicator turned to the current angle. Dragging rotates the angle by
 * the signed angle between the last recorded touch and the new one around the view centre, clamped
 * to -120..120. The listener gets progress (angle + 120) / 240, and setProgress runs the inverse,
 * so angle 0 is 0.5 and setProgress(0.25) gives -60.
 */
package com.prisario.music.model.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import media.soufplayer.musicplayer.R;

public class RotatView extends View{
	float centerX,centerY;
			
	
	private Drawable thumbDrawable; //游标
	private Drawable dotDrawable;//圆点
	private Drawable thumbPressedDrawable;//按下时的游标
	private Drawable dotLightDrawable;
	private Drawable indicatorDrawable;//指示线
	private boolean pressed;
	private Point lastTouch;
	private OnRotateListener rotateListener;
	/**
	 * Replaced in init by a dimension resource; the space between the dot ring and the thumb.
	 */
	private int thumbSpacing=14; //距离
	
	/**
	 * Degrees clockwise from straight up, held in -120..120.
	 */
	private int angle=-120;

	public RotatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	
	public interface OnRotateListener {
		void onRotate(RotatView view, float progress); 
	}

	/**
	 * Signed angle in whole degrees from the from-vector to the to-vector around the pivot,
	 * positive when the cross product is positive. A point on the pivot gives 0.
	 */
	public static int computeAngle(float pivotX, float pivotY, float fromX,
			float fromY, float toX, float toY) {
		float dA_x = fromX - pivotX;
		float dA_y = fromY - pivotY;
		float dB_x = toX - pivotX;
		float dB_y = toY - pivotY;
		float m = (float) Math.sqrt(dA_x * dA_x + dA_y * dA_y)
				* (float) Math.sqrt(dB_x * dB_x + dB_y * dB_y);
		if (m == 0) {
			return 0;
		}
		// acos of the normalized dot product gives only the size, 0 to 180 degrees.
		float rawA = (float) Math.toDegrees((float) Math.acos((dA_x * dB_x + dA_y * dB_y)/ m));
		PointF v1 = new PointF(fromX - pivotX, fromY - pivotY);
		PointF v2 = new PointF(toX - pivotX, toY - pivotY);
		// On screen y grows downward, so a positive cross product is a clockwise turn, matching
		// Canvas.rotate.
		float cross = v1.x * v2.y - v1.y * v2.x;
		if (cross < 0) { // counterclockwise
			rawA = -rawA;
		}
		// The cast truncates toward zero, so a turn under one degree is 0.
		return (int) rawA;
	}

	private void init() {
		lastTouch = new Point();
		thumbSpacing=getResources().getDimensionPixelSize(R.dimen.equalizer_thumb_spacing);
		thumbDrawable = getResources().getDrawable(R.drawable.equalizer_circle_thumb);
		thumbPressedDrawable = getResources().getDrawable(R.drawable.equalizer_circle_thumb_pressed);
		dotDrawable = getResources().getDrawable(R.drawable.equalizer_dot);
		dotLightDrawable = getResources().getDrawable(R.drawable.equalizer_dot_light);
		indicatorDrawable=getResources().getDrawable(R.drawable.equalizer_indicator);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = pressed ? thumbPressedDrawable : thumbDrawable;
		drawable.draw(canvas);
		//下面的小点
		for (int rotate = -120; rotate <= 120; rotate += 30) {
			canvas.save(); 
			canvas.rotate(rotate, centerX, centerY);
			// At the minimum angle no dot is lit; otherwise every dot up to the angle is, e.g. 5
			// of 9 at angle 0.
			if (angle != -120 && rotate <= angle) {
				dotLightDrawable.draw(canvas);
			} else {
				dotDrawable.draw(canvas);
			}
			canvas.restore();			
		}
		//线
		canvas.save();
		canvas.rotate(angle, centerX, centerY);
		indicatorDrawable.draw(canvas);
		canvas.restore();
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		centerX = w / 2;
		centerY = h / 2;
		// Dots are one seventeenth of the shorter side, clamped to 6..30 px; a 340 px square gives
		// 20.
		int dotSize = Math.min(Math.max(Math.min(w, h) / 17, 6), 30);
		int thumbSize = Math.min(w, h) - thumbSpacing * 2 - dotSize * 2;//约束坐标大小
		
		thumbDrawable.setBounds(0, 0, thumbSize, thumbSize);
		dotDrawable.setBounds(0, 0, dotSize, dotSize);
		thumbDrawable.getBounds().offset((w - thumbSize) / 2, (h - thumbSize) / 2);
		// The dot goes above the thumb at the top of the view with thumbSpacing below it, and
		// rotating the canvas about the centre carries it round the ring.
		dotDrawable.getBounds().offset((w - dotSize) / 2, (h - thumbSize - dotSize * 2 - thumbSpacing * 2) / 2);
		
		// The pressed thumb and indicator share the thumb bounds, the lit dot shares the dot
		// bounds.
		thumbPressedDrawable.setBounds(thumbDrawable.copyBounds());
		indicatorDrawable.setBounds(thumbDrawable.copyBounds()); 
		dotLightDrawable.setBounds(dotDrawable.copyBounds());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouch.x = (int) event.getX();
			lastTouch.y = (int) event.getY();
			pressed = true;
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = computeAngle(centerX, centerY, lastTouch.x, lastTouch.y,
					event.getX(), event.getY());
			// Under a whole degree the reference point stays, so a slow drag adds up.
			if (delta == 0) {
				break;
			}
			angle += delta;
			// Clamped after adding, so dragging past either end holds the knob there.
			angle = Math.min(120, Math.max(-120, angle));
			if (rotateListener != null) {
				rotateListener.onRotate(this, (angle + 120) / 240f);
			}
			lastTouch.x = (int) event.getX();
			lastTouch.y = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			break;
		}
		invalidate();
		// Every event while enabled is consumed, so this view keeps the rest of the gesture.
		return true;
	}

	public void setOnRotateChangedListener(OnRotateListener listener) {
		rotateListener = listener;
	}

	public void setProgress(double progress) {
		angle = (int) (240 * progress - 120);
		invalidate();
	}

}

/*
 * Draws a radar-style scan indicator: four concentric rings, a plus and a cross through the
 * centre, and a filled disc whose sweep-gradient shader is rotated by `sweepAngle`.
 * `startAnimation` starts a self-rescheduling handler loop that adds 2 degrees every 15 ms.
 * `stopAnimation` halts the loop on the spot. `requestStop` lets the loop run on until the angle
 * comes back to 270. `setProgress` sets the angle directly instead of animating it.
 */
package com.prisario.music.model.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class MusicScanProgressView extends View {
    private SweepGradient shader;
    private float sweepAngle = 270;
    private boolean animating = false;
    private int color = 0xff0d96ff;
    private boolean stopRequested = false;
    /**
     * This handler is built without an explicit Looper, so it uses the looper of the thread that
     * constructs the view. Each message redraws the view and schedules the next one.
     */
    Handler animationHandler = new Handler() {
        public void handleMessage(Message msg) {
            sweepAngle += 2;
            sweepAngle = sweepAngle % 360;
            invalidate();
            if (!stopRequested) {
                animationHandler.sendEmptyMessageDelayed(0, 15);
            } else {
                // The loop parks only when the angle equals 270 exactly. Starting from 270 in
                // steps of 2 modulo 360, that happens after 180 steps, one full turn of about 2.7
                // seconds.
                if (stopRequested && sweepAngle != 270) {
                    animationHandler.sendEmptyMessageDelayed(0, 15);
                } else {
                    stopRequested = false;
                }
            }
        }
    };
    private Paint fillPaint;
    private Paint strokePaint;

    public MusicScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);
        strokePaint.setColor(color);
    }

    private void updateShader(int w, int h) {
        strokePaint.setColor(color);
        if (w > 0 && h > 0) {
            // The first two stops have a zero alpha byte, so the disc fades from transparent into
            // `color` around the sweep. The stops are spread evenly because the positions argument
            // is null.
            shader = new SweepGradient(w / 2f, h / 2f, new int[] { 0xffffff, 0xffffff, color }, null);
            fillPaint.setShader(shader);
            invalidate();
        }
    }

    public void startAnimation() {
        if (!animating) {
            animating = true;
            // A pending requestStop would otherwise park the restarted loop at 270.
            stopRequested = false;
            animationHandler.removeMessages(0);
            animationHandler.sendEmptyMessage(0);
        }
    }

    public void stopAnimation() {
        if (animating) {
            animating = false;
            // The angle is left wherever it was, unlike `requestStop`.
            animationHandler.removeMessages(0);
        }
    }

    public void requestStop() {
        if (animating) {
            animating = false;
            stopRequested = true;
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float x = w / 2;
        float y = h / 2;
        // Radius is half the smaller side. With r = 100 the rings have radii 98, 73, 48 and 23,
        // and only the outermost (i == 3) gets the 3px stroke.
        float r = w > h ? h / 2 : w / 2;
        for (int i = 3; i >= 0; i--) {
            if (i == 3) {
                strokePaint.setStrokeWidth(3);
            } else {
                strokePaint.setStrokeWidth(2);
            }
            canvas.drawCircle(x, y, r * (i + 1) / 4 - 2, strokePaint);
        }
        //draw a "+"
        float a = (float) (r / Math.sqrt(2));
        float left = x - r;
        float top = y - r;
        canvas.drawLine(left, top + r, left + 2 * r, top + r, strokePaint);
        canvas.drawLine(left + r, top, left + r, top + 2 * r, strokePaint);
        //draw a "x"
        canvas.drawLine(left + r - a, top + r - a, left + r + a, top + r + a, strokePaint);
        canvas.drawLine(left + r + a, top + r - a, left + r - a, top + r + a, strokePaint);

        canvas.save();
        // Rotating the canvas around the centre turns the gradient's seam, which produces the
        // sweep. `save`/`restore` keeps the rotation from affecting later drawing.
        canvas.rotate(sweepAngle, x, y);
        canvas.drawCircle(x, y, r, fillPaint);
        canvas.restore();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader(w, h);
    }

    public void setColor(int color) {
        this.color = color;
        updateShader(getWidth(), getHeight());
    }

    public void setProgress(float progress) {
        // Progress 0 gives -90 and progress 1 gives 269. The value is not wrapped, and it is
        // posted so that other threads can call this method.
        this.sweepAngle = 359f * progress - 90;
        postInvalidate();
    }
}

package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Now playing" bars shown on the playing row: bottom-aligned bars of equal width and gaps whose
 * heights swing with time, redrawn every 100 ms while visible and attached.
 */
public class PlayStateView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int num = 1;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // Each run queues the next one, so callers must remove a pending tick before posting,
            // or ticks would double up.
            postDelayed(this, 100);
        }
    };

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Number of bars (at least 1).
     */
    public void setNum(int num) {
        this.num = Math.max(1, num);
        invalidate();
    }

    /**
     * Shows (VISIBLE) and animates, or hides (GONE) and stops, the bars.
     */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        // Removing first leaves a single pending tick even when this is called with true
        // repeatedly.
        removeCallbacks(tick);
        if (visible) {
            post(tick);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(tick);
        // Resumes only if still visible, since setVisibility(false) may have hidden the view while
        // it was detached.
        if (getVisibility() == VISIBLE) {
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    /**
     * Bar i is (0.3 + 0.7 × |sin(t + i)|) of the height, t running in fifths of a second.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // num bars and num - 1 gaps share the width equally, e.g. 3 bars in 100 px are 20 px each.
        float width = getWidth() / (2f * num - 1);
        // One unit of t is 200 ms. Bar i is offset by i radians, so neighbouring bars swing out of
        // step.
        double t = SystemClock.uptimeMillis() / 200.0;
        for (int i = 0; i < num; i++) {
            float height = (float) (0.3 + 0.7 * Math.abs(Math.sin(t + i))) * getHeight();
            canvas.drawRect(2 * i * width, getHeight() - height, (2 * i + 1) * width, getHeight(), paint);
        }
    }
}

package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DensityUtils;
import com.prisario.attrs.StyleableIds;

/**
 * Playback progress bar of the now-playing screen (not android.widget.SeekBar): a track drawable
 * whose level shows the played part, and a round thumb as tall as the view's inner height. A max of
 * 0 or less means no range: the thumb stays at the start and touches are ignored.
 */
public class SeekBar extends View {

    /**
     * At 0 or less the bar has no range: touches return false and the thumb stays at the start.
     */
    private int max;
    private int progress;
    private Drawable progressDrawable;
    private Drawable thumb;
    private int trackHeight;
    private final Rect trackRect = new Rect();
    /**
     * True while the user drags; programmatic progress is ignored meanwhile.
     */
    private boolean dragging;
    private OnSeekBarListener listener;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getResources().obtainAttributes(attrs, StyleableIds.Styleable.SeekBar);
        max = a.getInt(StyleableIds.Styleable.SeekBar_seekMax, 100);
        progress = a.getInt(StyleableIds.Styleable.SeekBar_seekProgress, 0);
        thumb = a.getDrawable(StyleableIds.Styleable.SeekBar_seekThumb);
        progressDrawable = a.getDrawable(StyleableIds.Styleable.SeekBar_seekProgressDrawable);
        trackHeight = a.getDimensionPixelSize(StyleableIds.Styleable.SeekBar_seekProgressHeight, DensityUtils.dp2px(context, 3));
        a.recycle();
        if (thumb == null) {
            GradientDrawable oval = new GradientDrawable();
            oval.setShape(GradientDrawable.OVAL);
            oval.setColor(Color.WHITE);
            thumb = oval;
        }
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Ignored while the user drags; otherwise clamps to 0..max and reports with fromUser false.
     */
    public void setProgress(int progress) {
        if (dragging) {
            return;
        }
        // Clamps to 0..max. If max is 0 or less the result is 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
        if (listener != null) {
            listener.onSeekProgress(this, this.progress, false);
        }
    }

    /**
     * The track; drawn with level progress × 10000 / max, so a ClipDrawable layer shows the
     * played part.
     */
    public void setProgressDrawable(Drawable drawable) {
        this.progressDrawable = drawable;
        invalidate();
    }

    public void setThumbColorFilter(ColorFilter filter) {
        // The thumb is never null here, because the constructor puts a white oval in place of a
        // missing drawable.
        thumb.setColorFilter(filter);
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * The track runs between the centres of the thumb at its two ends.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int inner = h - getPaddingTop() - getPaddingBottom();
        // The track is centred vertically within the padding.
        int top = getPaddingTop() + (inner - trackHeight) / 2;
        // Inset by half the thumb size at each end, and the right edge is kept at or after the
        // left so the width is never negative. E.g. width 300, height 40 and no padding give a
        // track from 20 to 280.
        trackRect.set(getPaddingLeft() + inner / 2, top,
                Math.max(getPaddingLeft() + inner / 2, w - getPaddingRight() - inner / 2), top + trackHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float played = max > 0 ? (float) progress / max : 0;
        if (progressDrawable != null) {
            progressDrawable.setBounds(trackRect);
            // Level runs 0..10000, e.g. progress 30 of max 120 gives 2500.
            progressDrawable.setLevel((int) (played * 10000));
            progressDrawable.draw(canvas);
        }
        int inner = getHeight() - getPaddingTop() - getPaddingBottom();
        // The thumb centre follows the track, e.g. 0.25 played on the track above puts x at 20 +
        // 65 = 85.
        int x = trackRect.left + (int) (trackRect.width() * played);
        thumb.setBounds(x - inner / 2, getPaddingTop(), x + inner / 2, getPaddingTop() + inner);
        thumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the whole gesture to the parent.
        if (max <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Set before the first seek, so setProgress calls arriving during the drag cannot
                // move the thumb back.
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartSeek(this);
                }
                // The DOWN position seeks as a move does.
            case MotionEvent.ACTION_MOVE:
                // A touch left of the track gives a negative value; the next line clamps it to
                // 0..max.
                int p = (int) ((event.getX() - trackRect.left) / trackRect.width() * max);
                p = Math.max(0, Math.min(p, max));
                // Only real changes are reported. A MOVE without a DOWN seen here is ignored.
                if (dragging && p != progress) {
                    progress = p;
                    invalidate();
                    if (listener != null) {
                        listener.onSeekProgress(this, p, true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared on both UP and CANCEL, so setProgress takes effect again and onStopSeek
                // is always paired with onStartSeek.
                dragging = false;
                if (listener != null) {
                    listener.onStopSeek(this);
                }
                break;
        }
        return true;
    }

    /**
     * Told when a drag starts, moves and ends; {@code fromUser} is false for programmatic changes.
     */
    public interface OnSeekBarListener {
        void onStartSeek(SeekBar bar);

        void onSeekProgress(SeekBar bar, int progress, boolean fromUser);

        void onStopSeek(SeekBar bar);
    }
}

package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DensityUtils;
import com.prisario.attrs.StyleableIds;

/**
 * Flat progress bar with a round thumb: vertical for the equalizer bands (0 at the bottom, 1 at
 * the top), horizontal for the volume (0 at the left). The thumb's radius is half the inner size
 * across the axis, and its centre stays one radius inside either end.
 */
public class ColorProgressBar extends View {

    private float progress;
    private OnProgressChangedListener listener;
    private final int progressColor;
    private final int backgroundProgressColor;
    private final float progressHeight;
    private final Drawable thumb;
    private final boolean vertical;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.ColorProgressBar);
        progress = a.getFloat(StyleableIds.Styleable.ColorProgressBar_progress, 0);
        progressColor = a.getColor(StyleableIds.Styleable.ColorProgressBar_progressColor, 0xFF279CFB);
        progressHeight = a.getDimension(StyleableIds.Styleable.ColorProgressBar_progressHeight,
                DensityUtils.dp2px(context, 4));
        thumb = a.getDrawable(StyleableIds.Styleable.ColorProgressBar_thumb);
        backgroundProgressColor = a.getColor(StyleableIds.Styleable.ColorProgressBar_backgroundProgressColor,
                0xFFCCCCCC);
        vertical = a.getBoolean(StyleableIds.Styleable.ColorProgressBar_isVertical, false);
        a.recycle();
        // Round caps extend each line end by half the stroke width, rounding the ends of the
        // track.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Progress in 0..1.
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Sets the progress, clamped to 0..1; the listener is told with fromUser false.
     */
    public void setProgress(float progress) {
        updateProgress(progress, false);
    }

    /**
     * Vertical centre of the thumb in the parent's coordinates.
     */
    public float getThumbCenterY() {
        // A horizontal thumb is centred across the full height, so its Y is the view's middle.
        return vertical ? getTop() + thumbCenter() : getTop() + getHeight() / 2f;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    private void updateProgress(float progress, boolean fromUser) {
        // Clamping covers touches beyond either end of the track.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
        if (listener != null) {
            // The listener gets the clamped value and is called even when the value did not
            // change.
            listener.onProgressChanged(this, fromUser, this.progress);
        }
    }

    private float thumbRadius() {
        // The radius comes from the inner size across the axis, e.g. width 40 with 8 padding on
        // each side gives 12.
        return vertical ? (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f
                : (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /**
     * Length of the thumb centre's path along the axis.
     */
    private float trackLength() {
        // E.g. height 200 with radius 12 leaves 176 for the thumb centre to travel.
        return (vertical ? getHeight() : getWidth()) - 2 * thumbRadius();
    }

    /**
     * Thumb centre along the axis, in this view's coordinates.
     */
    private float thumbCenter() {
        // Vertical is inverted so that 1 is at the top. With the numbers above, progress 0.25 puts
        // the centre at 12 + 0.75 × 176 = 144.
        return thumbRadius() + (vertical ? 1 - progress : progress) * trackLength();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float across = vertical ? getPaddingLeft() + r : getHeight() / 2f;
        // Start is the 0 end: the bottom when vertical, the left when horizontal. The filled part
        // runs from there to the thumb.
        float start = vertical ? getHeight() - r : r;
        float end = vertical ? r : getWidth() - r;
        float thumbAt = thumbCenter();
        paint.setStrokeWidth(progressHeight);
        paint.setColor(backgroundProgressColor);
        drawTrack(canvas, across, start, end);
        paint.setColor(progressColor);
        drawTrack(canvas, across, start, thumbAt);
        float cx = vertical ? across : thumbAt;
        float cy = vertical ? thumbAt : across;
        if (thumb != null) {
            thumb.setBounds(Math.round(cx - r), Math.round(cy - r), Math.round(cx + r), Math.round(cy + r));
            thumb.draw(canvas);
        } else {
            // Without a thumb drawable, the circle is drawn with the paint still set to the
            // progress colour.
            canvas.drawCircle(cx, cy, r, paint);
        }
    }

    private void drawTrack(Canvas canvas, float across, float from, float to) {
        if (vertical) {
            canvas.drawLine(across, from, across, to, paint);
        } else {
            canvas.drawLine(from, across, to, across, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parent views such as scroll containers from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch point sets the progress
            case MotionEvent.ACTION_MOVE:
                float along = (vertical ? event.getY() : event.getX()) - thumbRadius();
                // The touch point is mapped to the thumb centre's path, e.g. a touch at Y 56 on
                // the bar above gives 1 - 44/176 = 0.75.
                updateProgress(vertical ? 1 - along / trackLength() : along / trackLength(), true);
                break;
        }
        return true;
    }

    /**
     * Told of every progress change; {@code fromUser} is false for {@link #setProgress}.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(ColorProgressBar bar, boolean fromUser, float progress);
    }
}

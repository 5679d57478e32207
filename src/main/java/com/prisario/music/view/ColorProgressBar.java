package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical progress bar of the equalizer (0 at the bottom, 1 at the top). Skeleton: it keeps the
 * progress and the listener; drawing and touch come with the equalizer (#9).
 */
public class ColorProgressBar extends View {

    private float progress;
    private OnProgressChangedListener listener;

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Progress in 0..1.
     */
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Vertical centre of the thumb in the parent's coordinates.
     */
    public float getThumbCenterY() {
        return getTop() + (1 - progress) * getHeight();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Told of every progress change; {@code fromUser} is false for {@link #setProgress}.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(ColorProgressBar bar, boolean fromUser, float progress);
    }
}

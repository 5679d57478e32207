package com.prisario.music.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Playback progress bar of the now-playing screen (not android.widget.SeekBar). Skeleton: it keeps
 * its values; drawing and dragging come with the now-playing screen (#5).
 */
public class SeekBar extends View {

    private int max;
    private int progress;
    private Drawable progressDrawable;
    private ColorFilter thumbColorFilter;
    private OnSeekBarListener listener;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProgressDrawable(Drawable drawable) {
        this.progressDrawable = drawable;
    }

    public void setThumbColorFilter(ColorFilter filter) {
        this.thumbColorFilter = filter;
    }

    public void setOnSeekBarChangeListener(OnSeekBarListener listener) {
        this.listener = listener;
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

package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Now playing" bars shown on the playing row. Skeleton: it keeps colour and bar count; the
 * drawing and animation come with the now-playing screen (#5).
 */
public class PlayStateView extends View {

    private int color;
    private int num = 1;

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Number of bars (at least 1).
     */
    public void setNum(int num) {
        this.num = Math.max(1, num);
    }

    /**
     * Shows (VISIBLE) or hides (GONE) the bars.
     */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}

package com.prisario.music.model.lrc;

import android.text.TextPaint;

/**
 * Timed lyric lines of one song for {@link LrcView}. Skeleton: always empty yet (#8).
 */
public class LrcParser {
	/**
	 * Whether the lines have been wrapped to the view width by {@link #measure}.
	 */
	public boolean measured;

	public LrcParser() {
	}

	/**
	 * Takes the lyrics from the callback; null clears them.
	 */
	public void setCallback(LrcLoader.LrcLoadCallback callback) {
	}

	public boolean isEmpty() {
		return true;
	}

	/**
	 * Wraps the lines to {@code width} with {@code paint}.
	 */
	public void measure(TextPaint paint, int width) {
	}

	/**
	 * Index of the line playing at {@code time} (ms), or -1.
	 */
	public int findLine(long time) {
		return -1;
	}

	/**
	 * The line at {@code index}; "" outside the lines (including -1).
	 */
	public String getLine(int index) {
		return "";
	}

	public int getLineCount() {
		return 0;
	}
}

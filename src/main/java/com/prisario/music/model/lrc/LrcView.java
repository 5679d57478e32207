/*
 * A TextView that draws timed lyrics around the current line: the current line in a larger
 * highlight paint, centred, and the lines above and below in a normal paint that fades with
 * distance. While the LrcParser holds no lyrics it falls back to TextView's own drawing, showing
 * the loading or failure text set through setText. Sizes, row count, spacing and colours come from
 * XML attributes or built-in defaults, and from them lrcHeight, which onMeasure applies for
 * wrap-content heights. updateCurrentLine maps a playback time to a line and redraws;
 * resetToLoading and setLrc switch between loading and loaded states.
 */
package com.prisario.music.model.lrc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.prisario.attrs.StyleableIds;
import com.lb.library.DensityUtils;

import media.soufplayer.musicplayer.R;

@SuppressLint("DrawAllocation")
public class LrcView extends TextView {
	protected LrcParser lrcContent;
	// 歌词画笔
	protected TextPaint normalPaint;
	protected TextPaint highlightPaint;

	protected int lineCount = 3;
	protected int currentLine = 0;
	/**
	 * Gates the fallback message; when false, an empty parser draws nothing.
	 */
	private boolean showMessage;

	protected float normalTextSize;
	protected float highlightTextSize;
	protected float lineSpacing;
	/**
	 * Set in onSizeChanged; onDraw places the surrounding lines with these, while drawLines uses
	 * getWidth and getHeight.
	 */
	protected int viewHeight;
	protected int viewWidth;
	protected CharSequence failedMsg;
	protected CharSequence loadingText;
	protected boolean showLoading = false;

	protected int lrcHeight;
	/**
	 * From the isDeskView attribute; picks the plain failure text instead of the one with an icon.
	 */
	private boolean useSimpleNoLrc;

	public LrcView(Context context) {
		super(context);
		showMessage = true;
		initAttributes(null);
	}

	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		showMessage = true;
		initAttributes(attrs);
	}

	public LrcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		showMessage = true;
		initAttributes(attrs);
	}

	/**
	 * Turns a vertical centre into a drawText baseline: centerY - descent + (bottom - top) / 2;
	 * with descent 5, top -25 and bottom 7 that is centerY + 11.
	 */
	private float centerTextBaseline(Paint textPaint, float centerY) {
		Paint.FontMetrics tm = textPaint.getFontMetrics();
		float ascent = centerY - tm.descent;
		return ascent + (tm.bottom - tm.top) / 2f;
	}

	public static final CharSequence buildNoLrcMessage(Context context) {
		String text = context.getResources().getString(R.string.no_lrc_2);
		SpannableString sb = new SpannableString(text);
		Drawable drawable = context.getResources().getDrawable(R.drawable.music_play_search);
		int size = DensityUtils.dp2px(context, 30);
		drawable.setBounds(0, 0, size, size);
		ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
		// The resource string is expected to contain %s, whose two characters are covered by a 30
		// dp search icon.
		int index = text.indexOf("%s");
		sb.setSpan(span, index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	private void initAttributes(AttributeSet attributeSet) {
		int normalColor = Color.WHITE;
		int highlightColor = Color.rgb(249, 239, 124);
		if (attributeSet != null) {
			TypedArray arrayProps = getContext().obtainStyledAttributes(attributeSet, StyleableIds.Styleable.Lrc);
			// With attributes, the fallback values are raw pixels; without attributes, sizes are
			// converted from sp and dp below.
			normalTextSize = arrayProps.getDimension(StyleableIds.Styleable.Lrc_normalTextSize, 20F);
			highlightTextSize = arrayProps.getDimension(StyleableIds.Styleable.Lrc_currentTextSize, 30F);
			lineCount = arrayProps.getInteger(StyleableIds.Styleable.Lrc_rows, 5);
			useSimpleNoLrc = arrayProps.getBoolean(StyleableIds.Styleable.Lrc_isDeskView, false);
			lineSpacing = arrayProps.getDimension(StyleableIds.Styleable.Lrc_dividerHeight, 10F);
			normalColor = arrayProps.getColor(StyleableIds.Styleable.Lrc_normalTextColor, Color.WHITE);
			highlightColor = arrayProps.getColor(StyleableIds.Styleable.Lrc_currentTextColor, Color.rgb(249, 239, 124));
			arrayProps.recycle();
		} else {
			normalTextSize = DensityUtils.sp2px(getContext(), 18F);
			highlightTextSize = DensityUtils.sp2px(getContext(), 20.0F);
			lineCount = 4;
			lineSpacing = DensityUtils.dp2px(getContext(), 6F);
		}
		// Rows of highlight height plus spacing above, between and below them: with the attribute
		// defaults, 30 * 5 + 10 * 6 = 210.
		lrcHeight = (int) (highlightTextSize * lineCount + lineSpacing * (lineCount + 1));
		normalPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		normalPaint.setTextSize(normalTextSize);
		normalPaint.setTextAlign(Paint.Align.CENTER);
		normalPaint.setColor(normalColor);
		normalPaint.setTypeface(Typeface.DEFAULT);
		highlightPaint.setTextSize(highlightTextSize);
		highlightPaint.setTextAlign(Paint.Align.CENTER);
		highlightPaint.setColor(highlightColor);
		highlightPaint.setTypeface(Typeface.DEFAULT);
		lrcContent = new LrcParser();
		// The TextView's own size, colour and centring are what the message fallback is drawn
		// with.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
		setTextColor(normalColor);
		setGravity(Gravity.CENTER);
		loadingText = getResources().getString(R.string.get_lrc_from_net);
		if (useSimpleNoLrc) {
			failedMsg = LrcView.getNoLrcText(getContext());
		} else {
			failedMsg = buildNoLrcMessage(getContext());
		}
	}

	public static final CharSequence getNoLrcText(Context context) {
		return context.getResources().getString(R.string.no_lrc_1);
	}

	/**
	 * Centres a block of lines vertically and returns its height; two lines at size 30 with
	 * spacing 10 give 70, the first centred at (height - 70) / 2 + 15.
	 */
	public float drawLines(Canvas canvas, String[] lines, Paint paint) {
		float totalHeight;
		if ((lines == null) || (lines.length == 0)) {
			totalHeight = 0.0F;
		} else {
			totalHeight = paint.getTextSize() * lines.length + lineSpacing * (lines.length - 1);
			float y = (getHeight() - totalHeight) / 2.0F + paint.getTextSize() / 2.0F;
			for (String s : lines) {
				canvas.drawText(s, getWidth() / 2, centerTextBaseline(paint, y), paint);
				y = y + paint.getTextSize() + lineSpacing;
			}
		}
		return totalHeight;
	}

	public void resetToLoading() {
		showLoading = true;
		lrcContent.setCallback(null);
		setText(loadingText);
		postInvalidate();
	}

	public synchronized void updateCurrentLine(long time) {
		// A result of -1 is still stored, but skips the redraw.
		currentLine = lrcContent.findLine(time);
		if (currentLine != -1) {
			postInvalidate();
		}
	}

	public int getLrcHeight() {
		return lrcHeight;
	}

	/**
	 * 显示
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (lrcContent.isEmpty()) {
			if (showMessage) {
				super.onDraw(canvas);
			}
		} else {
			// Lyrics are measured once, against the highlight paint and view width, before lines
			// are split on newlines.
			if (!lrcContent.measured) {
				lrcContent.measure(highlightPaint, viewWidth);
			}
			float y;
			String[] lines = lrcContent.getLine(currentLine).split("\n");
			float currentLineHeight = drawLines(canvas, lines, highlightPaint);
			float x = viewWidth / 2;
			float totalLineHeight = normalTextSize + lineSpacing;

			// 绘制当前行之前的歌词
			int alpha = 255;
			// Centre of the first normal line above the highlighted block: half the block above
			// the middle, then one spacing and half a line higher.
			y = (viewHeight - currentLineHeight) / 2 - lineSpacing - normalTextSize / 2;
			for (int k = currentLine - 1; k >= 0; k--) {
				lines = lrcContent.getLine(k).split("\n");
				// Pieces of each earlier line are drawn from last to first so the text reads top
				// to bottom; y moves up only after a piece is drawn.
				for (int i = lines.length - 1; i >= 0; i--, y -= totalLineHeight) {
					// Stops once a line's centre would lie within half a text size of the top
					// edge.
					if (y <= normalTextSize / 2) {
						break;
					}
					// Alpha carries across lyric lines: 235, 215 and so on down to 15 for the
					// twelfth line drawn, then 0 for all further ones.
					if (alpha < 20) {
						alpha = 0;
					} else {
						alpha -= 20;
					}
					normalPaint.setAlpha(alpha);
					canvas.drawText(lines[i], x, centerTextBaseline(normalPaint, y), normalPaint);
				}
			}
			// 绘制当前行之后的歌词
			alpha = 255;
			// Mirrors the upward pass: first centre below the block, moving down until within half
			// a text size of the bottom.
			y = (viewHeight + currentLineHeight) / 2 + lineSpacing + normalTextSize / 2;
			for (int i = currentLine + 1; i < lrcContent.getLineCount(); i++) {
				lines = lrcContent.getLine(i).split("\n");
				for (int j = 0; j < lines.length; j++) {
					if (y >= viewHeight - normalTextSize / 2) {
						break;
					}
					if (alpha < 20) {
						alpha = 0;
					} else {
						alpha -= 20;
					}
					normalPaint.setAlpha(alpha);
					canvas.drawText(lines[j], x, centerTextBaseline(normalPaint, y), normalPaint);
					y = y + totalLineHeight;
				}
			}
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A wrap-content height becomes exactly lrcHeight; exact and unspecified heights pass
		// through unchanged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? MeasureSpec.makeMeasureSpec(lrcHeight, MeasureSpec.EXACTLY) : heightMeasureSpec);
	}

	protected void onSizeChanged(int w, int h, int ow, int oh) {
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		super.onSizeChanged(w, h, ow, oh);
	}

	public void setColor(int color) {
		highlightPaint.setColor(color);
		postInvalidate();
	}

	public void setFailedMsg(CharSequence charSequence) {
		failedMsg = charSequence;
		// While loading, the loading text is on screen, so a new failure message is shown later
		// by setLrc.
		if (!showLoading) {
			setText(failedMsg);
			postInvalidate();
		}
	}

	public void setLrc(LrcLoader.LrcLoadCallback callback) {
		// Leaving the loading state sets the failure text, which shows whenever the parser turns
		// out empty.
		showLoading = false;
		lrcContent.setCallback(callback);
		setText(failedMsg);
		postInvalidate();
	}

	public void setShowMsg(boolean show) {
		showMessage = show;
		// Puts back the text that matches the current state, loading or failure.
		setText(showLoading ? loadingText : failedMsg);
	}
}

/*
 * Shows a bar spectrum from byte data delivered by a VisualizerController, with a falling peak
 * mark above each bar. onDataCaptured stores the absolute value of one byte per bar, and a task
 * posted while attached invalidates every 100 ms. Each onDraw scales the latest data to the view
 * height, moves the peaks and draws. The bar count comes from the width in onSizeChanged, and
 * nothing is drawn until a size, data and an enabled controller are present.
 */
package com.prisario.music.model.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

import java.util.Arrays;

public class VisualizerView extends View implements VisualizerController.OnDataCaptureListener {
	/**
	 * Serializes setData replacing magnitudes with getData reading it.
	 */
	private final Object dataLock = new Object();
	private int[] magnitudes;
	private int[] peaks;
	private int[] peakFrames;
	private int barSpacing;
	private int barCount;
	private int gravity;
	private Paint barPaint;
	private VisualizerController controller;
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			postInvalidate();
			// Reposts itself, so the loop runs until removed on detach.
			postDelayed(this, 100);
		}
	};

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		barSpacing = 5;
		gravity = 1;
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setColor(0x80ffffff);
		barPaint.setStyle(Paint.Style.FILL);
		barSpacing = DensityUtils.dp2px(context, barSpacing);
		barPaint.setStrokeWidth(barSpacing);
	}

	/**
	 * 计算各条的高度，并更新下落中的峰值点位置
	 */
	private int[] computeHeights() {
		int[] heights = null;
		if (getData() != null && barCount > 0) {
			// Copy to barCount entries, so scaling never alters the stored data.
			heights = Arrays.copyOf(getData(), barCount);
		}
		if (heights == null || controller == null || peaks == null) {
			return null;
		}
		int size = getHeight() - barSpacing * 2;
		// A byte's absolute value is at most 128, so this factor keeps the tallest bar within
		// size; height 400 and spacing 15 give size 370 and rate 2.
		int rate = size / 128;
		if (rate <= 0) {
			rate = 1;
		}

		final int heightLen = heights.length;
		// 按视图高度放大各条的数值
		for (int i = 0; i < heightLen; i++) {
			heights[i] *= rate;
		}
		// 峰值点按下落帧数逐渐下落，低于当前高度时重置到条顶
		for (int i = 0; i < heightLen; i++) {
			int fallFrames = peakFrames[i];
			// The drop grows with frames since the last reset; with gravity 1 frames 0 to 3 drop
			// 0, 0, 2 and 4.
			peaks[i] = peaks[i] - gravity * fallFrames * fallFrames / 2;
			peakFrames[i] = fallFrames + 1;
			// A peak at or under the bar top is put back one spacing above it and its fall
			// restarts.
			if (peaks[i] <= heights[i] + barSpacing) {
				peaks[i] = heights[i] + barSpacing;
				peakFrames[i] = 0;
			}
		}
		return heights;
	}

	/**
	 * 加锁读取数据
	 */
	private int[] getData() {
		synchronized (dataLock) {
			return magnitudes;
		}
	}

	/**
	 * 设置数据，并读取要读的字节
	 */
	private void setData(byte[] bytes) {
		synchronized (dataLock) {
			if (bytes == null) {
				magnitudes = null;
			} else {
				// Bars beyond the byte count stay 0, and bytes beyond barCount are ignored.
				magnitudes = new int[barCount];
				int bytesLen = bytes.length;
				// 取各字节的绝对值
				for (int i = 0; i < barCount; i++) {
					if (i < bytesLen) {
						magnitudes[i] = Math.abs(bytes[i]); 
					}
				}
			}
		}
	}

	public void setBarColor(int alpha, int baseColor) {
		int color = Color.argb(alpha, Color.red(baseColor), Color.green(baseColor),
				Color.blue(baseColor));
		barPaint.setColor(color);
		postInvalidate();
	}

	/**
	 * 获取到字节数据后保存
	 */
	@Override
	public void onDataCaptured(byte[] data) {
		setData(data); 
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Ensures one refresh loop even if attach runs twice.
		removeCallbacks(refreshTask);//移除已有的刷新任务
		postDelayed(refreshTask, 0);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(refreshTask);
	}

	/**
	 * 绘制频谱
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int[] heights = computeHeights();// 这里已经把数据处理完了
		if (controller == null || !controller.isEnabled() || heights == null) {
			return;
		}
		// 画布旋转 180
		canvas.rotate(180, getWidth() / 2f, getHeight() / 2f);

		// Bars and gaps are both barSpacing wide; width 300 and spacing 15 give 10 bars, span 285
		// and start 7.5.
		float padding = (getWidth() - barSpacing * (barCount * 2 - 1)) / 2f; 
		for (int i = 0; i < barCount; i++) {

			float peakYPosition = peaks[i]; //点
			canvas.drawPoint(padding, peakYPosition, barPaint);

			float heightYPosition = heights[i];//线
			canvas.drawLine(padding, heightYPosition, padding, 0, barPaint);
			padding += barSpacing * 2;
		}
		// 把画布转回来 180
		canvas.rotate(-180, getWidth() / 2f, getHeight() / 2f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 条形的数量由宽度决定
		barCount = w / (barSpacing * 2);
		peaks = new int[barCount];
		peakFrames = new int[barCount];
	}

	public void setVisualizerHandler(VisualizerController handler) {
		controller = handler;
		controller.setOnDataCaptureListener(this);
	}

}

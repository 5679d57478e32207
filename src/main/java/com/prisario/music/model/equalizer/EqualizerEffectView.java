/*
 * Lays out five ColorProgressBar children as vertical sliders, one per band, and draws behind them
 * a grid, gain and frequency labels and a polyline through each bar's thumb. onLayout positions
 * the bars, fills the grid and label coordinates and builds the first curve. Each slider change
 * comes back through onProgressChanged, which rebuilds the polyline and the gain labels and then
 * forwards the event to the listener set from outside. setEqualizer turns band gains into bar
 * progress, and getEqualizer turns the bars' progress back into a new preset through
 * EqualizerManager.
 */
package com.prisario.music.model.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prisario.music.entity.EqualizerPreset;
import com.prisario.music.view.ColorProgressBar;
import com.lb.library.DensityUtils;

import media.soufplayer.musicplayer.R;

/**
 * 这个是显示条形图和音效调节的类
 */

public class EqualizerEffectView extends ViewGroup implements ColorProgressBar.OnProgressChangedListener {
	private final int barCount = 5; //柱状数
	private ColorProgressBar[] bars = new ColorProgressBar[barCount]; //柱状图
	private final String[] gainLabels = new String[barCount];//各bar显示的增益值
	private Path curvePath;//曲线图
	private final String[] frequencyLabels = new String[] { "60Hz", "230Hz", "910Hz", "1.4KHz", "3.6KHz" };//下面显示的音效频率 
	private int textColor = 0xFF99989B;//字体颜色
	private int curveColor = 0xFF4C4B50;//曲线颜色
	private int gridColor = 0x1C5B5A5E;//网格线颜色

	private Paint textPaint;//文字画笔
	private Paint gridPaint,curvePaint;

	/**
	 * Three rows of six segments, four floats (x0, y0, x1, y1) per segment.
	 */
	private float[] gridLines = new float[6 * 12];//网格线坐标
	private float[] labelY = new float[5];//文字的Y坐标
	/**
	 * The extra last slot holds the x of the left-margin axis labels.
	 */
	private float[] labelX = new float[frequencyLabels.length + 1];//文字的X坐标

	private ColorProgressBar.OnProgressChangedListener progressListener;


	private void updateCurve(int w, int h) {
		// Skipped until the view has a size; onLayout calls it again once bars are placed.
		if (w > 0 && h > 0) {
			curvePath.reset();
			curvePath.moveTo(0, bars[0].getThumbCenterY());
			for (int i = 0; i < barCount; i++) {
				// Also refreshes the text drawn above each bar: the converted gain divided by 100.
				gainLabels[i] = String.valueOf(EqualizerManager.getInstance().progressToGain(bars[i].getProgress())
						/ 100);
				curvePath.lineTo((bars[i].getLeft() +// 连接各bar中心的滑块点
						bars[i].getRight()) / 2, bars[i].getThumbCenterY());

			}
			// The line starts at the left edge at the first thumb's height and ends at the right
			// edge at the last one's.
			curvePath.lineTo(w, bars[bars.length - 1].getThumbCenterY());//画完之后线到右边缘
			postInvalidate();
		}
	}

	public EqualizerEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		curvePath = new Path();
		initPaints();
		addBars(context);
	}

	private void initPaints() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(textColor);
		textPaint.setTextSize(DensityUtils.sp2px(getContext(), 12));
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setColor(gridColor);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1.5f));
		curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		curvePaint.setColor(curveColor);
		curvePaint.setStyle(Paint.Style.STROKE);
		curvePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 3));
	}

	public EqualizerPreset getEqualizer() {
		EqualizerPreset equalizer = new EqualizerPreset();
		equalizer.band1 = EqualizerManager.getInstance().progressToGain(bars[0].getProgress());
		equalizer.band2 = EqualizerManager.getInstance().progressToGain(bars[1].getProgress());
		equalizer.band3 = EqualizerManager.getInstance().progressToGain(bars[2].getProgress());
		equalizer.band4 = EqualizerManager.getInstance().progressToGain(bars[3].getProgress());
		equalizer.band5 = EqualizerManager.getInstance().progressToGain(bars[4].getProgress());
		return equalizer;
	}

	protected void addBars(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < barCount; i++) {
			// The tag holds the bar's index, and every bar reports to this view.
			bars[i] = (ColorProgressBar)inflater.inflate(R.layout.equalizer_single_bar, null);
			bars[i].setTag(i);
			bars[i].setOnProgressChangedListener(this);
			addView(bars[i]);
		}
	}

	/**
	 * 按增益范围将各频段的值换算为bar的进度
	 */

	public void setEqualizer(EqualizerPreset equalizer, float progressInterval) {
		// progress = (band + interval) / (2 * interval), so -interval gives 0, zero gives 0.5 and
		// +interval gives 1; interval 1500 and band 750 give 0.75.
		bars[0].setProgress((equalizer.band1 + progressInterval) / (2 * progressInterval));
		bars[1].setProgress((equalizer.band2 + progressInterval) / (2 * progressInterval));
		bars[2].setProgress((equalizer.band3 + progressInterval) / (2 * progressInterval));
		bars[3].setProgress((equalizer.band4 + progressInterval) / (2 * progressInterval));
		bars[4].setProgress((equalizer.band5 + progressInterval) / (2 * progressInterval));
	}

	@Override
	public void onProgressChanged(ColorProgressBar progressBar, boolean fromUser, float progress) {
		updateCurve(getWidth(), getHeight());
		if (progressListener != null) {
			progressListener.onProgressChanged(progressBar, fromUser, progress);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn before super.dispatchDraw, so the bars paint on top of the grid, labels and curve.
		canvas.drawLines(this.gridLines, this.gridPaint);
		for (int i = 0; i < frequencyLabels.length; i++) {
			canvas.drawText(gainLabels[i], labelX[i], labelY[3], this.textPaint);
			canvas.drawText(frequencyLabels[i], labelX[i], labelY[4], this.textPaint);
		}
		canvas.drawText("15", labelX[labelX.length - 1], labelY[0], this.textPaint);
		canvas.drawText("0", labelX[labelX.length - 1], labelY[1], this.textPaint);
		canvas.drawText("-15", labelX[labelX.length - 1], labelY[2], this.textPaint);
		canvas.drawPath(this.curvePath, this.curvePaint);
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int barWidth = DensityUtils.dp2px(getContext(), 30);//上面显示的bar的宽度
		// Six equal gaps around five bars; width 1080 and bar width 90 give gap 105 and bar lefts
		// 105, 300, 495, 690 and 885.
		int gap = (width + 0 - barCount * barWidth)/ (barCount + 1);//算出间隔
		// The same height is reserved above the bars for gain labels and below them for frequency
		// labels.
		int textHeight = DensityUtils.getTextHeight(textPaint) + DensityUtils.dp2px(getContext(), 20);//文字区域高度
		int topGap = 0 + textHeight;
		int bottomGap = height - textHeight;
		for (int i = 0; i < barCount; i++) {
			int left = gap * (i + 1) + barWidth * i;
			bars[i].layout(left, topGap, left + barWidth, bottomGap);
			labelX[i] = left + barWidth / 2f;//bar中心的X坐标
		}
		// Grid rows sit at the top, middle and bottom reach of the thumb centre, inset by this
		// radius.
		float thumbRadius = (barWidth - bars[0].getPaddingLeft() - bars[0].getPaddingRight()) / 2;
		float top = topGap + 0 + thumbRadius; //thumbRadius 是可动点的圆的半径
		float rowSpacing = ((bottomGap- topGap) / 2f) - thumbRadius;
		float tickLength = (gap / 4);
		float lineLength = gap;

		// 三行网格线，每行6段
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 3; j++) {
				// Row j starts at float j * 24 and segment i at i * 4 within it.
				int index = i * 4 + j * 24;
				gridLines[index + 1] = j * rowSpacing + top;
				gridLines[index + 3] = gridLines[index + 1];
				if (i == 0) { 
					// The first segment is a tick ending at the left edge of bar 0.
					gridLines[index] = gap - tickLength;
					gridLines[index + 2] = gridLines[index] + tickLength;
				} else if (i == 5) {
					// The last segment is a tick starting at the right edge of bar 4.
					gridLines[index + 2] = width - (gap - tickLength);
					gridLines[index] = gridLines[index + 2] - tickLength;
				} else {
					// Middle segments span the gap between bar i - 1, whose right edge is
					// (barWidth + gap) * i, and bar i.
					gridLines[index] = (barWidth + gap) * i;
					gridLines[index + 2] = gridLines[index] + lineLength;
				}
			}
		}
		// The axis labels sit one text height below their grid rows.
		top = DensityUtils.getTextHeight(textPaint) + top;
		labelY[0] = top;
		labelY[1] = top + rowSpacing;
		labelY[2] = top + rowSpacing * 2;
		// Baselines that centre gain labels in the top band and frequency labels in the bottom
		// band.
		labelY[3] = DensityUtils.getTextBaseline(textPaint, 0 + textHeight / 2);
		labelY[4] = DensityUtils.getTextBaseline(textPaint, height - textHeight / 2);
		// The axis labels are centred in the left margin before bar 0.
		labelX[labelX.length - 1] = gap / 2f;
		updateCurve(width, height);
	}

	public void setOnProgressChangedListener(
			ColorProgressBar.OnProgressChangedListener listener) {
		progressListener = listener;
	}

}

/*
 * Draws a horizontal baseline through the middle of the view and a smooth stroke over it through
 * seven points: the left edge, the five band gains of an EqualizerPreset, and the right edge.
 * onSizeChanged lays out the x positions, stores the height and resets to a flat line, so presets
 * passed in before that are drawn at stale heights. setCurve rebuilds the cached curvePath and
 * onDraw only strokes it.
 */
package com.prisario.music.model.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.music.entity.EqualizerPreset;
import com.lb.library.DensityUtils;

/** 
 * 这个类是图形化EQ中显示曲线的VIEW
 */

public class EqualizerCurveView extends View {
	private EqualizerPreset curve;
	/**
	 * Index 0 and 6 are the view edges; 1 to 5 are the centres of five equal columns, one per
	 * band.
	 */
	private float xPositions[] = new float[7];// 曲线各点的X坐标
	private float yPositions[] = new float[7];// 曲线各点的Y坐标
	private int baseLineWidth, curveWidth;// 基准线、曲线宽度
	private int baseLineColor = 0xFF3B4252, curveColor = 0xFF279CFB;// 基准线、曲线颜色
	private Paint linePaint;
	private Path curvePath = new Path();// 曲线路径
	private RectF bounds = new RectF();
	private int viewHeight;// 显示曲线图的VIEW高度

	public EqualizerCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EqualizerCurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 将频段增益值按范围转换为曲线上的Y坐标（范围为0时返回中线）
	 */
	private float valueToY(int value, float range) {
		if (range == 0) {
			return viewHeight / 2;
		}
		int innerHeight = viewHeight - getPaddingTop() - getPaddingBottom();
		// -range maps to 0, zero to 0.5 and +range to 1 of the inner height, measured up from the
		// bottom; range 1500, value 750, inner height 200, top padding 10 gives percent 0.75 and y
		// = 10 + 200 - 150 = 60.
		float percent = (1 + value / range) / 2;
		return getPaddingTop() + innerHeight - innerHeight * percent;
	}

	private void init() {
		baseLineWidth = DensityUtils.dp2px(getContext(), 2);
		curveWidth = DensityUtils.dp2px(getContext(), 2);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 绘制EQ曲线 
	 * @param equalizer 选择的EQ参数，为null时绘制水平直线
	 * @param range 增益范围
	 */
	public void setCurve(EqualizerPreset equalizer, int range) {
		// A null curve always forces a rebuild. An equal preset is skipped even if range differs,
		// since range is not compared.
		if (curve == null || !curve.equals(equalizer)) {
			curve = equalizer;
			curvePath.reset();
			if (equalizer == null) { // 无参数时绘制中间的水平直线
				curvePath.moveTo(xPositions[0], viewHeight / 2);
				curvePath.lineTo(xPositions[1], viewHeight / 2);
				curvePath.lineTo(xPositions[2], viewHeight / 2);
				curvePath.lineTo(xPositions[3], viewHeight / 2);
				curvePath.lineTo(xPositions[4], viewHeight / 2);
				curvePath.lineTo(xPositions[5], viewHeight / 2);
				curvePath.lineTo(xPositions[6], viewHeight / 2);
				return;
			}
			yPositions[0] = viewHeight / 2;
			yPositions[1] = valueToY(equalizer.band1, range);
			yPositions[2] = valueToY(equalizer.band2, range);
			yPositions[3] = valueToY(equalizer.band3, range);
			yPositions[4] = valueToY(equalizer.band4, range);
			yPositions[5] = valueToY(equalizer.band5, range);
			yPositions[6] = viewHeight / 2;
			curvePath.moveTo(xPositions[0], yPositions[0]);
			for (int i = 1; i < yPositions.length; i++) {
				// Each control point keeps the y of its own end, so the stroke is level at every
				// point and bends only between them.
				curvePath.cubicTo(// 控制点分别位于两点之间的1/4和3/4处

						xPositions[i - 1] + (xPositions[i] - xPositions[i - 1]) / 4f, yPositions[i - 1],					
						xPositions[i - 1] + 3 * (xPositions[i] - xPositions[i - 1]) / 4f, yPositions[i], xPositions[i],
						yPositions[i]);
			}
			invalidate();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = viewHeight;
		linePaint.setStrokeWidth(baseLineWidth); 
		linePaint.setColor(baseLineColor);
		// 绘制基准线 
		canvas.drawLine(0, height / 2, width, height / 2, linePaint);
		linePaint.setStrokeWidth(curveWidth);
		linePaint.setColor(curveColor);
		// 绘制曲线
		canvas.drawPath(curvePath, linePaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With w = 500 the loop yields 0, 50, 150, 250, 350, 450, 500, because the steps after
		// index 0 and index 5 are half an interval.
		float interval = w / (float) (xPositions.length - 2);
		float xPosition = 0;
		for (int i = 0; i < xPositions.length; i++) {
			xPositions[i] = xPosition;
			if (i == 0 || i == xPositions.length - 2) {
				xPosition += interval / 2;
			} else {
				xPosition += interval;
			}
		}
		viewHeight = h;
		// This also nulls curve, so the next setCurve call always rebuilds.
		setCurve(null, 0);
	}
}

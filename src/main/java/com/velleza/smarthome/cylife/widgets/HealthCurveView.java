/*
 * Plots values as a line chart laid out in seven fixed-width columns with vertical grid lines.
 * setData stores the points and computeRange derives a padded min–max range. onMeasure fixes the
 * column width and plot bounds from the available width. onDraw maps each value into those bounds,
 * joins neighbours with segments and writes the value above or below each point and the label
 * under the axis. brokenLineType, read from XML attributes, changes only how the range is padded.
 */
package com.velleza.smarthome.cylife.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velleza.smarthome.cylife.R;

import java.util.List;

public class HealthCurveView extends View {
	private List<DataPoint> data = null;
	/**
	 * When true, values are printed cast to int, dropping the fraction.
	 */
	private boolean integerLabels;
	/**
	 * Range bounds from computeRange; values at or beyond them are clamped to the plot edges.
	 */
	private float maxValue;
	private float minValue;

	public static class DataPoint {
		public String label;
		public float value;
	}

	private int chartWidth;
	private int chartHeight;
	private int leftX;
	private int rightX;
	private int bottomY;
	private int topY;
	private int columnWidth;
	/**
	 * The Paint is reused across draws, so onDraw first resets alignment, typeface, colour and
	 * stroke width.
	 */
	private Paint paint = new Paint();
	private int graphColor = Color.GRAY;
	private int textColor = Color.GRAY;
	/**
	 * Selects a padding rule in computeRange; 0 when the attribute is absent.
	 */
	private int brokenLineType;

	public HealthCurveView(Context context) {
		super(context);
	}

	public HealthCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.HealthCurveView);
		graphColor = a.getColor(R.styleable.HealthCurveView_graph_color,
				Color.GRAY);
		textColor = a.getColor(R.styleable.HealthCurveView_txt_color,
				Color.GRAY);
		brokenLineType = a.getInt(R.styleable.HealthCurveView_brokenLineType,
				0);
		// 注销内存资源
		a.recycle();
	}

	public HealthCurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.HealthCurveView, defStyle, 0);

		graphColor = a.getColor(R.styleable.HealthCurveView_graph_color,
				Color.GRAY);
		textColor = a.getColor(R.styleable.HealthCurveView_txt_color,
				Color.GRAY);
		brokenLineType = a.getInt(R.styleable.HealthCurveView_brokenLineType,
				0);
		a.recycle();
	}

	/**
	 * The range is recomputed only here, not on each draw.
	 */
	public synchronized void setData(List<DataPoint> data, boolean integerLabels) {
		this.data = data;
		this.integerLabels = integerLabels;
		computeRange();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);// 获取总共宽度
		// 列宽度
		columnWidth = sizeWidth / 7;
		chartWidth = sizeWidth / 7 * 7;
		// 左起始点
		leftX = columnWidth / 4;
		// 右起始点
		rightX = chartWidth - columnWidth / 4;
		// 总共高度
		chartHeight = sizeWidth / 2;
		// 顶部高度
		topY = chartHeight * 1 / 10;
		// 底部高度
		bottomY = chartHeight * 9 / 10;
		setMeasuredDimension(chartWidth, chartHeight);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(null);
		paint.setAntiAlias(true);
		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth(1f);

		canvas.drawLine(leftX, bottomY, rightX, bottomY, paint);
		for (int i = 0; i < 7; i++) {
			float xPos = columnWidth / 2 + columnWidth * i;
			canvas.drawLine(xPos, topY, xPos, bottomY, paint);
		}

		if (data == null || data.size() == 0) {
			return;
		}

		float txtheight = measureTextHeight(26);

		for (int i = 0; i < data.size(); i++) {
			DataPoint point = data.get(i);

			float xPos = columnWidth / 2 + columnWidth * i;

			// Linear map placing maxValue at topY and minValue at bottomY. With range 50–100 and
			// the band above, value 90 gives 35 + 280·10/50 = 91.
			float yPos = topY + (bottomY - topY) * (maxValue-point.value)
					/ (maxValue - minValue);

			if (maxValue- point.value <= 0) {
				yPos = topY;
			}
			if (minValue >= point.value) {
				yPos = bottomY;
			}

			paint.setColor(graphColor);
			canvas.drawCircle(xPos, yPos, columnWidth / 10, paint);
			// Segment width; the axis and grid lines were already drawn at 1 px.
			paint.setStrokeWidth(columnWidth / 16);

			if (i < data.size() - 1) {
				DataPoint nextValue = data.get(i + 1);

				float nextXPos = columnWidth / 2 + columnWidth * (i + 1);
				float nextYPos = topY
						+ (bottomY - topY) * (maxValue - nextValue.value)
								/ (maxValue - minValue);

				if (maxValue <= nextValue.value) {
					nextYPos = topY;
				}

				if (minValue >= nextValue.value) {
					nextYPos = bottomY;
				}
				canvas.drawLine(xPos, yPos, nextXPos, nextYPos, paint);
			}

			paint.setTextSize(26);
			paint.setColor(textColor);
			float heights = 0;
			// If there is no room for text above the point within the top margin, the value goes
			// below it; otherwise it sits a quarter column above.
			if(yPos <= txtheight+columnWidth/4) {
				heights = yPos+  columnWidth / 4 + columnWidth/8;
			}else {
				heights = yPos -  columnWidth / 4;
			}
			if (integerLabels)
				canvas.drawText("" + (int) point.value, xPos,
						heights, paint);
			else
				canvas.drawText("" + point.value, xPos,
						heights, paint);

			canvas.drawText(point.label, xPos, bottomY + columnWidth / 3, paint);
		}
	}

	/**
	 * Type 3 with a spread of at most 1 uses the mean ± 0.6; type 0 with a spread of at most 2
	 * uses the mean ± 1.2. A nearly flat series spans 0.5–1.5 × the mean. Otherwise each side is
	 * widened by a third of the spread, so 60–90 becomes 50–100. Null or empty data leaves the
	 * previous range.
	 */
	private void computeRange() {
		if(null == data || data.isEmpty()){
			return;
		}
		float minV = Float.MAX_VALUE, maxV = -Float.MAX_VALUE;
		float avg = 0f;
		for (DataPoint dataPoint : data) {
			avg += dataPoint.value;

			if (dataPoint.value < minV) {
				minV = dataPoint.value;
			}

			if (dataPoint.value > maxV) {
				maxV = dataPoint.value;
			}
		}
		float dif =maxV- minV;
		avg = avg / data.size();

		if(brokenLineType == 3 && dif <=1) {
			maxV = avg + 0.6f;
			minV = avg - 0.6f;
		}else if(brokenLineType == 0 && dif <=2) {
			maxV = avg + 1.2f;
			minV = avg - 1.2f;
		}else if (Math.abs(dif) < 0.01f) {
			maxV = avg * 1.5f;
			minV = avg * 0.5f;
		} else {
			float mul = dif / 0.6f;
			float delta = 0.2f* mul;

			minV = minV - delta;
			maxV = maxV + delta;
		}


		maxValue = (maxV);
		minValue = (minV);
	}

	private float measureTextHeight(float size) {
		Paint p = new Paint();
		p.setTextSize(size);
		Paint.FontMetrics fm = p.getFontMetrics();
		// Height from the font top to the descent, rounded up plus 2 px, at the given text size.
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}
}

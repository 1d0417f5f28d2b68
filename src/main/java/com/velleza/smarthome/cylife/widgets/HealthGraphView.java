/*
 * Draws blood-pressure records as vertical bars in seven columns, each bar spanning from diastolic
 * to systolic on a fixed 10–240 scale. setRecords stores the list, fixes that scale and sets a
 * white background. onMeasure derives column and plot geometry from the width. onDraw paints seven
 * background tracks, then for each of up to seven records draws a bar, its two readings and a
 * formatted measure time.
 */
package com.velleza.smarthome.cylife.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quavarel.mobile.sdk.util.DeviceInfo;
import com.quavarel.mobile.sdk.health.BpData;
import com.velleza.smarthome.cylife.R;

import java.util.List;

@SuppressLint("DrawAllocation")
public class HealthGraphView extends View {
	/**
	 * Scale bounds, set only by setRecords; onDraw returns on null data before it divides by their
	 * difference.
	 */
	private int lowPressure;
	private int highPressure;
	private List<BpData> data;
	private int chartWidth;

	private int chartHeight;
	private int leftX;
	private int rightX;
	private int bottomY;
	private int topY;
	private int columnWidth;
	/**
	 * Half the bar width, so bars are a fifth of a column wide.
	 */
	private int barWidth;
	private Paint paint = new Paint();
	private int backColor = 0xffcccccc;
	private int barColor = Color.GRAY;
	private int textColor = Color.GRAY;
	
	public HealthGraphView(Context context) {
		super(context);
	}

	public HealthGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.HealthHistogram);
		barColor = a.getColor(R.styleable.HealthHistogram_hg_graph_color,
				Color.GRAY);
		backColor = a.getColor(R.styleable.HealthHistogram_hg_graph_bg_color,
				Color.GRAY);
		textColor = a.getColor(R.styleable.HealthHistogram_hg_txt_color,
				Color.GRAY);
		// 注销内存资源
		a.recycle();
	}

	public HealthGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.HealthHistogram, defStyle, 0);

		barColor = a.getColor(R.styleable.HealthHistogram_hg_graph_color,
				Color.GRAY);
		backColor = a.getColor(R.styleable.HealthHistogram_hg_graph_bg_color,
				Color.GRAY);
		textColor = a.getColor(R.styleable.HealthHistogram_hg_txt_color,
				Color.GRAY);

		a.recycle();
	}

	// 设置数据
	public void setRecords(List<BpData> data) {
		this.data = data;
		highPressure = 240;
		lowPressure = 10;
		this.setBackgroundColor(Color.WHITE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		columnWidth = sizeWidth / 7;
		chartWidth = sizeWidth / 7 * 7;
		leftX = columnWidth / 4;
		rightX = chartWidth - columnWidth / 4;
		chartHeight = sizeWidth / 2;
		topY = chartHeight * 1 / 10;
		bottomY = chartHeight * 9 / 10;
		// Example width 700: columnWidth 100, plot band 35–315, barWidth 10.
		barWidth = columnWidth / 10;
		setMeasuredDimension(chartWidth, chartHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(null);
		paint.setAntiAlias(true);
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(1f);

		canvas.drawLine(leftX, bottomY, rightX, bottomY, paint);

		// Tracks for all seven slots are drawn whether or not there are data.
		paint.setColor(backColor);
		for (int i = 0; i < 7; i++) {
			RectF rec = new RectF(columnWidth / 2 + columnWidth * i - barWidth,
					topY, (columnWidth / 2 + columnWidth * i + barWidth),
					bottomY);
			canvas.drawRoundRect(rec, columnWidth / 8, columnWidth / 8, paint);
		}

		if (data == null || data.size() == 0)
			return;

		paint.setTextSize(columnWidth / 4);
		paint.setTextAlign(Paint.Align.CENTER);

		int dif = highPressure - lowPressure;
		// 最多绘制7条
		int columns = data.size() > 7 ? 7 : data.size();

		// Column i shows record columns − 1 − i, so records are drawn in reverse. With five
		// records, record 4 is leftmost and record 0 sits in column 4; with more than seven, only
		// records 0–6 appear.
		for (int i = 0, j = columns - 1; i < columns; i++, j--) {
			BpData data = this.data.get(j);
			RectF rec;
			paint.setColor(barColor);
			// Integer math multiplies before dividing. Example with the band above and dif 230:
			// systolic 125 gives top = 35 + 280·115/230 = 175, and diastolic 79 gives bottom = 315
			// − 280·69/230 = 231.
			int top = topY + (bottomY - topY)
					* (highPressure - data.getSystolicPressure()) / dif;
			if(data.getSystolicPressure() > highPressure){
				top = topY;
			}

			int bottom = bottomY
					- (bottomY - topY)
					* (data.getDiastolicPressure() - lowPressure) / dif;
			if(data.getDiastolicPressure() < lowPressure){
				bottom = bottomY;
			}

			rec = new RectF(columnWidth / 2 + columnWidth * i - barWidth, top,
					(columnWidth / 2 + columnWidth * i + barWidth), bottom);

			canvas.drawRoundRect(rec, columnWidth / 8, columnWidth / 8, paint);

			// Readings are left-aligned just right of the bar; alignment returns to centre for the
			// time label below the axis.
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(textColor);
			//高压
			canvas.drawText("" + data.getSystolicPressure(),
					columnWidth / 2 + columnWidth * i + barWidth, top + columnWidth/20,
					paint);
			//低压
			canvas.drawText("" + data.getDiastolicPressure(),
					columnWidth / 2 + columnWidth * i + barWidth, bottom + columnWidth/10,
					paint);
			
			paint.setTextAlign(Paint.Align.CENTER);

			canvas.drawText(DeviceInfo.formatTime(data.getMeasureTime()),
					columnWidth / 2 + columnWidth * i, bottomY + columnWidth
							/ 3, paint);
		}
	}

}

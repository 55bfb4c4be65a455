/*
 * Draws a home-screen chart: dashed horizontal grid lines on every draw and, once isOrgMode is
 * off, a polyline through six points with each amount written as text at its point. The vertical
 * scale comes from a sibling view, not from this view. The parent must be a RelativeLayout, and
 * the bottom of its child at index 2 sets both the baseline and the chart height. The x positions,
 * amounts and maxAmount are plain fields read on each draw, and the setters do not trigger a
 * redraw.
 */
package com.dorratro.tianxingjian.views.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * @Description:(首页分析图)
 */
public class HomeDiagram extends View {

	private Paint paint_dottedline = new Paint();
	private Paint paint_text;
	private Paint paint_brokenline;
	private int maxAmount = 0;
	private int distance = 0;
	private boolean isOrgMode = true;
	private String avgAmounts[] = { "8206", "32824", "24618", "65649", "24618",
			"82062" };
	private int brokenXPos[] = new int[6];
	/**
	 * Recomputed on every draw. Its six slots cap how many x positions may be set, and each x
	 * position also needs a matching amount, because the label loop indexes avgAmounts by the x
	 * index.
	 */
	private float brokenYPos[] = { 0, 0, 0, 0, 0, 0 };

	public HomeDiagram(Context context, List<Integer> milliliter) {
		super(context);

		paint_dottedline.setColor(Color.rgb(Integer.valueOf("dd", 16),
				Integer.valueOf("dd", 16), Integer.valueOf("dd", 16)));
		paint_dottedline.setStyle(Paint.Style.STROKE);
		paint_text = new Paint();
		paint_text.setTextSize(30);
		paint_text.setColor(Color.rgb(31, 31, 31));
		paint_brokenline = new Paint();
		paint_brokenline.setTextSize(30);
		paint_brokenline.setColor(Color.rgb(Integer.valueOf("f3", 16),
				Integer.valueOf("8e", 16), Integer.valueOf("32", 16)));

	}

	public HomeDiagram(Context context, AttributeSet attr) {
		super(context, attr);

		paint_dottedline.setColor(Color.rgb(Integer.valueOf("dd", 16),
				Integer.valueOf("dd", 16), Integer.valueOf("dd", 16)));
		paint_dottedline.setStyle(Paint.Style.STROKE);
		paint_text = new Paint();
		paint_text.setTextSize(30);
		paint_text.setColor(Color.rgb(31, 31, 31));
		paint_brokenline = new Paint();
		paint_brokenline.setTextSize(30);
		paint_brokenline.setColor(Color.rgb(Integer.valueOf("f3", 16),
				Integer.valueOf("8e", 16), Integer.valueOf("32", 16)));
	}

	public HomeDiagram(Context context) {
		super(context);
		paint_dottedline.setColor(Color.rgb(Integer.valueOf("dd", 16),
				Integer.valueOf("dd", 16), Integer.valueOf("dd", 16)));
		paint_dottedline.setStyle(Paint.Style.STROKE);
		paint_text = new Paint();
		paint_text.setTextSize(30);
		paint_text.setColor(Color.rgb(31, 31, 31));
		paint_brokenline = new Paint();
		paint_brokenline.setTextSize(30);
		paint_brokenline.setColor(Color.rgb(Integer.valueOf("f3", 16),
				Integer.valueOf("8e", 16), Integer.valueOf("32", 16)));
	}

	@Override
	protected void onDraw(Canvas c) {
		drawYAxis(c);
		if (!isOrgMode) {
			drawBrokenLine(c);
		}
	}

	private void drawYAxis(Canvas c) {
		Path path = new Path();
		// The cast throws ClassCastException if the parent is not a RelativeLayout.
		RelativeLayout parent = (RelativeLayout) getParent();
		View viewXAxis = parent.getChildAt(2);
		int bottomXAxis = viewXAxis.getBottom();
		int distance = 0;
		// Twelve lines are spaced evenly up from the x-axis bottom. A bottom of 600 gives a
		// spacing of 50 and lines at y 600, 550, down to 50. Integer division drops any remainder,
		// so a bottom of 605 also gives 50.
		distance = bottomXAxis / 12;
		for (int i = 0; i < 12; i++) {
			path.moveTo(5, bottomXAxis - i * distance);
			// Each line runs from x 5 to x 1000, whatever the view's width.
			path.lineTo(1000, bottomXAxis - i * distance);
		}
		// The dash pattern is 1 px on, 2 off, 4 on, 8 off, starting 1 px into the pattern.
		PathEffect effects = new DashPathEffect(new float[] { 1, 2, 4, 8 }, 1);
		paint_dottedline.setPathEffect(effects);
		paint_dottedline.setStrokeWidth(2);
		c.drawPath(path, paint_dottedline);
	}

	private void drawBrokenLine(Canvas c) {
		RelativeLayout parent = (RelativeLayout) getParent();
		View viewXAxis = parent.getChildAt(2);
		// Using the same x-axis bottom as the grid keeps the points aligned with the grid lines;
		// an amount of zero lands on the baseline.
		int brokenLineHeight = viewXAxis.getBottom();
		for (int i = 0; i < avgAmounts.length; i++) {
			String avg = avgAmounts[i];
			float amont = 0f;
			if (avgAmounts[i].endsWith("万")) {
				amont = Float.parseFloat(avg.substring(0, avg.length() - 1))
						* 10000;
			} else {
				amont = Float.parseFloat(avg);
			}
			// The full height stands for 1.2 times maxAmount. With a baseline of 600 and maxAmount
			// 50000, the amount 30000 gives 30000 / 60000 = 0.5, so y = 300.
			float amontPec = amont / (float) (maxAmount * 1.2);
			brokenYPos[i] = brokenLineHeight - (brokenLineHeight * amontPec);
		}
		for (int i = 0; i < brokenXPos.length; i++) {
			if (i < brokenXPos.length - 1) {
				c.drawLine(brokenXPos[i], brokenYPos[i], brokenXPos[i + 1],
						brokenYPos[i + 1], paint_brokenline);
			}
			// The raw amount string, including any 万 suffix, is drawn with its baseline starting
			// at the point, using the line paint's color and text size.
			c.drawText(avgAmounts[i], brokenXPos[i], brokenYPos[i],
					paint_brokenline);
		}
	}

	public int getMaxAmount() {
		return maxAmount;
	}

	public void setMaxAmount(int maxAmount) {
		this.maxAmount = maxAmount;
	}

	public String[] getAvgAmounts() {
		return avgAmounts;
	}

	public void setAvgAmounts(String[] avgAmounts) {
		this.avgAmounts = avgAmounts;
	}

	/**
	 * Returns the live array; writes to it affect the next draw.
	 */
	public int[] getBrokenXPos() {
		return brokenXPos;
	}

	public void setBrokenXPos(int[] brokenXPos) {
		this.brokenXPos = brokenXPos;
	}

	public boolean isOrgMode() {
		return isOrgMode;
	}

	public void setOrgMode(boolean isOrgMode) {
		this.isOrgMode = isOrgMode;
	}

}

/*
 * Draws a six-point polyline with a dot at each vertex once isOrgMode is switched off. Callers
 * supply the pixel x of each point and the amount strings. Each amount is scaled against maxAmount
 * to a y measured up from the view's bottom edge. All three inputs are plain fields read on every
 * onDraw, and no setter requests a redraw, so the caller sets them, clears isOrgMode and
 * invalidates the view. The two static helpers convert sp and dp to pixels for text size, stroke
 * width and dot radius.
 */
package com.dorratro.tianxingjian.views.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * @Description:(折线图)
 */
public class BrokenLineDiagram extends View {

    private Paint paint_dottedline;
    private Paint paint_text;
    private Paint paint_brokenline;
    private int maxAmount = 0;
    private int distance = 0;
    /**
     * While this is true, which is the default, onDraw draws nothing.
     */
    private boolean isOrgMode = true;
    /**
     * These default amounts are used until setAvgAmounts replaces them. Each entry is a plain
     * number, or a number followed by 万, which the draw code reads as ten thousand times that
     * number.
     */
    private String avgAmounts[] = { "8206", "32824", "24618", "65649", "24618", "82062"};
    /**
     * Pixel x of each point. It stays all zero until setBrokenXPos, so by default every point sits
     * on the left edge.
     */
    private int brokenXPos[] = new int[6];
    /**
     * Rewritten on every draw. It has six fixed slots, so avgAmounts and brokenXPos may hold at
     * most six entries each, or the draw loops index past its end.
     */
    private float brokenYPos[] = {0, 0, 0, 0, 0, 0};
    private Context context;

    public BrokenLineDiagram(Context context, List<Integer> milliliter) {
        super(context);
        this.context = context;
        paint_dottedline = new Paint();
        // Each color channel is parsed from a two-digit hex string.
        paint_dottedline.setColor(Color.rgb(Integer.valueOf("dd", 16),
                Integer.valueOf("dd", 16), Integer.valueOf("dd", 16)));
        paint_dottedline.setStyle(Paint.Style.STROKE);
        paint_text = new Paint();
        paint_brokenline = new Paint();
        int txtSize = sp2px(context, 14.0f);
        int brokenlineWidth = dip2px(context, 2.0f);
        paint_brokenline.setStrokeWidth(brokenlineWidth); // 折线宽度
        paint_text.setTextSize(txtSize);
        paint_brokenline.setStrokeWidth(6);
        paint_text.setColor(Color.rgb(31, 31, 31));
        paint_brokenline.setTextSize(30);
        paint_brokenline.setColor(Color.rgb(Integer.valueOf("f3", 16),
                Integer.valueOf("8e", 16), Integer.valueOf("32", 16)));
    }

    public BrokenLineDiagram(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        paint_dottedline = new Paint();
        paint_dottedline.setColor(Color.rgb(Integer.valueOf("dd", 16),
                Integer.valueOf("dd", 16), Integer.valueOf("dd", 16)));
        paint_dottedline.setStyle(Paint.Style.STROKE);
        paint_text = new Paint();
        paint_text.setTextSize(30);
        paint_text.setColor(Color.rgb(31, 31, 31));
        paint_brokenline = new Paint();
        int txtSize = sp2px(context, 14.0f);
        int brokenlineWidth = dip2px(context, 2.0f);
        paint_brokenline.setStrokeWidth(brokenlineWidth); // 折线宽度
        paint_brokenline.setTextSize(txtSize);
        paint_brokenline.setColor(Color.rgb(Integer.valueOf("f3", 16),
                Integer.valueOf("8e", 16), Integer.valueOf("32", 16)));
    }

    public BrokenLineDiagram(Context context) {
        super(context);
        this.context = context;
        paint_dottedline = new Paint();
        paint_dottedline.setColor(Color.rgb(Integer.valueOf("dd", 16),
                Integer.valueOf("dd", 16), Integer.valueOf("dd", 16)));
        paint_dottedline.setStyle(Paint.Style.STROKE);
        paint_text = new Paint();
        paint_text.setTextSize(30);
        paint_text.setColor(Color.rgb(31, 31, 31));
        paint_brokenline = new Paint();
        int txtSize = sp2px(context, 14.0f);
        int brokenlineWidth = dip2px(context, 2.0f);
        paint_brokenline.setStrokeWidth(brokenlineWidth); // 折线宽度
        paint_brokenline.setTextSize(txtSize);
        paint_brokenline.setStrokeWidth(6);
        paint_brokenline.setColor(Color.rgb(Integer.valueOf("f3", 16),
                Integer.valueOf("8e", 16), Integer.valueOf("32", 16)));
    }

    @Override
    protected void onDraw(Canvas c) {
        if (!isOrgMode) {
            drawBrokenLine(c);
        }
    }

    private void drawBrokenLine(Canvas c) {
        // The view height covers amounts from zero up to 1.2 times maxAmount, so an amount equal
        // to maxAmount lands one sixth of the height below the top edge.
        int brokenLineHeight = getHeight();
        for (int i = 0; i < avgAmounts.length; i++) {
            String avg = avgAmounts[i];
            float amont = 0f;
            // A trailing 万 multiplies the number before it by ten thousand, so "1.5万" becomes
            // 15000. Any other non-numeric text makes parseFloat throw NumberFormatException.
            if(avgAmounts[i].endsWith("万")){
                amont = Float.parseFloat(avg.substring(0, avg.length()-1))*10000;
            }else{
                amont = Float.parseFloat(avg);
            }
            // Example: with maxAmount 100000 and height 600, the amount 60000 gives 60000 / 120000
            // = 0.5, so y = 600 - 300 = 300. maxAmount needs a positive value first; at zero this
            // float division yields infinity or NaN rather than throwing.
            float amontPec = amont / (float) (maxAmount * 1.2);
            brokenYPos[i] = brokenLineHeight
                    - (brokenLineHeight * amontPec);
        }
        // Point i is joined to point i+1, so the last point gets only its dot. Each dot is drawn
        // after its segment, so it sits on top of the line.
        for (int i = 0; i < brokenXPos.length; i++) {
            if (i < brokenXPos.length - 1) {
                c.drawLine(brokenXPos[i], brokenYPos[i],
                        brokenXPos[i + 1], brokenYPos[i + 1],
                        paint_brokenline);
            }

            // The 3 dp radius is converted with the current display density.
            int dotsRadius = dip2px(context, 3);// 画点半径

            c.drawCircle(brokenXPos[i], brokenYPos[i], dotsRadius,
                    paint_brokenline);
        }
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    /**
     * Returns the live array, so changes made through it show on the next redraw.
     */
    public String [] getAvgAmounts() {
        return avgAmounts;
    }

    public void setAvgAmounts(String [] avgAmounts) {
        this.avgAmounts = avgAmounts;
    }

    /**
     * Returns the live array; writes to it move the points on the next redraw.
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

    /**
     * 根据手机分辨率从SP的单位 转成为PX(像素)
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 14 sp at
        // a scaled density of 2.75 gives 38.5 + 0.5, which truncates to 39.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 根据手机分辨率从DP的单位 转成为PX（像素）
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as sp2px but with the plain density: 2 dp at density 1.75 gives 3.5 + 0.5
        // = 4.
        return (int) (dipValue * scale + 0.5f);
    }
}

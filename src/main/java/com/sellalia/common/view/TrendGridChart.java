/*
 * Draws a two-part background grid. The upper box is four rows tall, with dashed vertical lines
 * and solid horizontal lines. A label band below it holds three time strings, and a lower box
 * follows. onDraw recomputes every layout value from the current size on each pass and stores them
 * in fields, several of them public. The helpers read those fields, so they must run after that
 * computation. After each draw, plotRect holds the upper box's bounds.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pingan.paqq.R;

public class TrendGridChart extends View {

    /**
     * On/off segments of 2 and 5 pixels respectively, both starting with a phase of 1.
     */
    private final static PathEffect fineDash = new DashPathEffect(new float[]{2, 2, 2, 2}, 1);
    private final static PathEffect coarseDash = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
    public float lowerTop;
    public float topY;
    public float middleY;
    public float midX;
    public float labelTextSize = 22.0f;
    public Rect plotRect;
    public float bottomY;
    protected float upperHeight;
    protected float midHeight;
    protected float columnWidth;
    protected float rowHeight;
    /**
     * initDimensions replaces most of these defaults with dimension resources; bottomPad has no
     * resource and keeps 20.
     */
    protected float topPad = 20;
    protected float bottomPad = 20;
    protected float leftPad;
    protected float rightPad;
    protected float labelHeight = 40;
    private Resources resources;

    public TrendGridChart(Context context) {
        super(context);
        initDimensions(context);
    }

    public TrendGridChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    public TrendGridChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimensions(context);
    }

    /**
     * getDimension returns pixel values already scaled for the device density.
     */
    private void initDimensions(Context context) {
        resources = context.getResources();
        labelTextSize = context.getResources().getDimension(R.dimen.text_coordinate);
        topPad = context.getResources().getDimension(R.dimen.SPACE_10);
        labelHeight = context.getResources().getDimension(R.dimen.SPACE_20);
        rightPad = context.getResources().getDimension(R.dimen.SPACE_5);
        leftPad = context.getResources().getDimension(R.dimen.SPACE_5);
        plotRect = new Rect();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundResource(android.R.color.transparent);

        final int h = this.getHeight();
        final int w = this.getWidth();
        // Example with w = 410, h = 310, side pads 5, topPad 10, labelHeight 20 and bottomPad 20:
        // columnWidth = 100, midX = 205, and rowHeight = 260 / 6 ≈ 43.3.
        columnWidth = (w - leftPad - rightPad) / 4f;    // 4 columns
        midX = leftPad + 2 * columnWidth;
        rowHeight = (h - topPad - labelHeight - bottomPad) / 6f; // 6 rows
        topY = topPad;
        upperHeight = rowHeight * 4;
        // The upper box takes 4 of the 6 rows, and the +1 moves its bottom edge one pixel lower.
        // In the example, middleY ≈ 184.3, lowerTop ≈ 204.3 and bottomY = 290, so the lower box is
        // about the remaining two rows high.
        middleY = topPad + rowHeight * 4 + 1;
        midHeight = rowHeight * 2;
        lowerTop = middleY + labelHeight;
        bottomY = h - bottomPad;

        drawUpperBorder(canvas, h, w);
        drawLowerBorder(canvas, h, w);
        // The grid lines are drawn only inside the upper box; the lower box gets just its border.
        drawVerticalGrid(canvas, h, columnWidth);
        drawHorizontalGrid(canvas, h, w, rowHeight);

        drawTimeLabels(canvas);

        // Values are truncated to ints and set after drawing, so they reflect the size at the last
        // draw.
        plotRect.left = (int) leftPad;
        plotRect.right = (int) (w - rightPad);
        plotRect.top = (int) topPad;
        plotRect.bottom = (int) middleY;
    }

    private void drawUpperBorder(Canvas canvas, int h, int w) {
        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2f);
        canvas.drawLine(leftPad, topPad, w - rightPad, topPad, borderPaint);
        canvas.drawLine(leftPad, topPad, leftPad, middleY, borderPaint);
        canvas.drawLine(w - rightPad, middleY, w - rightPad, topPad, borderPaint);
        canvas.drawLine(w - rightPad, middleY, leftPad, middleY, borderPaint);
    }

    private void drawLowerBorder(Canvas canvas, int h, int w) {
        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2f);
        canvas.drawLine(leftPad, lowerTop, w - rightPad, lowerTop, borderPaint);
        canvas.drawLine(leftPad, lowerTop, leftPad, bottomY, borderPaint);
        canvas.drawLine(w - rightPad, bottomY, w - rightPad, lowerTop, borderPaint);
        canvas.drawLine(w - rightPad, bottomY, leftPad, bottomY, borderPaint);
    }

    private void drawVerticalGrid(Canvas canvas, int h, float columnWidth) {
        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.GRAY);
        // Lines sit at 1, 2 and 3 column widths; the middle one falls on midX and uses the coarser
        // dash.
        for (int k = 1; k <= 3; k++) {
            if (k == 2) {
                gridPaint.setPathEffect(coarseDash);
            } else {
                gridPaint.setPathEffect(fineDash);
            }
            canvas.drawLine(k * columnWidth + leftPad, topPad, k * columnWidth + leftPad, middleY, gridPaint);
        }
    }

    private void drawHorizontalGrid(Canvas canvas, int h, int w, float rowHeight) {
        Paint gridPaint = new Paint();
        // Rows 1 and 3 are 1-pixel gray lines; row 2 is 2 pixels wide and uses a separate color.
        // The fourth row boundary is the box's border at middleY.
        for (int k = 1; k <= 3; k++) {
            if (k == 2) {
                gridPaint.setStrokeWidth(2f);
                gridPaint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            } else {
                gridPaint.setStrokeWidth(1f);
                gridPaint.setColor(Color.GRAY);
            }
            canvas.drawLine(leftPad, k * rowHeight + topPad, w - rightPad, k * rowHeight + topPad, gridPaint);
        }
    }

    private void drawTimeLabels(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setTextSize(labelTextSize);
        paint.setAntiAlias(true);
        final float textHeight = getTextHeight(paint);
        // The baseline sits at middleY, plus half the space left in the label band after the text
        // height, plus labelTextSize as the distance from the top of the text to its baseline.
        float y = middleY + (labelHeight - textHeight) / 2 + labelTextSize;
        // The three labels are placed flush left at the left edge, centred on midX, and flush
        // right at the right edge.
        canvas.drawText("09:30", leftPad + 1, y, paint);
        float x = leftPad + 2 * columnWidth - measureTextWidth(paint, "11:30") / 2;
        canvas.drawText("11:30", x, y, paint);
        x = leftPad + 4 * columnWidth - measureTextWidth(paint, "15:00");
        canvas.drawText("15:00", x, y, paint);
    }

    public float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    /**
     * Ascent is negative, so descent minus ascent gives the full positive line height.
     */
    public float getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }
}

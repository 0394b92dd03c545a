/*
 * Draws the empty chart frame under PolicyView: each onDraw recomputes the plot rectangle from the
 * current size, fills it, draws the left and bottom axes and a dashed inner grid. Subclasses place
 * points and labels with the protected geometry fields. Those fields hold current values only
 * after this onDraw has run, so subclasses call super.onDraw before drawing.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

public class PolicyChartView extends View {

    protected float plotBottom;

    protected float plotHeight;

    protected float plotWidth;

    public int width;

    public int height;
    public float textSize = 22.0F;
    protected float paddingLeft;

    protected float paddingTop = 20F;

    protected float paddingBottom = 60F;

    protected float paddingRight = 20F;

    protected float stepX;

    protected float stepY;

    private static final PathEffect dashEffect =
            new DashPathEffect(new float[]{8F, 6F, 8F, 6F}, 1.0F);

    public PolicyChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundResource(android.R.color.transparent);
        measurePlot();
        drawFrame(canvas);
    }

    private void measurePlot() {
        height = getHeight();
        width = getWidth();
        // The left margin scales with width to leave room for y labels. Example: 800x500 gives
        // paddingLeft 100, plotWidth 680, stepX 85, plotBottom 440, plotHeight 420, stepY 42.
        paddingLeft = width / 8F;
        plotBottom = height - paddingBottom;
        plotHeight = height - paddingTop - paddingBottom;
        plotWidth = width - paddingLeft - paddingRight;
        // The plot is split into 10 rows and 8 columns, and drawGrid draws only the inner lines.
        stepY = plotHeight / 10;
        stepX = plotWidth / 8F;
    }

    private void drawFrame(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(-1);
        canvas.drawRect(paddingLeft, paddingTop, width - paddingRight,
                plotBottom, paint);
        paint.setColor(-16777216);
        paint.setStrokeWidth(4F);
        canvas.drawLine(paddingLeft, paddingTop, paddingLeft, plotBottom,
                paint);
        canvas.drawLine(paddingLeft, plotBottom, width - paddingRight,
                plotBottom, paint);
        drawGrid(canvas);
    }

    private void drawGrid(Canvas canvas) {
        {
            Paint paint = new Paint();
            paint.setStrokeWidth(1.0F);
            paint.setColor(-7829368);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setPathEffect(dashEffect);

            int i = 1;
            do {
                if (i > 7) {
                    break;
                }
                // The +2 offset matches the x origin used by PolicyView.drawLines, keeping grid
                // and series aligned.
                canvas.drawLine(paddingLeft + 2 + stepX * i, paddingTop, paddingLeft + 2 + stepX * i, plotBottom,
                        paint);
                i++;
            } while (true);

            int j = 1;
            do {
                if (j > 9) {
                    break;
                }
                // Rows j = 1..9 are drawn; rows 0 and 10 are the top of the filled rect and the
                // bottom axis.
                canvas.drawLine(paddingLeft + 2, paddingTop + stepY * j, width
                        - paddingRight,
                        paddingTop + stepY * j, paint);
                j++;
            } while (true);
        }
    }
}

/*
 * Adds axis labels, the data-to-pixel mapping and the result callback to the chart frame for the
 * payoff views. Subclasses fill xLabels, yLabels, the four range fields and tradeSession from
 * built data, then invalidate. onDraw draws the frame, then the labels, and subclass onDraw adds
 * series on top through drawLines.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pingan.paqq.R;
import com.sellalia.policy.balance.ChartPoint;
import com.sellalia.policy.balance.PolicyResult;
import com.sellalia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PolicyView extends PolicyChartView {
    private static final String TAG = PolicyView.class.getSimpleName();
    public List<String> xLabels;
    public List<String> yLabels;
    protected int maxValue;
    protected int minValue;
    protected int valueRange;
    protected int scale;
    /**
     * There is one instance per view, and each setPolicyData overwrites its fields in place and
     * passes it to the listener.
     */
    protected PolicyResult tradeSession = new PolicyResult();

    protected Resources resources;

    protected OnResultListener resultListener;

    public PolicyView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        resources = context.getResources();
        xLabels = new ArrayList<String>();
        yLabels = new ArrayList<String>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawXLabels(canvas);
        drawYLabels(canvas);
    }

    private void drawYLabels(Canvas canvas) {

        if (yLabels == null || yLabels.size() == 0) return;
        LogUtils.info(TAG, "----绘制Y轴坐标----");
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        int i = 0;
        for (String s : yLabels) {
            // descent holds the x, right-aligning the label 6px left of the plot. ascent holds the
            // baseline of row i, offset by half a text height minus 6. Example: stepY 42,
            // paddingTop 20, row 2 gives 104 + h/2 - 6.
            float descent = paddingLeft - measureText(paint, s) - 6;
            float ascent = paddingTop + stepY * i + getTextHeight(paint) / 2 - 6;
            // Any label containing "-" takes the down colour, exactly "0" or "损益值" take the
            // ql_text_main lookup, and the rest take the up colour.
            if (s.contains("-")) {
                paint.setColor(resources.getColor(R.color.ql_price_down));
            } else if (TextUtils.equals(s, "0") || TextUtils.equals(s, "损益值")) {
                paint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            } else {
                paint.setColor(resources.getColor(R.color.ql_price_up));
            }

            canvas.drawText(s, descent, ascent, paint);
            i++;
        }

    }

    private void drawXLabels(Canvas canvas) {
        if (xLabels == null || xLabels.size() == 0) return;
        LogUtils.info(TAG, "----绘制X轴坐标----");
        Paint paint = new Paint();
        paint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        // The baseline is centred in the bottom margin: with paddingBottom 60, text height 26 and
        // textSize 22 it is plotBottom + 17 + 22.
        float ascent = plotBottom
                + (paddingBottom - getTextHeight(paint)) / 2 + textSize;
        int size = xLabels.size();
        int i = 0;
        for (String s : xLabels) {
            // i is 1-based, so labels sit at every second column from paddingLeft + 2*stepX, and
            // four labels reach the right edge exactly. The last is right-aligned to stay inside
            // the view and the rest are centred.
            i += 1;
            if (i == size) {
                canvas.drawText(s,
                        paddingLeft + stepX * 2 * i - measureText(paint, s),
                        ascent, paint);
            } else {
                canvas.drawText(s,
                        paddingLeft + stepX * 2 * i - measureText(paint, s) / 2,
                        ascent, paint);
            }
        }
    }

    protected Paint getFillPaint() {
        Paint paint = new Paint();
        paint.setPathEffect(new CornerPathEffect(2));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        return paint;
    }

    protected void drawLines(Canvas canvas, Paint paint,
                             List<ChartPoint> points) {
        if (points == null || points.size() == 0) {
            return;
        }
        Path path = new Path();
        boolean first = true;
        for (ChartPoint p : points) {
            // Needs maxValue != minValue and scale != 0. Example: paddingLeft 100, plotWidth 680,
            // x range 0..100 and x 50 give 442; paddingTop 20, plotHeight 400, valueRange 100,
            // scale 200 and y -100 give 420.
            float ax = paddingLeft + 2
                    + plotWidth / (maxValue - minValue) * (p.x - minValue);
            float ay = paddingTop
                    + (valueRange - p.y) * (plotHeight / scale);

            if (first) {
                path.moveTo(ax, ay);
                first = false;
            } else {
                path.lineTo(ax, ay);
            }
        }

        // Closing joins the last point back to the first, and the FILL paint then fills that
        // polygon.
        try {
            path.close();
        } catch (Exception ex) {
        }
        canvas.drawPath(path, paint);
    }

    protected float measureText(Paint paint, String s) {
        return paint.measureText(s);
    }

    protected float getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // ascent is negative, so this is the full line height.
        return fontMetrics.descent - fontMetrics.ascent;
    }

    public void setOnResultListener(OnResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface OnResultListener {
        void onResult(PolicyResult tradeSession);
    }

}

/*
 * Draws a fixed chart background: a main chart of six grid rows and, below a gap, a sub chart of
 * three rows, each framed in solid gray with dashed gray inner lines. onMeasure takes the spec
 * sizes and calls computeLayout, which works out every margin, row and band edge that onDraw later
 * reads, so drawing before the first measure uses zero geometry. The band edges are static, so
 * every instance writes the same fields and other classes read KLineBgView.mainChartBottom
 * directly; the most recently measured instance sets them.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.pingan.paqq.R;

public class KLineBgView extends View {
    /**
     * Alternates 8 px drawn and 8 px skipped, starting at phase 1; one instance serves every
     * dashed line of every view.
     */
    protected static final PathEffect dashEffect = new DashPathEffect(new float[]{8,8,8,8}, 1);
    public int height, width;
    protected float rowHeight;//网格单元格高度
    protected float contentWidth;//网格宽度
    protected float leftMargin;//网格左边距
    protected float rightMargin = 10;//网格右边距
    protected float topMargin = 50;//网格上边距
    protected float gapHeight = 40;//主图与副图间距
    public static float subChartTop;
    public static float subChartBottom;
    public static float mainChartHeight;
    public static float topY;
    public static float halfSectionHeight;
    public float centerX;


    /**
     * Main chart bounds rounded down to whole pixels and rewritten by computeLayout; it is
     * allocated in loadDimens, which therefore has to run before any measure.
     */
    public Rect plotRect;
    public float textCoordinateSize = 22;//文字坐标轴的显示区域
    public static float mainChartBottom;
    public float leftOffset = 0;

    public KLineBgView(Context context) {
        super(context);
        loadDimens(context);
    }

    public KLineBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDimens(context);
    }

    public KLineBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDimens(context);
    }

    /**
     * Every constructor calls this, so the resource dimensions replace the field initializers for
     * text size, right margin, top margin and gap before any layout is computed.
     */
    private void loadDimens(Context context) {
        textCoordinateSize = context.getResources().getDimension(R.dimen.text_coordinate);
        rightMargin = context.getResources().getDimension(R.dimen.SPACE_5);
        topMargin = context.getResources().getDimension(R.dimen.SPACE_25);
        gapHeight = context.getResources().getDimension(R.dimen.SPACE_25);
        plotRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        // Uses the spec sizes whatever their mode, so the view takes all the space offered and its
        // layout is recomputed on every measure pass.
        computeLayout(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 取消设置的背景
        setBackgroundResource(android.R.color.transparent);
        // The main frame and its dashes are drawn first, then the sub chart frame and its midline.
        drawAxes(canvas);
        drawVolumeAxes(canvas);
        drawExtras(canvas);
    }

    /** 计算绘图区域的大小 */
    public void computeLayout(int mWidth, int mHeight) {
        // Nine equal rows share the height left after the top margin, the gap and a further fixed
        // 20 px: six for the main chart, three for the sub chart. Example with width 800, height
        // 1000, topMargin 40, gapHeight 40, rightMargin 10: leftMargin 100, contentWidth 690,
        // rowHeight 100, mainChartBottom 640, subChartTop 680, subChartBottom 980, centerX 445.
        height = mHeight;
        width = mWidth;
        leftMargin = width / 8f;
        contentWidth = width - leftMargin - rightMargin;
        rowHeight = (height - topMargin - gapHeight - 20) / 9f;

        topY = topMargin;
        mainChartHeight = rowHeight * 6;
        mainChartBottom = topMargin + rowHeight * 6;

        // Equals the height of the three-row sub chart.
        halfSectionHeight = rowHeight * 3;
        subChartTop = mainChartBottom + gapHeight;
        subChartBottom = subChartTop + rowHeight * 3;

        plotRect.left = (int) leftMargin;
        plotRect.right = (int) (width - rightMargin);
        plotRect.top = (int) (topMargin);
        plotRect.bottom = (int) (mainChartBottom);

        centerX = leftMargin + contentWidth / 2f;
    }

    /** 画虚线表格 */
    private void drawDashedGrid(Canvas canvas) {
        Paint linePaint = new Paint();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // This puts the whole view, not only this paint, on a software layer from API 11 up,
            // and the setting stays after the draw.
            setLayerType(View.LAYER_TYPE_SOFTWARE, linePaint);
        }
        linePaint.setColor(Color.GRAY);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(dashEffect);

        // Only the row boundaries 1 to 5 get dashes; boundaries 0 and 6 lie on the top and bottom
        // borders drawn by drawAxes.
        for (int i = 1; i <= 5; i++) {
            canvas.drawLine(leftMargin, topMargin + rowHeight * i, width - rightMargin, topMargin + rowHeight * i, linePaint);
        }
    }

    /** 画坐标轴实线 */
    private void drawAxes(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(Color.GRAY);
        p.setStrokeWidth(2);

        canvas.drawLine(leftMargin, topMargin, width - rightMargin, topMargin, p); // top
        canvas.drawLine(leftMargin, topMargin, leftMargin, mainChartBottom, p); // left
        canvas.drawLine(width - rightMargin, mainChartBottom, width - rightMargin, topMargin, p); // right
        canvas.drawLine(width - rightMargin, mainChartBottom, leftMargin, mainChartBottom, p); // bottom

        drawDashedGrid(canvas);
    }

    private void drawVolumeAxes(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(Color.GRAY);
        p.setStrokeWidth(2);

        canvas.drawLine(leftMargin, subChartTop, width - rightMargin, subChartTop, p); // top
        canvas.drawLine(leftMargin, subChartTop, leftMargin, subChartBottom, p); // left
        canvas.drawLine(width - rightMargin, subChartTop, width - rightMargin, subChartBottom, p); // right
        canvas.drawLine(leftMargin, subChartBottom, width - rightMargin, subChartBottom, p); // bottom

        //虚线
        p.reset();
        p.setAntiAlias(true);
        p.setColor(Color.GRAY);
        p.setStyle(Paint.Style.STROKE);
        p.setPathEffect(dashEffect);
        // Midpoint of the three-row sub chart; with subChartTop 680 and rowHeight 100 the line
        // sits at y 830.
        float h = subChartTop + rowHeight * 3 / 2;
        canvas.drawLine(leftMargin, h, width - rightMargin, h, p);
    }

    private void drawExtras(Canvas canvas) {
    }

    /** 计算文本的宽度 */
    public float measureText(Paint p, String text) {
        return p.measureText(text);
    }

    /** 计算文本的绘制高度 */
    public float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so the difference is the full line height from the top of the ascent
        // to the bottom of the descent.
        return fm.descent - fm.ascent;
    }
}

/*
 * Draws an intraday chart on the TrendGridChart grid. The upper pane has price and average-price
 * lines, five price labels, and each label's percentage offset from the middle one. The lower pane
 * has volume bars, an open-interest line and their labels. setTrendData loads bars, and
 * setRealStock rescales the price axis and merges a live quote into the last bar or appends one;
 * both rebuild the lower-pane labels and redraw. Each draw step waits until its label lists have
 * the expected size. A long press inside plotRect starts a drag whose moves pick a bar, draw a
 * cursor and notify OnMoveListener until release.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pingan.paqq.R;
import com.sellalia.common.bean.MinuteBar;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.TrendSeries;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TrendView extends TrendGridChart {

    /**
     * Must be set through setOnMoveListener before the user touches the chart, because every long
     * press, drag step and release calls it.
     */
    private OnMoveListener moveListener;
    private Resources resources2;
    
    /**
     * 走势数据集合
     */
    private TrendSeries trendData;
    
    /**
     * 副图信息坐标轴, 二个坐标, 一个成交量, 一个持仓
     */
    private List<String> volumeLabels;
    private List<String> amountLabels;

    /**
     * Y轴信息,五个刻度
     */
    private List<String> priceLabels;
    /**
     * Percentage texts paired one-to-one with priceLabels. updatePriceData builds them from those
     * labels.
     */
    private List<String> priceValues;

    private int dayIndex;

    /**
     * Taken from stock.state. Bar prices are integers in units of 10^-priceDecimals, which is why
     * label values are multiplied back by 10^priceDecimals before plotting.
     */
    private int priceDecimals; // 价格保留小数位
    private int unitScale = 1;

    /**
     * 是否拖动选中
     */
    private boolean dragging;
    /**
     * Last touch position. ACTION_DOWN records it so the long-click handler, which receives no
     * event, knows where the press happened.
     */
    private float touchX = 0;
    private float touchY = 0;

    /**
     * 当前按下屏幕位置是否显示虚线
     */
    private boolean showLine = false;
    /**
     * x of the last drawn bar, updated by drawTrendLine. Touch positions are clamped to it so the
     * cursor never passes the latest data.
     */
    public float trendEndX;
    public MinuteBar selectedPoint = null;
    /**
     * Position of selectedPoint in trendData.bars. drawTouchPoint uses it to place the marker on
     * the bar rather than at touchX.
     */
    private int selectedIndex = 0;

    public interface OnMoveListener {
        void onMove(boolean showLine, MinuteBar selectedPoint, float x, float leftPad, float topPad);
    }

    public TrendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimensions(context);
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    public TrendView(Context context) {
        super(context);
        initDimensions(context);
    }

    private void initDimensions(Context context) {
        resources2 = context.getResources();
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only a press inside the plot area starts dragging. After that, ACTION_MOVE
                // events keep updating the selection.
                if (plotRect.contains((int)touchX, (int)touchY)) {
                    // 选中, 显示
                    dragging = true;
                    if (touchX > trendEndX) {
                        touchX = trendEndX;
                    }
                    showLine = true;
                    getCurrentKLine();
                    moveListener.onMove(showLine, selectedPoint, touchX, midX, topPad);
                    invalidate();
                }
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTimeLabels(canvas);
        drawVolumeAxis(canvas);
        drawTrendLine(canvas);
        drawVolumeBars(canvas);
        if (showLine) {
            drawTouchPoint(canvas);
        }
    }

    /**
     * 绘制5个纵坐标信息 Y轴信息,五个刻度
     *
     * @param canvas
     */
    private void drawTimeLabels(Canvas canvas) {
        // Needs all five labels. updatePriceData fills priceLabels and priceValues together, so
        // priceValues exists whenever this passes.
        if (priceLabels == null || priceLabels.size() != 5) {
            return;
        }

        Paint paint = new Paint();
        paint.setTextSize(labelTextSize);
        paint.setAntiAlias(true);

        float x;
        float y;
        // Row i sits on grid line topPad + rowHeight·i. The top label is pushed below its line and
        // the bottom one above its line so neither is clipped. Rows 1 to 3 are roughly centred on
        // their lines.
        for (int i = 0; i < 5; i++) {
            float textX = leftPad + 6;
            float textY = 0;

            // 繪製Y坐標 颜色
            if (i >= 0 && i < 2) { // 上半部
                textY = topPad + rowHeight * i + getTextHeight(paint) / 2 - labelTextSize / 4;
                if (i == 0) {
                    textY = topPad + rowHeight * i + getTextHeight(paint);
                }
                // 價格往上
                paint.setColor(resources2.getColor(R.color.ql_price_up));
            } else if (i == 2) { // 最中心
                textY = topPad + rowHeight * i + getTextHeight(paint) / 2 - labelTextSize / 4;
                // 水平線的颜色
                paint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            } else if (i >= 3 && i < 5) { // 下半部
                textY = topPad + rowHeight * i + getTextHeight(paint) / 2 - labelTextSize / 4;
                if (i == 4) {
                    textY = topPad + rowHeight * i - getTextHeight(paint) / 2;
                }
                // 價格往下
                paint.setColor(resources2.getColor(R.color.ql_price_down));
            }

            canvas.drawText(priceLabels.get(i), textX, textY, paint);

            // 文字
            x = (float)getWidth() - rightPad - this.measureTextWidth(paint, priceValues.get(i)) - 6;
            y = topPad + rowHeight * i + getTextHeight(paint) / 2 - labelTextSize / 4;
            if (i == 0) {
                y = topPad + rowHeight * i + getTextHeight(paint);
            } else if (i == 4) {
                y = topPad + rowHeight * i - getTextHeight(paint) / 2;
            }

            canvas.drawText(priceValues.get(i), x, y, paint);
        }
    }

    /**
     * 绘制量与持仓坐标信息
     *
     * @param canvas
     */
    private void drawVolumeAxis(Canvas canvas) {
        // Volume labels run down from lowerTop, one row apart. The third label is an empty string,
        // so only two values are visible.
        if (volumeLabels == null || volumeLabels.size() != 3) {
            return;
        }

        Paint paint = new Paint();
        paint.setColor(resources2.getColor(R.color.ql_trend_line_cc));
        paint.setTextSize(labelTextSize);
        paint.setAntiAlias(true);

        for (int i = 0; i < 3; i++) {
            // 繪製Y坐標
            float textX = leftPad + 6;
            float textY = lowerTop + rowHeight * i + getTextHeight(paint) + 6;

            canvas.drawText(volumeLabels.get(i), textX, textY, paint);
        }
        // Open-interest labels are right-aligned. They are skipped when the top label reads "0",
        // which happens when ampMax divided by unitScale is 0.
        if (amountLabels != null && amountLabels.size() == 3 && !TextUtils.equals(amountLabels.get(0), "0")) {
            // 指标颜色
            paint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            for (int i = 0; i < 3; i++) {
                float textX = (float)getWidth() - rightPad - this.measureTextWidth(paint, amountLabels.get(i)) - 6;
                float textY = lowerTop + rowHeight * i + getTextHeight(paint) + 6;
                canvas.drawText(amountLabels.get(i), textX, textY, paint);
            }
        }
    }

    /**
     * 设置数据集合
     *
     * @param data
     */
    public void setTrendData(TrendSeries data, int dayIndex) {
        // dayIndex is only stored. The lower-pane scales are recomputed here, while the price axis
        // waits for setRealStock.
        this.trendData = data;
        this.dayIndex = dayIndex;
        updateVolumeData(this.trendData);

        // postInvalidate, so this may be called off the UI thread.
        postInvalidate();
    }

    public void setRealStock(SecurityInfo stock) {
        if (stock == null) {
            return;
        }
        // The price axis is rebuilt from every quote, even one that the checks below then discard.
        updatePriceData(stock);

        // stock.askPrice1 is used as the quote time in compact HHMMSS form, as the comparisons and
        // formatCompactTime below show. A value of 150000 or later adds no bar.
        if (stock.askPrice1 >= 150000) {
            return;
        }

        MinuteBar bar = new MinuteBar();
        bar.price = stock.tradeDate; // 最新成交价
        bar.avgPrice = stock.lowerLimit;
        bar.sequenceNo = stock.sequenceNo;
        bar.sortKey = stock.sortKey;
        bar.amount = 0;
        bar.openInterest = stock.totalAmount;

        LogUtils.debug("TrendView", "走势推送 行情时间:" + stock.askPrice1);
        // Without historical bars there is nothing to merge into. The quote then changes only the
        // price axis, and no redraw is requested.
        if (this.trendData == null || this.trendData.bars == null) {
            return;
        }
        int size = trendData.bars.size();
        if (size == 0) {
            // 09:30 becomes first line
            if (stock.askPrice1 >= 93000) {
                bar.time = "09:30";
                this.trendData.bars.add(bar);
            }
        } else {
            // Only quotes strictly between 93000 and 113000, or from 130000 through 150000, are
            // merged. Other quotes fall through to the label refresh and redraw with the bars
            // unchanged.
            if (stock.askPrice1 > 93000 && stock.askPrice1 < 113000 || (stock.askPrice1 >= 130000 && stock.askPrice1 <= 150000)) {
                String time = trendData.bars.get(size - 1).time;
                LogUtils.debug("TrendView", "size：" + size + "历史走势最后一点的时间:" + time);
                if (TextUtils.isEmpty(time) || !time.contains(":")) {
                    return;
                }
                try {
                    // The last bar's "HH:MM" is brought to the same scale: "09:45" becomes "0945",
                    // then "945", then 94500.
                    String timeStr = time.replace(":", "");
                    if (timeStr.startsWith("0")) {
                        timeStr = timeStr.substring(1);
                    }
                    LogUtils.debug("TrendView", "行情时间:" + timeStr);

                    int historyTime = Integer.parseInt(timeStr) * 100;
                    LogUtils.debug("TrendView", "行情时间:" + historyTime);
                    // A quote older than the last bar is ignored. With the last bar at 94500, a
                    // quote of 94530 differs by 30 and replaces that bar. A quote of 94600 differs
                    // by 100 and appends a bar labelled with the first five formatted characters.
                    if (stock.askPrice1 - historyTime < 0) {
                        return;
                    } else if (stock.askPrice1 - historyTime < 60) { // 行情时间在一分钟以内
                        LogUtils.debug("TrendView", "替换最后一点走势");
                        bar.time = DateUtils.formatCompactTime(stock.askPrice1).substring(0, 5);
                        this.trendData.bars.remove(size - 1);
                        this.trendData.bars.add(bar);
                    } else { // 行情时间超出1分钟，说明新增一点走势
                        LogUtils.debug("TrendView", "新增一点走势");
                        bar.time = DateUtils.formatCompactTime(stock.askPrice1).substring(0, 5);
                        this.trendData.bars.add(bar);
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }

        LogUtils.debug("TrendView", "更新走势");
        updateVolumeData(this.trendData);
        postInvalidate();
    }

    /**
     * 绘制走势线
     *
     * @param canvas
     */
    private void drawTrendLine(Canvas canvas) {
        if (trendData == null || trendData.bars == null || trendData.bars.size() == 0) {
            return;
        }
        if (priceLabels == null || priceLabels.size() != 5) {
            return;
        }

        // The top and bottom labels are turned back into integer price units so they compare
        // directly with bar prices. For example, "10.50" with 2 decimals gives 1050.
        float bv = (float)(Float.parseFloat(priceLabels.get(0)) * Math.pow(10.0, priceDecimals));
        float av = (float)(Float.parseFloat(priceLabels.get(4)) * Math.pow(10.0, priceDecimals));

        float x = 0;
        float y = 0;
        float avgY = 0;
        int tk = 0;

        Path path1 = new Path(); // 分时价格线
        Path path0 = new Path(); // 分时价格线虚线
        Path path2 = new Path(); // 均价线

        for (MinuteBar ka : trendData.bars) {
            // Each bar advances columnWidth/60, so one grid column spans 60 bars. Price maps
            // linearly to y: with bv 1050, av 950 and upperHeight 200, a price of 1000 lands at
            // topPad + 100.
            x = leftPad + (columnWidth / 60F) * tk;
            y = topPad + (upperHeight / (bv - av)) * (bv - ka.price);

            // avgPrice is handled as having 4 decimals and is brought to the price scale first.
            // With priceDecimals 2, a value of 100000 becomes 1000.
            avgY = (float)(topPad + (upperHeight / (bv - av)) * (bv - ka.avgPrice / Math.pow(10.0, 4 - priceDecimals)));

            if (tk == 0) {
                path1.moveTo(x, y); // 走势价格线
                path0.moveTo(x, y); // 虚线
                path2.moveTo(x, avgY); // 均价线
            } else {
                path1.lineTo(x, y); // 走势价格线
                path0.lineTo(x, y); // 虚线
                path2.lineTo(x, avgY); // 均价线
            }
            tk += 1;
        }
        // Stored for touch clamping. With a single bar it equals leftPad.
        trendEndX = leftPad + (tk - 1) * (columnWidth / 60F);

        // 均价线
        Paint paint4 = new Paint();
        PathEffect effects0 = new CornerPathEffect(2);
        paint4.setPathEffect(effects0);
        paint4.setAntiAlias(true);
        paint4.setStyle(Style.STROKE);
        paint4.setStrokeWidth(2);
        paint4.setColor(resources2.getColor(R.color.ql_yellow));
        // The average line is drawn first, so the price line stays on top where the two cross.
        canvas.drawPath(path2, paint4);

        // 走势价格线
        Paint paint2 = new Paint();
        PathEffect effects = new CornerPathEffect(2);
        paint2.setPathEffect(effects);
        paint2.setAntiAlias(true);
        paint2.setStyle(Style.STROKE);
        paint2.setStrokeWidth(2);
        paint2.setColor(resources2.getColor(R.color.ql_price_up));
        canvas.drawPath(path1, paint2);
    }

    /**
     * 绘制量柱型图与持仓线
     *
     * @param canvas
     */
    private void drawVolumeBars(Canvas canvas) {
        if (trendData == null || trendData.bars == null || trendData.bars.size() == 0) {
            return;
        }

        if (volumeLabels == null || volumeLabels.size() != 3) {
            return;
        }

        // 量最大值以第一个坐标为基准
        float volBase = Float.parseFloat(volumeLabels.get(0));
        // This check comes before any drawing, so volume bars are also skipped when the
        // open-interest labels are missing.
        if (amountLabels == null || amountLabels.size() != 3) {
            return;
        }

        // 持仓最大值，最小值
        float amtBase = Float.parseFloat(amountLabels.get(0));
        float amtMin = Float.parseFloat(amountLabels.get(2));

        Paint paint = new Paint();
        paint.setPathEffect(new CornerPathEffect(2));
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(2);
        float x = 0;
        float y = 0;
        int tk = 0;

        Path ampPath = new Path();
        for (MinuteBar ka : trendData.bars) {
            x = 2 + (leftPad + columnWidth / 60F * tk);
            // Y点位置
            y = lowerTop + (midHeight / volBase) * (volBase - ka.volume);
            // A bar uses the rising colour when its volume exceeds the previous bar's, and the
            // falling colour otherwise, including when equal. The first bar keeps the Paint's
            // default colour.
            if (tk > 0) {
                if (trendData.bars.get(tk - 1).volume < ka.volume) {
                    paint.setColor(resources2.getColor(R.color.ql_price_up));
                } else {
                    paint.setColor(resources2.getColor(R.color.ql_price_down));
                }
            }
            canvas.drawLine(x, y, x, bottomY, paint);

            // 持仓线
            float amtY = lowerTop + (midHeight / (amtBase - amtMin)) * (amtBase - ka.openInterest / unitScale);
            if (tk == 0) {
                ampPath.moveTo(x, amtY);
            } else {
                ampPath.lineTo(x, amtY);
            }
            tk += 1;
        }

        // 持仓线
        paint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
        canvas.drawPath(ampPath, paint);
    }

    /**
     * 设置价格轴坐标
     *
     * @param stock
     */
    private void updatePriceData(SecurityInfo stock) {
        // Replaced on each call and filled top to bottom: upper end, halfway up, base, halfway
        // down, lower end.
        priceLabels = new ArrayList<String>();
        int basePrice;
        boolean isIndex = stock.dataType == 1 || stock.dataType == 2;
        if (!isIndex) {
            basePrice = stock.listedDate;
        } else {
            basePrice = stock.digits;
        }

        // The axis is symmetric about basePrice and uses the larger of its distances to
        // stock.unitSize and stock.decimalMode. For example, unitSize 1050, base 1000 and
        // decimalMode 980 give upDiff 50 and downDiff 20, so the labels run from 1050 down to 950
        // before scaling by stock.state.
        int upDiff = (stock.unitSize - basePrice);
        int downDiff = (basePrice - stock.decimalMode);

        priceDecimals = stock.state;
        unitScale = stock.flags.shortValue();

        if (upDiff >= downDiff) { // 以最高价为准
            int diff = DecimalUtils.divideInts(upDiff, 2);
            priceLabels.add(DecimalUtils.divideFloatByPow10((float)stock.unitSize,
                    stock.state, stock.state));
            priceLabels.add(DecimalUtils.divideFloatByPow10(
                    (float)DecimalUtils.addInts(basePrice, diff),
                    stock.state, stock.state));
            priceLabels.add(DecimalUtils.divideFloatByPow10((float)basePrice,
                    stock.state, stock.state));
            priceLabels.add(DecimalUtils.divideFloatByPow10(
                    (float)DecimalUtils.subtractInts(basePrice, diff),
                    stock.state, stock.state));
            priceLabels.add(DecimalUtils.divideFloatByPow10(
                    (float)DecimalUtils.subtractInts(basePrice, upDiff),
                    stock.state, stock.state));
        } else { // 以最低价为准
            // This is the mirror case: the lower distance sets the span, and stock.decimalMode
            // itself becomes the bottom label.
            int diff = DecimalUtils.divideInts(downDiff, 2);
            priceLabels.add(DecimalUtils.divideFloatByPow10(
                    (float)DecimalUtils.addInts(basePrice, downDiff),
                    stock.state, stock.state));
            priceLabels.add(DecimalUtils.divideFloatByPow10(
                    (float)DecimalUtils.addInts(basePrice, diff),
                    stock.state, stock.state));
            priceLabels.add(DecimalUtils.divideFloatByPow10((float)basePrice,
                    stock.state, stock.state));
            priceLabels.add(DecimalUtils.divideFloatByPow10(
                    (float)DecimalUtils.subtractInts(basePrice, diff),
                    stock.state, stock.state));
            priceLabels.add(DecimalUtils.divideFloatByPow10((float)stock.decimalMode,
                    stock.state, stock.state));
        }

        priceValues = new ArrayList<String>();
        priceValues.add(formatPercent(0));
        priceValues.add(formatPercent(1));
        // The middle label is the base price, so its percentage is fixed at 0.00%.
        priceValues.add("0.00%");
        priceValues.add(formatPercent(3));
        priceValues.add(formatPercent(4));
    }

    private String formatPercent(int position) {
        String res = "";
        if (priceLabels != null && priceLabels.size() == 5) {
            double a = Float.valueOf(priceLabels.get(position)).floatValue();
            double b = Float.valueOf(priceLabels.get(2)).floatValue();
            // The percentage is (label − middle) × 100 / middle, rounded half-up to two places.
            // "10.50" against "10.00" gives 5.00%. A zero middle label makes divide throw, and the
            // result falls back to "0.0%".
            BigDecimal bigA = new BigDecimal(a - b);
            BigDecimal bigB = new BigDecimal(b);
            res = "0.0%";
            try {
                res = (bigA.multiply(new BigDecimal(100))).divide(bigB, 2, BigDecimal.ROUND_HALF_UP).toString() + "%";
            } catch (Exception de) {
                res = "0.0%";
            }
        }
        return res;
    }

    /**
     * 更新量 持仓坐标
     *
     * @param trend 走势数据
     */
    private void updateVolumeData(TrendSeries trend) {
        // All lower-pane scales come only from the current bars. For example, open interest
        // between 800 and 1200 with unitScale 1 gives a top label of 1200, a middle derived from
        // the 400 range, and a bottom label of 800.
        if (trend == null || trend.bars.size() == 0) {
            return;
        }

        // 获取最大最小值
        long volMax = trend.bars.get(0).volume;
        long ampMax = trend.bars.get(0).openInterest;
        long ampMin = trend.bars.get(0).openInterest;
        for (MinuteBar data : trend.bars) {
            volMax = Math.max(volMax, data.volume);
        }
        for (MinuteBar data : trend.bars) {
            ampMax = Math.max(ampMax, data.openInterest);
            ampMin = Math.min(ampMin, data.openInterest);
        }

        // 量坐标标签
        volumeLabels = new ArrayList<String>();
        volumeLabels.add(String.valueOf(volMax));
        volumeLabels.add(String.valueOf(DecimalUtils.divideLongByInt(volMax, 2)));
        // The bottom volume label is left empty, so drawVolumeAxis shows nothing on that row.
        volumeLabels.add("");

        // 三个坐标标签
        amountLabels = new ArrayList<String>();
        amountLabels.add(String.valueOf(ampMax / unitScale));
        amountLabels.add(String.valueOf((ampMax - DecimalUtils.divideLongByInt(ampMax - ampMin, 2)) / unitScale));
        amountLabels.add(String.valueOf(ampMin / unitScale));
    }

    /**
     * 绘制触点信息
     *
     * @param canvas
     */
    private void drawTouchPoint(Canvas canvas) {
        if (selectedPoint == null) {
            return;
        }

        Paint paint = new Paint();
        // 绘制一条竖线
        paint.setStrokeWidth(2);
        paint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
        // Vertical cursor at the raw touch x, from the top of the price pane down to middleY.
        canvas.drawLine(touchX, topPad, touchX, middleY, paint);

        // 绘制点触下的价格点
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(resources2.getColor(R.color.ql_price_up));
        float x, y;
        // Uses the same price-to-y mapping as drawTrendLine, so the marker sits on the drawn line.
        // x comes from selectedIndex, so the marker snaps to a bar while the vertical line follows
        // touchX.
        float bv = (float)(Float.parseFloat(priceLabels.get(0)) * Math.pow(10.0, priceDecimals));
        float av = (float)(Float.parseFloat(priceLabels.get(4)) * Math.pow(10.0, priceDecimals));
        x = leftPad + (columnWidth / 60F) * selectedIndex;
        y = topPad + (upperHeight / (bv - av)) * (bv - selectedPoint.price);
        canvas.drawCircle(x, y, 5, paint);

        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawCircle(x, y, 10, paint);
    }

    /**
     * Switches the cursor line from outside. It does not recompute selectedPoint, so the marker
     * keeps showing the last selected bar.
     */
    public void setShowLine(boolean showLine, float touchX) {
        this.showLine = showLine;
        this.touchX = touchX;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no bars every touch is declined, so neither a long press nor a drag can begin.
        if (trendData == null || trendData.bars.size() == 0) {
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchX = event.getX();
            touchY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // 选中区域, 当前区域触屏有效
            if (plotRect.contains((int)event.getX(), (int)event.getY()) && dragging) {
                touchX = event.getX();
                if (touchX > trendEndX) {
                    touchX = trendEndX;
                }
                showLine = true;
                getCurrentKLine();
                moveListener.onMove(showLine, selectedPoint, touchX, midX, topPad);
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_UP:
            // Release clears the drag and reports showLine as false, which the listener uses to
            // hide its popup.
            dragging = false;
            showLine = false;
            moveListener.onMove(showLine, selectedPoint, touchX, midX, topPad);
            invalidate();
            break;
        }

        // The superclass handles long-press detection, and the long press is what starts dragging.
        return super.onTouchEvent(event);
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        moveListener = onMoveListener;
    }

    public void getCurrentKLine() {
        if (trendData.bars.size() > 0) {
            float tmpX = touchX - leftPad;
            // The plot width is divided into 241 minute slots. With width 1000 and leftPad and
            // rightPad of 20, the plot is 960 px. A touchX of 500 gives tmpX 480 and index 480 ×
            // 241 / 960 = 120 after truncation, which is then clamped to 0 through size − 1.
            selectedIndex = (int)(tmpX * 241 / (getWidth() - rightPad - leftPad));
            if (selectedIndex <= 0)
                selectedIndex = 0;// 防止下标越界，此处不应越界
            if (selectedIndex >= trendData.bars.size() - 1)
                selectedIndex = trendData.bars.size() - 1;// 防止下标越界，此处不应越界
            LogUtils.info("TrendView", "当前按下241分钟的 第几分钟" + selectedIndex);
            selectedPoint = trendData.bars.get(selectedIndex);
        }
    }
}

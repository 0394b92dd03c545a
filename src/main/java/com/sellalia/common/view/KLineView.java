/*
 * Draws a candlestick chart with 5-, 10- and 20-bar average lines in the main area and one
 * selectable sub-chart (volume, MACD, KDJ or RSI) below it, using layout fields such as
 * leftMargin, plotRect and subChartBottom from its superclass KLineBgView. Data enters through
 * setKLineData. calculateLayout then picks the window of bars that fits contentWidth, derives the
 * price range, axis labels and average lines, and calls updateSelection. updateSelection resolves
 * the selected bar, reports it to the OnMoveListener and calls updateIndicator, which rebuilds the
 * current sub-chart series and range before a redraw is posted. onDraw only reads this shared
 * state, and touch and long-press handling drive the crosshair by updating touchX and the flags
 * and calling updateSelection again.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLine;
import com.sellalia.common.bean.MaPoint;
import com.sellalia.utils.ClickFilter;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.MovingAverage;

import java.util.ArrayList;
import java.util.List;

public class KLineView extends KLineBgView {
    private static final String TAG = KLineView.class.getSimpleName();

    private Resources resources;
    /**
     * Used both as the power-of-ten shift passed to DecimalUtils.divideFloatByPow10 and, for price
     * labels and MA captions, as the digit count shown; set through setPirceTimes.
     */
    public int priceDigits;// 价格小数位数
    private long refreshTime;// 刷新时间
    /**
     * Receives the selected bar on every updateSelection call, with or without a crosshair.
     */
    private OnMoveListener moveListener;

    private List<String> leftLabels = new ArrayList<>();// 左坐标文字
    private List<String> extraLabels = new ArrayList<>();

    /**
     * Holds the caller's list itself, since setKLineData assigns it without copying; the indicator
     * arrays are indexed in parallel with it, 0-based.
     */
    private List<KLine> allKLines = new ArrayList<>();// 所有K线
    /**
     * Slice allKLines[startPos, startPos + visibleCount), rebuilt by calculateLayout and again by
     * updateIndicator in the volume case; drawing walks it slot by slot from the left.
     */
    private List<KLine> visibleKLines = new ArrayList<>();// 可见K线

    /**
     * Each list has one point per visible slot, so point k belongs to visibleKLines index k;
     * invalid points are skipped when drawn.
     */
    private List<MaPoint> ma5List;
    private List<MaPoint> ma10List;
    private List<MaPoint> ma20List;

    /**
     * Replaced in calculateLayout by how many candle slots fit in contentWidth, capped at
     * totalCount.
     */
    private int visibleCount = 27;// 默认情况下一屏显示的K线数

    /**
     * Prices are integers that the labels divide by a power of ten given by priceDigits; these two
     * bounds set the vertical scale of both the candles and the MA lines.
     */
    private int maxPrice = 0; // 一屏K线的最大价格
    private int minPrice = 0; // 一屏K线的最小价格
    private long maxVolume = 0; // 一屏K线中的最大成交量
    private long minVolume = 0; //一屏K线中的最小成交量

    public float touchX;
    public float touchY;
    /**
     * Overwritten from dimension resources in loadDimens; each slot is candleWidth + candleGap
     * wide, which every x position and the touch-to-slot mapping rely on.
     */
    public float candleWidth = 20; // 蜡烛图的宽度
    private float candleGap = 2; // 蜡烛图之间的间隙
    private double reservedValue = 0;
    /**
     * Set only by the long-click listener and cleared on ACTION_UP; while it is set, ACTION_MOVE
     * inside plotRect moves the crosshair.
     */
    private boolean longPressed;// 长按
    public boolean showCrosshair = false;//是否显示十字叉线

    private boolean reservedFlag = false;
    private boolean reservedState = false;
    /**
     * 0-based index in allKLines of the leftmost visible bar; the indicator arrays are read from
     * here for visibleCount entries.
     */
    private int startPos; // 起始位置
    /**
     * 0-based index of the rightmost visible bar, clamped to totalCount - 1; legends and captions
     * show this bar when no crosshair is shown.
     */
    protected int lastIndex; // 最后一条K线的默认索引
    public int totalCount; // K线总条数
    /**
     * Subtracted from startPos in calculateLayout, so a positive value shifts the window left by
     * that many bars; reset to 0 when all bars fit.
     */
    private int moveNum = 0; // 从最右侧向左偏移的K线数

    /**
     * Selects the sub-chart: 0 volume, 1 MACD, 2 KDJ, 3 RSI. After changing it, call
     * updateSelection or calculateLayout before the next draw, because drawIndicator reads arrays
     * that only updateIndicator fills for the current type.
     */
    public int indicatorType = 0;
    /**
     * These arrays each have totalCount entries, one per bar of allKLines, and are rebuilt in full
     * on every updateIndicator call for their indicator.
     */
    private float[] diffValues; // DIFF
    private float[] signalValues; // DEA
    private long[] rsvValues; //RSV
    private long[] kValues; //KDJ
    private long[] dValues; //KDJ
    private long[] jValues; //KDJ

    List<LegendItem> legendItems = new ArrayList<>();
    public int reservedStart = 0;
    public int reservedEnd = 0;

    /**
     * Row 0 uses period 6 and row 1 period 12; values are percentages scaled by 10000, e.g. 750000
     * for 75. rsiMax and rsiMin bound the RSI sub-chart in place of maxValue and minValue.
     */
    private double[][] rsiValues; // RSI两条
    public double rsiMax = 0;
    public double rsiMin = 0;

    /**
     * Range of the volume, MACD or KDJ sub-chart, written by updateIndicator and read by
     * drawIndicator to map values onto halfSectionHeight.
     */
    public float maxValue = 0;
    public float minValue = 0;

    /**
     * 1-based index into allKLines, as getCurrentKLine reads selectedIndex - 1; selectedPos is the
     * 1-based slot on screen. Without a crosshair, selectedIndex is lastIndex + 1 and selectedPos
     * is 0.
     */
    private int selectedIndex = -1; // 选中的索引
    private int selectedPos = 0; // 选中K线在一屏中的位置

    /**
     * Axis labels for the sub-chart; each indicator case stores a single label, the midpoint of
     * its range.
     */
    protected List<String> bottomTexts = new ArrayList<>();

    public KLineView(Context context) {
        super(context);
        loadDimens(context);
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDimens(context);
    }

    public KLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadDimens(context);
    }

    /**
     * Runs from every constructor: reads the candle width and gap from dimension resources and
     * installs the long-press handler that turns on the crosshair.
     */
    private void loadDimens(Context context) {
        resources = context.getResources();
        candleWidth= context.getResources().getDimension(com.pingan.paqq.R.dimen.SPACE_10);
        candleGap = context.getResources().getDimension(com.pingan.paqq.R.dimen.SPACE_1);
        // 长按事件
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // touchX and touchY still hold the ACTION_DOWN point here, so the press must start
                // inside plotRect; a set QlMobileApp.isMove also blocks the crosshair.
                if (plotRect.contains((int) touchX, (int) touchY)) {// 如果手指按下去是在矩形框中
                    if (!QlMobileApp.isMove) {
                        longPressed = true;
                        showCrosshair = true;
                        updateSelection();//更新事件
                    }
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    /**
     * Draws in layers: price labels, sub-chart labels, legends, candles, the sub-chart, MA lines
     * over the candles, MA captions, and the crosshair last so it sits on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDashedGrid(canvas);
        drawAxes(canvas);
        drawVolumeAxes(canvas);
        drawExtras(canvas);
        drawIndicator(canvas);//柱状图（成交量，KDJ，MACD，RSI）
        drawMaLine(canvas, ma5List, resources.getColor(com.pingan.paqq.R.color.ql_kline_ma5));
        drawMaLine(canvas, ma10List, resources.getColor(com.pingan.paqq.R.color.ql_kline_ma10));
        drawMaLine(canvas, ma20List, resources.getColor(com.pingan.paqq.R.color.ql_kline_ma20));
        drawMaText(canvas);
        // 绘制十字叉线
        if (showCrosshair) {
            drawCrosshairLine(canvas);
        }
    }

    /**
     * The new digit count shows up only after calculateLayout rebuilds the label strings.
     */
    public void setPirceTimes(int priceTimes) {
        this.priceDigits = priceTimes;
    }

    /**
     * Stores the time and posts a redraw; postInvalidate may be called from any thread.
     */
    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
        postInvalidate();
    }

    /**
     * Null or empty data is ignored and the previous chart stays. lastIndex is set to the last bar
     * here, and calculateLayout then narrows it to the visible window.
     */
    public void setKLineData(KLineData data) {
        if (data == null || data.kLines.size() == 0) {
            return;
        }
        this.allKLines = data.kLines;
        lastIndex = allKLines.size() - 1;
        calculateLayout();
    }

    /**
     * Example: contentWidth 660, candleWidth 20 and candleGap 2 give 30 slots; with 100 bars and
     * moveNum 0, startPos = 70 and lastIndex = 99. With only 20 bars, visibleCount drops to 20,
     * startPos to 0 and lastIndex to 19.
     */
    public void calculateLayout() {
        if (allKLines.size() == 0) {
            return;
        }

        // 刚开始进来时默认显示的K线条数
        visibleCount = (int) (contentWidth / (candleWidth + candleGap));
        // K线的总条数
        totalCount = allKLines.size();
        if (visibleCount > totalCount) {
            moveNum = 0;
            visibleCount = totalCount;
        }
        startPos = totalCount - visibleCount - moveNum;
        lastIndex = startPos + visibleCount - 1;
        if (lastIndex >= totalCount - 1) {
            lastIndex = totalCount - 1;
        }
        LogUtils.info(TAG, "mTotalKLines.size():" + totalCount + "startPos:" + startPos + " mshowKLineNum:" + visibleCount + " moveNum:" + moveNum);
        // A negative start, when moveNum exceeds the bars left of the window, stops here and keeps
        // the previous visible list, ranges and labels.
        if (startPos < 0) {
            return;
        }

        visibleKLines.clear();
        // 填充这一栏要显示的内容
        for (int i = startPos; (i < startPos + visibleCount) && i <= totalCount - 1; ++i) {
            visibleKLines.add(allKLines.get(i));
        }
        LogUtils.info(TAG, "一屏展示的K线数：" + visibleCount);

        // visibleCount is 0 when contentWidth is narrower than one slot; the window is then empty
        // and nothing further runs, including updateSelection.
        if (visibleKLines.size() == 0) {
            return;
        }
        // 求一屏显示的蜡烛的最大最小值
        maxPrice = visibleKLines.get(0).high;
        minPrice = visibleKLines.get(0).low;
        maxVolume = visibleKLines.get(0).volume;
        for (KLine pi : visibleKLines) {
            // 最大最小值都是在 最高 和 最低 中出
            maxPrice = Math.max(maxPrice, pi.high);
            minPrice = Math.min(minPrice, pi.low);
            maxVolume = Math.max(maxVolume, pi.volume);
            minVolume = Math.min(minVolume, pi.volume);
        }
        // 左侧价格的显示的文字
        int increment = DecimalUtils.divideInts(maxPrice - minPrice, 6); // 价格刻度的间隔
        // Builds exactly seven labels, the count drawDashedGrid insists on: maxPrice minus 0 to 5
        // steps, then minPrice. With a step of 10 from max 1200 and min 1140, that gives 1200,
        // 1190, 1180, 1170, 1160, 1150 and 1140.
        leftLabels.clear();
        for (int i = 0; i <= 5; ++i) {
            leftLabels
                    .add(DecimalUtils.divideFloatByPow10(maxPrice - increment * i,priceDigits, priceDigits));
        }

        // The bottom label uses minPrice directly, so it shows the real minimum whatever step
        // divideInts returned.
        leftLabels.add(DecimalUtils.divideFloatByPow10(minPrice, priceDigits, priceDigits));
        // 移动平均,都是穿在蜡烛当中的线
        ma5List = MovingAverage.computeMaList(allKLines, 5, startPos, visibleCount);
        ma10List = MovingAverage.computeMaList(allKLines, 10, startPos, visibleCount);
        ma20List = MovingAverage.computeMaList(allKLines, 20, startPos, visibleCount);

        // Refreshes the selection, the listener callback, the indicator series and the redraw for
        // the new window.
        updateSelection();
    }

    /**
     * Rebuilds the series and range for indicatorType, plus legendItems and bottomTexts. It runs
     * on every updateSelection call, including each crosshair move, and the MACD, KDJ and RSI
     * cases walk the whole history each time. Legend values come from bar lastIndex without a
     * crosshair, else from selectedIndex - 1, the selected bar.
     */
    private void updateIndicator() {
        switch (indicatorType) {
            case 0: {
                visibleKLines.clear();
                // 填充这一栏要显示的内容
                for (int i = startPos; (i < startPos + visibleCount) && i <= totalCount - 1; ++i) {
                    visibleKLines.add(allKLines.get(i));
                }
                // The volume range starts from 0, so bars rise from the sub-chart bottom; maxValue
                // is seeded from the first visible bar.
                minValue = 0;
                maxValue = visibleKLines.get(0).volume; // 求取最大成交量
                for (KLine pi : visibleKLines) {
                    maxValue = Math.max(maxValue, pi.volume);
                    minValue = Math.min(minValue, pi.volume);
                }
                legendItems.clear();
                int color = cn.feng.skin.manager.d.b.b().a(com.pingan.paqq.R.color.ql_text_main);
                LegendItem item6 = new LegendItem(color, "成交量",ClickFilter.formatVolume(allKLines.get(!showCrosshair ? lastIndex : selectedIndex - 1).volume, 1));
                legendItems.add(item6);

                bottomTexts.clear();
                // A single axis label at the midpoint: max 2,000,000 and min 0 give 1,000,000,
                // formatted by ClickFilter.formatVolume.
                bottomTexts.add(ClickFilter.formatVolume((long) (maxValue / 2 + minValue / 2), 1));

            }
            break;
            case 1: { // 根据K线信息算MACD信息（DIFF，DEA，DIFF-DEA）

                int max = Math.max(12, 26);

                float[] macd1 = new float[totalCount];
                float[] macd2 = new float[totalCount];

                // 保存DIFF和DEA的值,算好后根据startPos和visibleCount绘制
                signalValues = new float[totalCount];
                diffValues = new float[totalCount];

                for (int i = 0; i < totalCount; i++) {
                    macd1[i] = allKLines.get(i).close;
                    macd2[i] = allKLines.get(i).close;
                }

                // Both arrays start as the closing prices, and the smoothed results are read back
                // from macd1 and macd2 themselves; period 12 goes to macd1 and 26 to macd2, and
                // DIFF is their difference.
                MovingAverage.doubleSmooth(macd1, totalCount, 12);
                MovingAverage.doubleSmooth(macd2, totalCount, 26);

                for (int i = 0; i < totalCount; i++) {
                    diffValues[i] = macd1[i] - macd2[i]; // 填充DIFF
                }

                // DEA starts as a copy of DIFF, so smoothing it in place with period 9 leaves
                // diffValues untouched.
                System.arraycopy(diffValues, 0, signalValues, 0, totalCount);
                MovingAverage.singleSmooth(signalValues, totalCount, 9);

                int start1 = Math.max(max - startPos, 0);
                // The range starts at 0 so the zero axis always lies inside it, then widens over
                // the visible DIFF, DEA and doubled histogram values. Example: DIFF 30 and DEA 20
                // give a bar of 20, and the range becomes 0..30.
                maxValue = 0;
                minValue = 0;

                for (int i = 0; i < visibleCount ; i++) {
                    float f = diffValues[startPos + i];
                    maxValue = Math.max(maxValue, f);
                    minValue = Math.min(minValue, f);
                }

                int start = Math.max(max + 9 - startPos, 0);

                for (int i = 0; i < visibleCount ; i++) {
                    float f = signalValues[startPos + i];
                    maxValue = Math.max(maxValue, f);
                    minValue = Math.min(minValue, f);

                    float z= (diffValues[startPos + i] - signalValues[startPos + i]) * 2;
                    maxValue = Math.max(maxValue, z);
                    minValue = Math.min(minValue, z);
                }
                // A flat range, such as all zeros, would make drawIndicator divide by zero; adding
                // 100 keeps the range positive.
                if (maxValue <= minValue) {
                    maxValue = minValue + 100;
                }

                legendItems.clear();
                LegendItem item1 = new LegendItem(Color.BLACK, "MACD(12,26,9)  D", DecimalUtils.formatFloat(diffValues[!showCrosshair? lastIndex: selectedIndex - 1], priceDigits, 2));
                LegendItem item2 = new LegendItem(Color.BLUE, "M", DecimalUtils.formatFloat(signalValues[!showCrosshair? lastIndex: selectedIndex - 1], priceDigits, 2));
                LegendItem item3 = new LegendItem(Color.MAGENTA, "D-M", DecimalUtils.formatFloat((diffValues[!showCrosshair? lastIndex: selectedIndex - 1] - signalValues[!showCrosshair? lastIndex: selectedIndex - 1]) * 2, priceDigits, 2));
                legendItems.add(item1);
                legendItems.add(item2);
                legendItems.add(item3);

                bottomTexts.clear();
                bottomTexts.add(DecimalUtils.divideFloatByPow10((int) (maxValue / 2 + minValue / 2), priceDigits, 2));
            }
            break;
            case 2: { // 计算KDJ

                rsvValues = new long[totalCount];

                kValues = new long[totalCount];
                dValues = new long[totalCount];
                jValues = new long[totalCount];

                // RSV for each bar looks at a window of up to 9 bars ending at it, using m =
                // min(i, 8) earlier bars: bar 3 looks at bars 0..3, and bar 20 at bars 12..20.
                for (int i = 0; i < totalCount; i++) {

                    int hn = allKLines.get(i).high;
                    int ln = allKLines.get(i).low;

                    int m = Math.min(i, 9 - 1);

                    for (int j = 0; j < m; j++) {
                        hn = Math.max(hn, allKLines.get(i - j - 1).high);
                        ln = Math.min(ln, allKLines.get(i - j - 1).low);
                    }

                    // Scaled to 100 * 10000: high 120, low 100 and close 115 give 1,000,000 * 15 /
                    // 20 = 750000. A window with no spread gets the top value 1,000,000 instead of
                    // dividing by zero.
                    int denom = hn - ln;

                    if (denom > 0) {
                        rsvValues[i] = 100L * 10000 * (allKLines.get(i).close - ln) / denom;
                    } else {
                        rsvValues[i] = 100L * 10000;
                    }
                }

                // K starts at the first RSV, then moves a third of the way toward each new RSV,
                // and the + 1 before the integer division rounds. Example: K 500000 and RSV 750000
                // give (1000000 + 750000 + 1) / 3 = 583333.
                kValues[0] = rsvValues[0];

                for (int i = 1; i < totalCount; i++) {
                    kValues[i] = (2 * kValues[i - 1] + rsvValues[i] + 1) / 3;
                }

                // D smooths K the same way. J = 3K - 2D can leave the 0..1,000,000 band: K 900000
                // and D 300000 give J 2,100,000.
                dValues[0] = kValues[0];

                for (int i = 1; i < totalCount; i++) {
                    dValues[i] = (2 * dValues[i - 1] + kValues[i] + 1) / 3;
                }

                for (int i = 0; i < totalCount; i++) {
                    jValues[i] = 3 * kValues[i] - 2 * dValues[i];
                }

                // maxValue starts at 0 and minValue at the first visible K, then both widen over
                // K, D and J of the visible bars.
                maxValue = 0;

                LogUtils.debug("KLineView", "startPos = " + startPos + ", K.length = " + kValues.length);

                minValue = kValues[startPos];
                for (int i = 0; i < visibleCount; i++) {
                    maxValue = Math.max(maxValue, kValues[startPos + i]);
                    maxValue = Math.max(maxValue, dValues[startPos + i]);
                    maxValue = Math.max(maxValue, jValues[startPos + i]);
                    minValue = Math.min(minValue, kValues[startPos + i]);
                    minValue = Math.min(minValue, dValues[startPos + i]);
                    minValue = Math.min(minValue, jValues[startPos + i]);
                }
                legendItems.clear();
                LegendItem item6 = new LegendItem(Color.BLACK, "KDJ(9,3,3)  K", DecimalUtils.divideFloatByPow10((int) kValues[!showCrosshair? lastIndex: selectedIndex - 1], priceDigits, 2));
                LegendItem item7 = new LegendItem(Color.BLUE, "D", DecimalUtils.divideFloatByPow10((int) dValues[!showCrosshair? lastIndex: selectedIndex - 1], priceDigits, 2));
                LegendItem item8 = new LegendItem(Color.MAGENTA, "J", DecimalUtils.divideFloatByPow10((int) jValues[!showCrosshair? lastIndex: selectedIndex - 1], priceDigits, 2));
                legendItems.add(item6);
                legendItems.add(item7);
                legendItems.add(item8);

                bottomTexts.clear();
                bottomTexts.add(DecimalUtils.divideFloatByPow10((int) (maxValue / 2 + minValue / 2), priceDigits, 2));
            }
            break;
            case 3: { // 根据K线信息算RSI信息(6, 12)
                int[] rsiPeriod = new int[] { 6, 12 };
                rsiValues = new double[2][totalCount];

                long[] dosv = new long[totalCount];
                long[] atsv = new long[totalCount];
                long[][] sums = new long[2][totalCount];

                // Each bar's change from the previous close is scaled by 10000; the first bar is
                // compared with itself and contributes 0. dosv keeps only rises, and atsv the
                // absolute change: closes 100 then 97 give 0 and 30000.
                int last = allKLines.get(0).close;
                int total = totalCount;

                for (int i = 0; i < total; i++) {
                    int close = allKLines.get(i).close;
                    long gain = (close - last) * 10000L; // 实际数据放大了10000倍
                    dosv[i] = Math.max(gain, 0);
                    atsv[i] = gain < 0 ? -gain : gain;

                    last = close;
                }
                // Both rows of sums are copied afresh from the raw series for each period, because
                // the smoothed results are read back from those same rows.
                for (int j = 0; j < 2; j++) {
                    System.arraycopy(dosv, 0, sums[0], 0, total);
                    System.arraycopy(atsv, 0, sums[1], 0, total);

                    MovingAverage.smoothLongs(sums[0], total, rsiPeriod[j], 1);
                    MovingAverage.smoothLongs(sums[1], total, rsiPeriod[j], 1);
                    rsiValues[j][0] = 0;
                    for (int i = 1; i < total; ++i) {

                        // RSI is rises over total movement, scaled by 1,000,000, with half the
                        // divisor added so the division rounds: smoothed 3 and 4 give (3,000,000 +
                        // 2) / 4 = 750000. With no movement, the previous value is carried
                        // forward, and bar 0 stays 0.
                        if (sums[1][i] > 0) {
                            rsiValues[j][i] = (int) ((10000 * 100L * sums[0][i] + sums[1][i] / 2) / sums[1][i]);
                        } else {
                            rsiValues[j][i] = rsiValues[j][i - 1];
                        }
                    }
                }
                // Seeds both bounds from the first visible RSI1 value; the loop below then covers
                // both lines across the window.
                try {
                    rsiMax = rsiValues[0][startPos];
                    rsiMin = rsiMax;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (int n = 0; n < 2; n++) {
                    // The loop starts at 0, so the first visible bar is part of the range.
                    for (int i = 0; i < visibleCount; ++i) {
                        double f = rsiValues[n][startPos + i];
                        rsiMax = Math.max(rsiMax, f);
                        rsiMin = Math.min(rsiMin, f);
                    }

                }

                // The range is forced positive and made to cover at least 20..80 in this scale:
                // visible values 300000..600000 become 200000..800000, so the 20 and 80 levels
                // always fall within the chart.
                if (rsiMax <= rsiMin) {
                    rsiMax = rsiMin + 10000; // 防止max与min相等导致无法绘制
                }

                if (rsiMax < 80 * 10000) {
                    rsiMax = 80 * 10000;
                }
                if (rsiMin > 20 * 10000) {
                    rsiMin = 20 * 10000;
                }

                legendItems.clear();
                LegendItem item3 = new LegendItem(Color.BLACK, "RSI(" + rsiPeriod[0] + "," + rsiPeriod[1] + ")  RSI1", DecimalUtils.divideFloatByPow10((int) rsiValues[0][!showCrosshair ? lastIndex : selectedIndex - 1], priceDigits, 0));
                LegendItem item4 = new LegendItem(Color.BLUE, "RSI2", DecimalUtils.divideFloatByPow10((int) rsiValues[1][!showCrosshair? lastIndex: selectedIndex - 1], priceDigits, 0));
                legendItems.add(item3);
                legendItems.add(item4);

                bottomTexts.clear();
                bottomTexts.add(DecimalUtils.divideFloatByPow10((int) (rsiMax / 2 + rsiMin / 2), priceDigits, 0));
            }
            break;
        }
    }

    //获取选中索引，画十字线
    public void updateSelection() {
        // Needs data and a listener; with the crosshair on, touchX is mapped to a visible slot,
        // otherwise the rightmost visible bar is used.
        if (allKLines.size() == 0) {
            return;
        }
        if (showCrosshair) {// 如果是按住十字框了
            // Example: leftMargin 40, candleWidth 20, candleGap 2 and touchX 95 give (95 - 40) /
            // 22 = 2 with 11 px left over. That is at least half the gap, so selectedPos becomes 3
            // and selectedIndex startPos + 3, whose bar is allKLines[startPos + 2].
            selectedPos = (int) ((touchX - leftMargin) / (candleGap + candleWidth));// 需要选中K线的位置
            float touchXDiff = touchX - (selectedPos * (candleGap + candleWidth) + leftMargin); // 手指位置和蜡烛位置的差值
            if (selectedPos < 0) {
                selectedPos = 0;
            }

            if (touchXDiff >= candleGap / 2) {// 判断手指是否超过了蜡烛间隙的一半
                ++selectedPos;
                selectedIndex = startPos + selectedPos;
            } else {
                selectedIndex = startPos + selectedPos;
            }
            // These clamps keep selectedIndex in 1..totalCount and selectedPos in 1..visibleCount,
            // so selectedIndex - 1 and selectedPos - 1 index allKLines and the MA lists.
            if (selectedIndex >= totalCount) {
                selectedIndex = totalCount;
            }

            if (selectedPos >= visibleCount) {
                selectedPos = visibleCount;
            }

            if (selectedIndex < 1) {
                selectedIndex = 1;
            }
            if (selectedPos <= 1) {
                selectedPos = 1;
            }
            // 悬浮框的中心位置,即选中蜡烛的中心x坐标
            float mdownX = selectedPos * (candleGap + candleWidth) - candleWidth / 2 + leftMargin;
            // The popup x, like the crosshair, is the centre of slot selectedPos: 40 + 3 * 22 - 10
            // = 96 in the example above. getCurrentKLine cannot return null here, because
            // allKLines was checked non-empty at the top.
            KLine kLine = getCurrentKLine();
            if (selectedIndex <= 1) {
                kLine.isFirst = true;
            }
            moveListener.onMove(showCrosshair, kLine, mdownX, centerX, topY);
            LogUtils.info(TAG, "显示悬浮框mdownX=" + mdownX);
        } else {
            // Without a crosshair, the selection falls back to the rightmost visible bar
            // (selectedIndex - 1 = lastIndex), and x is reported as 0.
            selectedPos = 0;
            selectedIndex = lastIndex + 1;
            moveListener.onMove(showCrosshair, getCurrentKLine(), 0, centerX, topY);
        }
        // Runs after the selection is fixed, because the legend values read selectedIndex.
        updateIndicator();
        postInvalidate();
    }

    //绘制左侧价格刻度文字
    private void drawDashedGrid(Canvas canvas) {
        //左侧要标记的文字
        if (leftLabels == null || leftLabels.size() != 7) {
            return;
        }
        // Labels are right-aligned 6 px left of the plot, with row i at topMargin + i * rowHeight,
        // so the first sits on the top line and the seventh six rows down.
        Paint textPaint = new Paint();
        textPaint.setTextSize(textCoordinateSize);
        textPaint.setAntiAlias(true);
        //左侧文字描绘
        for (int i = 0; i < 7; i++) {
            float x = leftMargin - measureText(textPaint, leftLabels.get(i)) - 6;
            float y = topMargin + (rowHeight * i) + getTextHeight(textPaint) / 2 - 6;
            textPaint.setColor(Color.GRAY);//设置颜色
            canvas.drawText(leftLabels.get(i), x, y, textPaint);//绘制文字
        }
    }

    //绘制副图左侧的刻度文字
    private void drawAxes(Canvas canvas) {
        // Sub-chart labels start one row below subChartTop, are centred in that row by rowHeight /
        // 2, and are right-aligned like the price labels.
        if (bottomTexts == null) {
            return;
        }

        Paint paint = new Paint();
        paint.setTextSize(textCoordinateSize);
        paint.setAntiAlias(true);
        for (int i = 0; i < bottomTexts.size(); i++) {
            float x = leftMargin - measureText(paint, bottomTexts.get(i)) - 6;
            float y = subChartTop + rowHeight * (i + 1) + rowHeight / 2 + getTextHeight(paint) / 2 - 6;
            paint.setColor(Color.GRAY);
            canvas.drawText(bottomTexts.get(i), x, y, paint);
        }

    }

    //绘制副图左上角提示文字,如：成交量:203.16万手
    private void drawVolumeAxes(Canvas canvas) {
        // Draws the legend as label:value pairs in one row inside gapHeight below the main chart.
        // Each item begins where the previous text ended, plus i * 10, so the spacing grows: 10 px
        // before the second item, 20 px before the third.
        if (legendItems == null || legendItems.size() == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(textCoordinateSize);
        paint.setAntiAlias(true);
        float x = leftMargin + 1 + leftOffset;
        for (int i = 0; i < legendItems.size(); i++) {
            paint.setColor(legendItems.get(i).color);
            x += i * 10;
            float y = mainChartBottom + (gapHeight - getTextHeight(paint)) / 2 + textCoordinateSize;
            canvas.drawText(legendItems.get(i).label + ":" + legendItems.get(i).value, x, y, paint);
            x += measureText(paint, legendItems.get(i).label + ":" + legendItems.get(i).value);
        }
    }

    //主要绘制蜡烛图
    private void drawExtras(Canvas canvas) {
        // y grows downward, so a price p maps to topMargin + (mainChartHeight / range) * (maxPrice
        // - p), which puts maxPrice at topMargin; a rising bar has its body top at the close.
        if (visibleKLines.size() == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        // At least 1, so a window where every price equals maxPrice does not divide by zero.
        int mClosePxdiff = Math.max(maxPrice - minPrice, 1);// 一屏K线的价格区间
        int i = 0;// 画蜡烛的第i个,包括阳烛`阴烛

        float starY;// 蜡烛矩形的上边的高度
        float endY; //蜡烛矩形的下边的高度

        for (KLine pi : visibleKLines) {
            if (pi.open <= pi.close) {// 涨 小幅度的收阳，也是涨的
                // 涨的时候矩形顶部为收盘价
                paint.setColor(resources.getColor(com.pingan.paqq.R.color.ql_price_up));
                starY = topMargin + (mainChartHeight / mClosePxdiff) * (maxPrice - pi.close);// 矩形的顶部
                endY = topMargin + (mainChartHeight / mClosePxdiff) * (maxPrice - pi.open);// 矩形底部

            } else {
                // 跌的时候矩形顶部为开盘价
                paint.setColor(resources.getColor(com.pingan.paqq.R.color.ql_price_down));
                starY = topMargin + (mainChartHeight/ mClosePxdiff) * (maxPrice - pi.open);
                endY = topMargin + (mainChartHeight/ mClosePxdiff) * (maxPrice - pi.close);

            }
            // Slot i runs from leftMargin + i * candleWidth + (i + 1) * candleGap across one
            // candleWidth, so each gap sits left of its body; the wick is at the body centre.
            float candleLeft = leftMargin + candleWidth * i + candleGap * (i + 1); // 蜡烛的左边
            float candleRight = leftMargin + (candleWidth * (i + 1)) + (candleGap * (i + 1)); // 蜡烛的右边
            // 蜡烛矩形的高度较短时,改成线
            if (pi.open == pi.close || mClosePxdiff / Math.abs(pi.open - pi.close) > 100) {
                // Reached when open equals close, which is tested first so the division never sees
                // 0, or when the body is under 1% of the range. Example: range 500 and body 4 give
                // 500 / 4 = 125 > 100, so a horizontal line is drawn at the body top.
                canvas.drawLine(candleLeft, starY, candleRight, starY, paint);
            } else {
                canvas.drawRect(candleLeft, starY, candleRight, endY, paint);
            }
            // 画最高最低价的线
            canvas.drawLine(candleRight - candleWidth / 2, (mainChartHeight / mClosePxdiff) * (maxPrice - pi.high) + topMargin, candleRight - candleWidth / 2, (mainChartHeight / mClosePxdiff) * (maxPrice - pi.low) + topMargin, paint);
            ++i;
        }
    }

    // 画移动平均线
    private void drawMaLine(Canvas canvas, List<MaPoint> ma, int color) {
        // Joins only valid points inside the visible price range; a skipped point is bridged,
        // because the next kept point is joined with lineTo. Point k sits at the centre of slot k.
        if (ma == null || ma.size() == 0)
            return;
        Paint paint = new Paint();
        paint.setPathEffect(new CornerPathEffect(2)); // 圆角转弯
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(color);
        Path maPath = new Path();
        boolean notStarted = true;
        int start = 0;
        int mClosePxdiff = Math.max(maxPrice - minPrice, 1);
        for (MaPoint fl : ma) {
            float closePirce_x = leftMargin + candleWidth
                    * (start + 1) + candleGap * (start + 1)
                    - candleWidth / 2;// 蜡烛的中心

            float close_y = topMargin + (mainChartHeight / mClosePxdiff)
                    * (maxPrice - fl.value);

            if (fl.valid && fl.value >= minPrice && fl.value <= maxPrice) {
                if (notStarted) {
                    notStarted = false;
                    maPath.moveTo(closePirce_x, close_y);
                } else {
                    maPath.lineTo(closePirce_x, close_y);
                }
            }
            ++start;
        }
        canvas.drawPath(maPath, paint);

    }

    //绘制MA5,MA10,MA20
    private void drawMaText(Canvas canvas) {
        // Caption values follow the crosshair: entry selectedPos - 1 of each list while it is
        // shown, else the last entry for the rightmost slot. Each caption starts after the earlier
        // texts, with 10 px between captions.
        if (ma5List == null || ma5List.size() == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(resources.getColor(com.pingan.paqq.R.color.ql_kline_ma5));
        paint.setTextSize(textCoordinateSize);
        paint.setAntiAlias(true);
        float x = leftMargin + 1 + leftOffset;
        // Centres the captions vertically in the topMargin band above the plot.
        float y = (topMargin - getTextHeight(paint)) / 2
                + textCoordinateSize;
        String ma5Text = "MA5: " + DecimalUtils.divideFloatByPow10(ma5List.get(!showCrosshair ? ma5List.size() - 1 : selectedPos - 1).value, priceDigits, priceDigits);
        canvas.drawText(ma5Text, x, y, paint);

        if (ma10List == null || ma10List.size() == 0) {
            return;
        }
        paint.setColor(resources.getColor(com.pingan.paqq.R.color.ql_kline_ma10));
        x = 10 + (leftMargin + 1 + leftOffset + measureText(paint, ma5Text));
        String ma10Text = "MA10: " + DecimalUtils.divideFloatByPow10(ma10List.get(!showCrosshair ? ma10List.size() - 1 : selectedPos - 1).value, priceDigits, priceDigits);
        canvas.drawText(ma10Text, x, y, paint);

        if (ma20List == null || ma20List.size() == 0) {
            return;
        }
        paint.setColor(resources.getColor(com.pingan.paqq.R.color.ql_kline_ma20));
        x = 20 + (measureText(paint, ma10Text) + (leftMargin + 1 + leftOffset + measureText(paint, ma5Text)));
        String ma20Text = "MA20: " + DecimalUtils.divideFloatByPow10(ma20List.get(!showCrosshair ? ma20List.size() - 1 : selectedPos - 1).value, priceDigits, priceDigits);
        canvas.drawText(ma20Text, x, y, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN only records the point for the long-press check; the event still reaches
        // super, so the long click can be detected.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {// 手指按下去
            LogUtils.info(TAG, "ACTION_DOWN");
            touchX = event.getX();
            touchY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {// 手指滑动
            LogUtils.info(TAG, "ACTION_MOVE");
            // Every move is consumed and not passed to super. The crosshair follows only after a
            // long press and only inside plotRect, and the parent is told not to intercept the
            // gesture.
            if (plotRect.contains((int) event.getX(), (int) event.getY())) {// 手指所在坐标
                float x = event.getX();
                if (longPressed) {// 如果是按住十字框了
                    touchX = x;
                    showCrosshair = true;
                    updateSelection();// 更新选中的K线和指标信息
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {// 手指抬起来
            LogUtils.info(TAG, "ACTION_UP");
            // Lifting the finger always hides the crosshair, and updateSelection then reports
            // showCrosshair false to the listener.
            longPressed = false;
            showCrosshair = false;
            updateSelection();// 更新选中的K线和指标信息
        }
        return super.onTouchEvent(event);
    }

    //绘制副图指标（成交量，MACD，KDJ，RSI）
    private void drawIndicator(Canvas canvas) {
        // Series are mapped as subChartBottom - round((v - min) * halfSectionHeight / range), so
        // min lands on subChartBottom; adding 0.5 before the int cast rounds non-negative values.
        // Example: range 0..100, halfSectionHeight 80 and v 25 give 20 px above the bottom.
        if (visibleKLines.size() == 0) {
            return;
        }
        Paint indicatorPaint = new Paint();//为主指标与副指标创建统一的画笔
        indicatorPaint.setAntiAlias(true);
        float range = maxValue - minValue; //指标中显示的数据范围
        float ratio = halfSectionHeight / range;
        switch (indicatorType) {
            case 0: {//成交量

                indicatorPaint.setStrokeWidth(2);
                indicatorPaint.setStyle(Paint.Style.FILL);
                int i = 0;
                for (KLine pi : visibleKLines) {
                    if (pi.open <= pi.close) {// 涨 小幅度的收阳，也是涨的
                        indicatorPaint.setColor(resources.getColor(com.pingan.paqq.R.color.ql_price_up));
                    } else {
                        indicatorPaint.setColor(resources.getColor(com.pingan.paqq.R.color.ql_price_down));
                    }
                    // Volume bars run from subChartTop + (maxValue - volume) * ratio down to
                    // subChartBottom.
                    float top = subChartTop + (maxValue - pi.volume) * ratio;
                    float bottom = subChartBottom;
                    float left = leftMargin + candleWidth * i + candleGap * (i + 1);
                    float right = leftMargin + candleWidth * (i + 1) + candleGap * (i + 1);
                    canvas.drawRect(left, top, right, bottom, indicatorPaint);
                    ++i;
                }

            }
            break;
            case 1: {// 画macd;//绘制DIFF，DEA，DIFF-DEA;
                int start = 0 + startPos;
                float x = leftMargin + 0 * (candleWidth + candleGap) + candleWidth / 2;
                float y = subChartBottom - (int) (((diffValues[start] - minValue) * halfSectionHeight / range) + 0.5);
                // y2 is where 0 falls. The dashed zero axis is drawn only strictly inside the
                // sub-chart, but the histogram below always grows from y2.
                float y2 = subChartBottom - (int) (((0 - minValue) * halfSectionHeight / range) + 0.5);
                Path midPath = new Path();

                // 画零轴虚线；零轴在副图范围内才画
                if (y2 > subChartTop && y2 < subChartBottom) {
                    indicatorPaint.setAntiAlias(false);
                    indicatorPaint.setColor(Color.GRAY);
                    indicatorPaint.setStyle(Paint.Style.STROKE);
                    PathEffect effect = new DashPathEffect(new float[]{4, 4, 4, 4}, 0); // 画虚线
                    indicatorPaint.setPathEffect(effect);
                    midPath.moveTo(leftMargin, y2);
                    midPath.lineTo(leftMargin + contentWidth, y2);
                    canvas.drawPath(midPath, indicatorPaint);
                }


                Path diffPath = new Path();
                indicatorPaint.setAntiAlias(true);
                diffPath.moveTo(x, y);

                // 画DIFF
                for (int i = 1; i < visibleCount; i++) {
                    x += candleWidth + candleGap;
                    y = subChartBottom - (int) (((diffValues[start + i] - minValue) * halfSectionHeight / range) + 0.5);
                    diffPath.lineTo(x, y);
                }
                // indicatorPaint is shared, so the dash effect set for the zero axis is replaced
                // here before DIFF is drawn, and DEA keeps the corner effect.
                indicatorPaint.setColor(Color.BLUE);
                indicatorPaint.setPathEffect(new CornerPathEffect(3));
                indicatorPaint.setStyle(Paint.Style.STROKE);
                indicatorPaint.setStrokeWidth(2);
                canvas.drawPath(diffPath, indicatorPaint);

                // 画DEA
                start = 0 + startPos;
                x = leftMargin + 0 * (candleWidth + candleGap) + candleWidth / 2;
                y = subChartBottom - (int) (((signalValues[start] - minValue) * halfSectionHeight / range) + 0.5);

                Path deaPath = new Path();
                deaPath.moveTo(x, y);

                for (int i = 1; i < visibleCount; i++) {
                    x += candleWidth + candleGap;
                    y = subChartBottom - (int) (((signalValues[start + i] - minValue) * halfSectionHeight / range) + 0.5);
                    deaPath.lineTo(x, y);
                }
                indicatorPaint.setColor(Color.MAGENTA);
                indicatorPaint.setStyle(Paint.Style.STROKE);
                indicatorPaint.setStrokeWidth(2);
                canvas.drawPath(deaPath, indicatorPaint);

                // 画DIFF-DEA的值；
                indicatorPaint.setAntiAlias(false);
                x = leftMargin + 0 * (candleWidth + candleGap) + candleWidth / 2;
                // One histogram bar per slot, from the zero line to (DIFF - DEA) * 2, in the up
                // colour when positive and the down colour otherwise.
                for (int i = 0; i < visibleCount; i++) {
                    float yy = (diffValues[start + i] - signalValues[start + i]) * 2;
                    y = subChartBottom - (int) (((yy - minValue) * halfSectionHeight / range) + 0.5);

                    if (yy > 0) {
                        indicatorPaint.setColor(resources.getColor(com.pingan.paqq.R.color.ql_price_up));
                    } else {
                        indicatorPaint.setColor(resources.getColor(com.pingan.paqq.R.color.ql_price_down));
                    }
                    indicatorPaint.setStrokeWidth(2);
                    canvas.drawLine(x, y2, x, y, indicatorPaint);
                    x += candleWidth + candleGap;
                }
                break;
            }
            case 2: { // 画KDJ
                // The K, D and J lines use the same mapping with ratio; x starts at the centre of
                // slot 0 and advances one slot per bar.
                float x = leftMargin + candleWidth/2;
                float y = subChartBottom - (int) (((kValues[startPos] - minValue) * ratio) + 0.5);
                Path kPath = new Path();
                kPath.moveTo(x, y);
                for (int i = 1; i < visibleCount; i++) {

                    x += candleWidth + candleGap;
                    y = subChartBottom - (int) (((kValues[startPos + i] - minValue) * ratio) + 0.5);
                    kPath.lineTo(x, y);
                }
                indicatorPaint.setAntiAlias(true);
                indicatorPaint.setStrokeWidth(2);
                indicatorPaint.setColor(Color.BLACK);
                indicatorPaint.setPathEffect(new CornerPathEffect(3));
                indicatorPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(kPath, indicatorPaint);


                x = leftMargin + candleWidth/2;
                y = subChartBottom - (int) (((dValues[startPos] - minValue) * ratio) + 0.5);
                Path dPath = new Path();
                dPath.moveTo(x, y);
                for (int i = 1; i < visibleCount ; i++) {
                    x += candleWidth + candleGap;
                    y = subChartBottom - 1 - (int) (((dValues[startPos + i] - minValue) * ratio) + 0.5);
                    dPath.lineTo(x, y);
                }

                indicatorPaint.setColor(Color.BLUE);
                indicatorPaint.setStrokeWidth(2);
                indicatorPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(dPath, indicatorPaint);

                x = leftMargin + candleWidth/2;
                y = subChartBottom - (int) (((jValues[startPos] - minValue) * ratio) + 0.5);
                Path jPath = new Path();
                jPath.moveTo(x, y);
                for (int i = 1; i < visibleCount ; i++) {
                    x += candleWidth + candleGap;
                    y = subChartBottom  - (int) (((jValues[startPos + i] - minValue) * ratio) + 0.5);
                    jPath.lineTo(x, y);
                }
                indicatorPaint.setColor(Color.MAGENTA);
                indicatorPaint.setStrokeWidth(2);
                indicatorPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(jPath, indicatorPaint);

            }

            break;

            case 3: { // 画RSI

                // RSI maps with rsiMin and rsiMax; points that fall outside the sub-chart are left
                // out, and the next in-range point is joined to the last one drawn.
                int[] lineColor = new int[]{Color.BLUE, Color.MAGENTA};

                for (int j = 0; j < 2; ++j) { // 画RSI1、RSI2

                    float x = leftMargin + candleWidth / 2;
                    Path rsiPath = new Path();
                    boolean notStarted = true;
                    int maxLength = visibleCount;
                    for (int i = 0; i < maxLength; i++) {
                        float y = subChartBottom - (int) (((rsiValues[j][startPos + i] - rsiMin) * halfSectionHeight / (rsiMax - rsiMin)) + 0.5);

                        if (y >= subChartTop && y <= subChartBottom) {// 只画副图范围内的点
                            if (notStarted == true) {
                                notStarted = false;
                                rsiPath.moveTo(x, y);
                            } else {
                                rsiPath.lineTo(x, y);
                            }
                        }
                        x += candleWidth + candleGap;
                    }
                    indicatorPaint.setAntiAlias(true);
                    indicatorPaint.setColor(lineColor[j]);
                    indicatorPaint.setPathEffect(new CornerPathEffect(3));
                    indicatorPaint.setStrokeWidth(2);
                    indicatorPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(rsiPath, indicatorPaint);
                }
            }
            break;
        }

    }

    //绘制十字线的竖线
    private void drawCrosshairLine(Canvas canvas) {
        // Draws a dashed vertical line at the centre of slot selectedPos, the same x sent to the
        // listener, from topMargin to mainChartBottom.
        Paint crosshairPaint = new Paint();
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, crosshairPaint);
        }
        crosshairPaint.setColor(Color.GRAY);
        crosshairPaint.setStyle(Paint.Style.STROKE);
        crosshairPaint.setAntiAlias(true);
        crosshairPaint.setPathEffect(dashEffect);

        float starY = topMargin;
        float endY = mainChartBottom;
        // 选中蜡烛的中心x坐标
        float float1 = selectedPos * (candleGap + candleWidth) - candleWidth / 2;
        float starX = leftMargin + float1;
        float endX = starX;
        canvas.drawLine(starX, starY, endX, endY, crosshairPaint);
    }

    //获取当前索引对应的K线
    public KLine getCurrentKLine() {
        // Returns allKLines[selectedIndex - 1], first raising selectedIndex to at least 1; it
        // returns null only when there is no data.
        if (allKLines.size() < 1) {
            return null;
        }
        if (selectedIndex < 1) {
            selectedIndex = 1;
        }
        return allKLines.get(selectedIndex - 1);
    }

    //设置选中K线变化的监听
    public void setOnMoveListener(OnMoveListener moveListener) {
        // Must be called before data is set or the view is touched, because updateSelection calls
        // onMove without a null check.
        this.moveListener = moveListener;
    }

    //选中K线变化的监听
    public interface OnMoveListener {
        /**
         * @param showCrosshair   是否显示十字
         * @param currentKLine    当前选中K线
         * @param selectItemX     选中的X(悬浮框中心位置)
         * @param infoItemCenterX 布局中显示内容的x中心
         * @param infoItemTopY    布局中显示内容的顶部y
         */
        void onMove(boolean showCrosshair, KLine currentKLine, float selectItemX, float infoItemCenterX, float infoItemTopY);
    }


    /**
     * One legend entry, drawn as label:value in its color; updateIndicator rebuilds the list for
     * each indicator, and drawVolumeAxes draws it.
     */
    class LegendItem {
        public int color;
        public String label;
        public String value;

        public LegendItem(int color, String label, String value) {
            this.color = color;
            this.label = label;
            this.value = value;
        }

    }

}

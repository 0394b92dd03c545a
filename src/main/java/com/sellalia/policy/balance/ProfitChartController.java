/*
 * Computes a profit-and-loss chart for a pair of securities and pushes it to the view. updateChart
 * reads both securities, the hand count and two prices from the view. It derives one or two
 * break-even prices (ykph, ykph2), an x range around them, and payoff values at three prices. It
 * then chooses one of four layouts by the signs of those payoffs and fills y labels, closed point
 * lists pointsA/B/C, x labels and text fields. Everything is written into one reused ChartData,
 * and hasYkph carries the chosen layout's flag to the final labelling step.
 */
package com.sellalia.policy.balance;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.view.BalanceView;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtils;

import java.math.BigDecimal;

/**
 * Builds the payoff chart for the two securities chosen in the view and hands it back with
 * setPolicyData. The same ChartData instance is reused on every call.
 */
public class ProfitChartController {
    private static final String TAG = ProfitChartController.class.getSimpleName();
    private BalanceView view;
    /**
     * Created once in the constructor and refilled in place by every updateChart, so the view
     * always receives this same object.
     */
    private ChartData chartData;
    /**
     * Set by each of the four layout branches and read at the end to decide whether the break-even
     * price texts are filled.
     */
    private boolean hasYkph = false;

    public ProfitChartController(BalanceView view) {
        this.view = view;
        this.chartData = new ChartData();
    }

    /**
     * Returns early, leaving chartData untouched, when either security is missing.
     */
    public void updateChart() {
        SecurityInfo stockA = view.getLeftStock();
        SecurityInfo stockB = view.getRightStock();
        if (stockA == null || stockB == null)
            return;

        // Must stay before any write below, since the same instance is reused across calls.
        chartData.reset();

        int handNum = view.getHandNum();
        int askPrice5A = stockA.askVolume4;
        int askPrice5B = stockB.askVolume4;
        int newPriceA = view.getLeftPrice();
        int newPriceB = view.getRightPrice();
        short unitA = stockA.flags;
        short unitB = stockB.flags;
        // Only stockA's state is used as the decimal scale for every x label, including prices
        // that come from stockB.
        byte baseZ = stockA.state;

        // Scales the flags value down by 10 to the power state, with state also passed as the
        // third argument; y1 and y2 weight the two legs in every payoff formula below.
        float y1 = DecimalUtils.divideIntByDouble(unitA, Math.pow(10, stockA.state), stockA.state);
        float y2 = DecimalUtils.divideIntByDouble(unitB, Math.pow(10, stockB.state), stockB.state);
        LogUtils.info(TAG, " UNIT1:" + stockA.flags + " UNIT2:" + stockB.flags);
        LogUtils.info(TAG, "C1:" + newPriceA + " C2:" + newPriceB + " y1:" + y1 + " y2:" + y2);

        // 横轴中点及左右价位
        int midX;
        int minX,maxX;
        // The ykph2 formula divides by (y1 - y2), so this branch is only entered when the units
        // and the scaled units y1, y2 differ. The equal-unit branch skips ykph2.
        if (unitA != unitB && y1 != y2) {
            // Worked example: askPrice5A 1000, askPrice5B 1100, newPriceA 50, newPriceB 30, y1 1,
            // y2 0.5 give ykph 1050 - 15 = 1035 and ykph2 (1050 - 565) / 0.5 = 970.
            chartData.ykph = Math.round(askPrice5A + newPriceA - (newPriceB * y2 / y1));
            chartData.ykph2 = Math.round(((askPrice5A+ newPriceA) * y1 -
                    (askPrice5B + newPriceB) * y2) / (y1 - y2));
            LogUtils.info(TAG, "ykph:" + chartData.ykph + "  ykph2:" + chartData.ykph2);
            // With ykph2 below ykph but ykph outside the two ask prices, the range simply spans
            // askPrice5A to askPrice5B.
            if(( chartData.ykph2 < chartData.ykph) && (chartData.ykph < askPrice5A || chartData.ykph > askPrice5B)){
                midX = Math.round((askPrice5A+askPrice5B)/2);
                minX = askPrice5A;
                maxX = askPrice5B;
            }else if (chartData.ykph2 < chartData.ykph ){
                midX = chartData.ykph;
                // Keeps whichever ask price lies farther from midX and mirrors it, so the range is
                // symmetric about midX; in the example, 1100 is farther from 1035, so minX = 2070
                // - 1100 = 970.
                if(Math.abs(midX - askPrice5A) > Math.abs(midX - askPrice5B)){
                    maxX = 2 * midX - askPrice5A;
                    minX = askPrice5A;
                } else{
                    minX = 2 * midX - askPrice5B;
                    maxX = askPrice5B;
                }
            } else if ((chartData.ykph >= askPrice5A) && (chartData.ykph <= askPrice5B)){
                maxX = chartData.ykph2;
                midX = Math.round((askPrice5A+maxX)/2);
                minX = askPrice5A;
            }
            else{
                // Otherwise the range is centred on ykph2 with askPrice5A mirrored to the right.
                midX = chartData.ykph2;
                maxX = 2 * midX - askPrice5A;
                minX = askPrice5A;
            }
        }
        else{
            // With equal units there is a single break-even, e.g. 1000 + 50 - 30 = 1020, and ykph2
            // is not written in this call.
            chartData.ykph = askPrice5A + newPriceA - newPriceB;
            LogUtils.info(TAG, "ykph:" + chartData.ykph);
            if((chartData.ykph > askPrice5A) && (chartData.ykph < askPrice5B)){
                midX = chartData.ykph;
                if(Math.abs(midX - askPrice5A) > Math.abs(midX - askPrice5B)){
                    maxX = 2 * midX - askPrice5A;
                    minX = askPrice5A;
                } else{
                    minX = 2 * midX - askPrice5B;
                    maxX = askPrice5B;
                }
            }else{
                // The sum is divided as integers before Math.round, so 1000 + 1105 gives 1052.
                midX = Math.round((askPrice5A+askPrice5B)/2);
                minX = askPrice5A;
                maxX = askPrice5B;
            }
        }
        // Widens the chart beyond the chosen range by its distance from midX; with minX 970, maxX
        // 1100 and midX 1035 the chart runs from 905 to 1165.
        chartData.maxX = 2 * maxX - midX;
        chartData.minX = 2 * minX - midX;
        LogUtils.info(TAG, "maxX:" + chartData.maxX);

        //盈亏计算
        float syzMax2 = ((askPrice5B - askPrice5A - newPriceA) * y1 + newPriceB * y2) * handNum;
        float syzMin1 = (newPriceB * y2 - newPriceA * y1) * handNum;
        // Same payoff formula as syzMax2 but evaluated at chartData.maxX; at x equal to askPrice5B
        // it reduces to syzMax2. Example with handNum 1: syzMax2 65, syzMin1 -35, maxSyz 115 -
        // 17.5 = 97.5.
        float maxSyz = handNum * ((chartData.maxX - askPrice5A - newPriceA) * y1 + (newPriceB + askPrice5B - chartData.maxX) * y2);
        chartData.syzMax = Math.round(syzMax2);
        chartData.syzMin = Math.round(syzMin1);
        // MaxX holds the rounded payoff at chartData.maxX, not a price.
        int MaxX = Math.round(maxSyz);
        LogUtils.info(TAG, "SyzMax:" + chartData.syzMax + " syzMin:"
                + chartData.syzMin + " MaxX--Syz:" + MaxX);

        float max = Math.max(Math.max(syzMax2, syzMin1), maxSyz);
        // Clamping keeps zero inside the printed range: the max text is never below 0.00 and the
        // min text never above 0.00.
        if (max <= 0) {
            chartData.maxText = "0.00";
        } else {
            chartData.maxText = new BigDecimal(max).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }
        float min = Math.min(Math.min(syzMax2, syzMin1), maxSyz);
        if (min >= 0) {
            chartData.minText = "0.00";
        } else {
            chartData.minText = new BigDecimal(min).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }
        // 获取描点坐标
        int y = 0;
        float step = 0;

        // Rebuilt on every call: one fixed caption, then tick values from top to bottom.
        chartData.labels.clear();
        chartData.labels.add("损益值");

        // 全为红线
        if ((MaxX >= chartData.syzMax && chartData.syzMax > 0) && chartData.syzMin >= 0) {
            // Covers the layout where the payoff at maxX is at least syzMax, syzMax is positive
            // and syzMin is not negative.
            hasYkph = false;
            LogUtils.info(TAG, "----------全为红-------------");
            chartData.labels.add(String.valueOf(MaxX));
            // For example, 105 / 8 gives step 13.125.
            step = (Math.abs(MaxX) + Math.abs(chartData.syzMin)) / 8f;
            // Adds MaxX as the top label, then seven ticks down to 0, spaced by step.
            for (y = 7; y >= 0; y--) {
                chartData.labels.add(new BigDecimal(y * step).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            // The outline runs along the payoff line from the left edge to the right edge, then
            // back along the zero axis, ending on its starting point to close the polygon.
            chartData.pointsA.add(new ChartPoint(chartData.minX, chartData.syzMin));
            chartData.pointsA.add(new ChartPoint(minX, chartData.syzMin));
            chartData.pointsA.add(new ChartPoint(maxX, chartData.syzMax));
            chartData.pointsA.add(new ChartPoint(chartData.maxX, MaxX));
            chartData.pointsA.add(new ChartPoint(chartData.maxX, 0));
            chartData.pointsA.add(new ChartPoint(chartData.minX, 0));
            chartData.pointsA.add(new ChartPoint(chartData.minX, chartData.syzMin));
            chartData.sectionValue =
                    new BigDecimal(9 * step).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        // 左绿右红
        else if ((MaxX >= chartData.syzMax && chartData.syzMax > 0) && chartData.syzMin < 0) {
            // Example values land here: MaxX 98, syzMax 65, syzMin -35.
            hasYkph = true;
            LogUtils.info(TAG, "----------左绿右红-------------");
            step = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMin) + Math.abs(MaxX), 8, 1);

            // y is the number of ticks below zero; clamping it to 1..7 keeps both divisors 8 - y
            // and y non-zero. Example: step about 16.6 gives y = round(2.1) = 2.
            y = Math.round(Math.abs(chartData.syzMin) / step);
            if (y == 8) y = 7;
            if (y == 0) y = 1;
            float redStep = DecimalUtils.divideIntsToFloat(MaxX, 8 - y, 1);
            float greenStep = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMin), y, 1);
            // The larger step lets both extremes fit: redStep 98 / 6 ≈ 16.3 and greenStep 35 / 2 =
            // 17.5, so step becomes 17.5.
            step = greenStep >= redStep ? greenStep : redStep;
            // Yields nine ticks from (8 - y) * step down to -y * step, e.g. 105, 88, 70, 53, 35,
            // 18, 0, -18, -35.
            for (int i = 8 - y; i >= -y; i--) {
                chartData.labels.add(new BigDecimal(i * step).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            // pointsB holds the negative region left of ykph and pointsA the positive region right
            // of it; each list closes on its first point.
            chartData.pointsB.add(new ChartPoint(chartData.minX, chartData.syzMin));
            chartData.pointsB.add(new ChartPoint(askPrice5A, chartData.syzMin));
            chartData.pointsB.add(new ChartPoint(chartData.ykph, 0));
            chartData.pointsB.add(new ChartPoint(chartData.minX, 0));
            chartData.pointsB.add(new ChartPoint(chartData.minX, chartData.syzMin));
            chartData.pointsA.add(new ChartPoint(chartData.ykph, 0));
            chartData.pointsA.add(new ChartPoint(chartData.maxX, 0));
            chartData.pointsA.add(new ChartPoint(chartData.maxX, chartData.syzMax));
            chartData.pointsA.add(new ChartPoint(askPrice5B, chartData.syzMax));
            chartData.pointsA.add(new ChartPoint(chartData.ykph, 0));
            chartData.sectionValue =
                    new BigDecimal((9 - y) * step).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        // 全为绿
        else if (chartData.syzMax < 0 && chartData.syzMin < 0 && MaxX < 0) {
            hasYkph = false;
            LogUtils.info(TAG, "----------全为绿-------------");
            // Ticks run from 0 down by |syzMin| / 8, and syzMin itself is appended as the bottom
            // label.
            step = Math.abs(chartData.syzMin) / 8f;
            for (y = 0; y >= -7; y--) {
                chartData.labels.add(new BigDecimal(y * step).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            chartData.labels.add(String.valueOf(chartData.syzMin));

            chartData.pointsB.add(new ChartPoint(chartData.minX, 0));
            chartData.pointsB.add(new ChartPoint(chartData.minX, chartData.syzMin));
            chartData.pointsB.add(new ChartPoint(askPrice5A, chartData.syzMin));
            chartData.pointsB.add(new ChartPoint(askPrice5B, chartData.syzMax));
            chartData.pointsB.add(new ChartPoint(chartData.maxX, MaxX));
            chartData.pointsB.add(new ChartPoint(chartData.maxX, 0));
            chartData.pointsB.add(new ChartPoint(chartData.minX, 0));
            chartData.sectionValue = new BigDecimal(step).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        // 分三块
        else {
            // Catches every sign combination the three earlier conditions reject.
            hasYkph = true;
            LogUtils.info(TAG, "----------分3块-------------");
            float upperStep, lowerStep;
            // When the payoff at maxX is positive but syzMax is negative, the vertical span runs
            // from syzMin to MaxX; otherwise it runs from syzMax down to the lower of MaxX and
            // syzMin.
            if (MaxX > 0 && chartData.syzMax < 0) {
                step = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMin) + Math.abs(MaxX), 8, 1);
                y = Math.round(Math.abs(chartData.syzMin) / step);
                if (y == 8) y = 7;
                if (y == 0) y = 1;
                upperStep = DecimalUtils.divideIntsToFloat(Math.abs(MaxX), 8 - y, 1);
                lowerStep = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMin), y, 1);
            } else {
                int minSyz = MaxX < chartData.syzMin ? MaxX : chartData.syzMin;
                step = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMax) + Math.abs(minSyz), 8, 1);
                y = Math.round(Math.abs(minSyz) / step);
                if (y == 8) y = 7;
                if (y == 0) y = 1;
                upperStep = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMax), 8 - y, 1);
                lowerStep = DecimalUtils.divideIntsToFloat(Math.abs(minSyz), y, 1);
            }

            step = lowerStep >= upperStep ? lowerStep : upperStep;
            for (int i = 8 - y; i >= -y; i--) {
                chartData.labels.add(new BigDecimal(i * step).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            chartData.sectionValue = new BigDecimal((9 - y) * step).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            // The left region goes into pointsA when syzMin is positive, otherwise into pointsB.
            if (chartData.syzMin > 0) {
                chartData.pointsA.add(new ChartPoint(chartData.minX, chartData.syzMin));
                chartData.pointsA.add(new ChartPoint(askPrice5A, chartData.syzMin));
                chartData.pointsA.add(new ChartPoint(chartData.ykph, 0));
                chartData.pointsA.add(new ChartPoint(chartData.minX, 0));
                chartData.pointsA.add(new ChartPoint(chartData.minX, chartData.syzMin));
            } else {
                chartData.pointsB.add(new ChartPoint(chartData.minX, chartData.syzMin));
                chartData.pointsB.add(new ChartPoint(askPrice5A, chartData.syzMin));
                chartData.pointsB.add(new ChartPoint(chartData.ykph, 0));
                chartData.pointsB.add(new ChartPoint(chartData.minX, 0));
                chartData.pointsB.add(new ChartPoint(chartData.minX, chartData.syzMin));
            }

            // The middle triangle (ykph, askPrice5B, ykph2) and the right triangle (ykph2 to maxX)
            // swap between pointsC and pointsA depending on these signs.
            if (chartData.syzMax < 0 && MaxX > 0) {
                chartData.pointsC.add(new ChartPoint(chartData.ykph, 0));
                chartData.pointsC.add(new ChartPoint(askPrice5B, chartData.syzMax));
                chartData.pointsC.add(new ChartPoint(chartData.ykph2, 0));
                chartData.pointsC.add(new ChartPoint(chartData.ykph, 0));

                chartData.pointsA.add(new ChartPoint(chartData.ykph2, 0));
                chartData.pointsA.add(new ChartPoint(chartData.maxX, 0));
                chartData.pointsA.add(new ChartPoint(chartData.maxX, MaxX));
                chartData.pointsA.add(new ChartPoint(chartData.ykph2, 0));
            } else {
                chartData.pointsA.add(new ChartPoint(chartData.ykph, 0));
                chartData.pointsA.add(new ChartPoint(askPrice5B, chartData.syzMax));
                chartData.pointsA.add(new ChartPoint(chartData.ykph2, 0));
                chartData.pointsA.add(new ChartPoint(chartData.ykph, 0));

                chartData.pointsC.add(new ChartPoint(chartData.ykph2, 0));
                chartData.pointsC.add(new ChartPoint(chartData.maxX, 0));
                chartData.pointsC.add(new ChartPoint(chartData.maxX, MaxX));
                chartData.pointsC.add(new ChartPoint(chartData.ykph2, 0));
            }
        }
        // Ten times the final step, rounded half up; a step of 17.5 gives 175.
        chartData.stepValue = new BigDecimal(step * 10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        chartData.xLabels.clear();
        // X labels use the unwidened minX, midX and maxX, not chartData's widened bounds, and end
        // with a fixed caption.
        chartData.xLabels.add(DecimalUtils.divideFloatByPow10(minX, baseZ, baseZ));
        chartData.xLabels.add(DecimalUtils.divideFloatByPow10(midX, baseZ, baseZ));
        chartData.xLabels.add(DecimalUtils.divideFloatByPow10(maxX, baseZ, baseZ));
        chartData.xLabels.add("股价");

        if (hasYkph) {
            LogUtils.info(TAG, "isHasYkph:" + hasYkph);
            // ykphText is written only when ykph lies above askPrice5A and syzMax is not negative.
            if ((chartData.ykph > askPrice5A) && chartData.syzMax >= 0)
                chartData.ykphText = DecimalUtils.divideFloatByPow10(chartData.ykph, baseZ, baseZ);
            // ykph2 is labelled only when it lies strictly inside the widened chart bounds.
            if ((chartData.ykph2 > chartData.minX) && (chartData.ykph2 < chartData.maxX))
                chartData.ykphText2 = DecimalUtils.divideFloatByPow10(chartData.ykph2, baseZ, baseZ);
            LogUtils.info(TAG, "YKPHText:" + chartData.ykphText + " YKPHText2:" + chartData.ykphText2);
        }
        view.setPolicyData(chartData);
    }
}

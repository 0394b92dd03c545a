/*
 * Builds one payoff chart for a position costed at CBJ, using the view's cost string, its premium
 * C and the security's P, and gives the filled PolicyChartData back to the same CostPolicyView.
 * build() first computes a breakeven and widens it into a price range. It then computes values at
 * three points and picks one of three y-axis layouts from the signs of two rounded values. Finally
 * it fills labels, outline polygons and price ticks. The one PolicyChartData instance is created
 * in the constructor and refilled on every call, so the view always receives the same object.
 */
package com.sellalia.policy.balance;

import android.text.TextUtils;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.view.CostPolicyView;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtils;

import java.math.BigDecimal;

/**
 * @desc 卖涨 ，卖跌
 */
public class CostBreakevenChart {

    private static final String TAG = CostBreakevenChart.class.getSimpleName();
    /**
     * Supplies every input and receives the result; build() only reads from it until the final
     * setPolicyData call.
     */
    private CostPolicyView view;
    /**
     * Created once here and reset at the start of each build that passes the input checks.
     */
    private PolicyChartData chart;

    public CostBreakevenChart(CostPolicyView view) {
        this.view = view;
        this.chart = new PolicyChartData();
    }

    /**
     * Returns without touching the chart or the view when the cost string is empty or the stock is
     * null. Any exception inside, such as a cost string that Float.parseFloat rejects, is logged,
     * and the view is not updated.
     */
    public void build() {

        if (TextUtils.isEmpty(view.getCbj())) {
            return;
        }

        SecurityInfo stock = view.getStock();
        if (stock == null) {
            return;
        }

        chart.reset();

        final byte digit = stock.state;

        try {
            int handNum = view.getHandNum();
            // stock.state serves as the decimal exponent throughout, so CBJ, C, P and every bound
            // below are combined as integers on one scale.
            int CBJ = DecimalUtils.multiplyByPow10ToInt(Float.parseFloat(view.getCbj()), stock.state);
            final int C = view.getPrice();
            final int P = stock.askVolume4;

            LogUtils.info(TAG, "CBJ:" + CBJ + " C:" + C);
            //盈亏平衡点=成本价-卖权价
            chart.breakeven = CBJ - C;
            LogUtils.info(TAG, "YKPH:" + chart.breakeven);
            int BigK = P;
            int BigF = P;
            // When the breakeven lies below P, the range spans breakeven to P. Otherwise no
            // breakeven text is set and a fixed window of 2000 units above P is used.
            if (chart.breakeven < P) {
                chart.breakevenText = DecimalUtils.divideFloatByPow10((float) chart.breakeven, digit, digit);
                BigF = chart.breakeven;
                BigK = P;

            } else {
                LogUtils.info(TAG, "盈亏平衡点不存在");
                BigF = P;
                BigK = P + 2000;
            }


            // The range is extended by reflection: with breakeven 900 and P 1000, lowPrice is 800,
            // lowerBound 700 and upperBound 1100.
            int lowPrice = BigF * 2 - BigK;
            chart.lowerBound = lowPrice * 2 - BigF;
            chart.upperBound = BigK + (BigK - BigF);
            //伪正股收益 股价升/跌+权利金-成本价
            float KZGSY = DecimalUtils.divideLongByPow10Float((long)(P + C - CBJ) * stock.flags.shortValue() * handNum, stock.state, stock.state);
            float FZGSY = DecimalUtils.divideLongByPow10Float((long)((chart.lowerBound) + C - CBJ) * stock.flags.shortValue() * handNum, stock.state, stock.state);
            float MSY = DecimalUtils.divideLongByPow10Float((long)(C - CBJ) * stock.flags.shortValue() * handNum, stock.state, stock.state);
            //做K刻度
            int syzK = Math.round(KZGSY);
            int syzMin = Math.round(FZGSY);

            // The largest of the three values, floored at zero, becomes maxProfit with two
            // decimals rounded half up; for example, 12.5 gives "12.50".
            float bigLoss = Math.max(Math.max(KZGSY, FZGSY), MSY);
            if(bigLoss <= 0) {
                chart.maxProfit = "0.00";
            } else {
                chart.maxProfit = new BigDecimal(bigLoss).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            }

            // The smallest of the three, capped at zero, becomes maxLoss; a negative value such as
            // -7.25 stays "-7.25".
            float bigSmall = Math.min(Math.min(KZGSY, FZGSY), MSY);
            if (bigSmall >= 0) {
                chart.maxLoss = "0.00";
            } else {
                chart.maxLoss = new BigDecimal(bigSmall).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            }
            LogUtils.info(TAG, "syzK:" + syzK + " syzMin:" + syzMin + " bigLoss:" + chart.maxLoss);

            //左下绿色,右上红色
            //左下角价格（此时应该是最小价格）计算
            //右上角价格（此时应该是最大价格）计算
            //计算最大价格与最小价格的差值
            //y轴从下到上标注8个点
            chart.labels.add("损益值");
            float spacing;//系数（每格差值）
            int formMin;//负数部分的格数

            // The layout is chosen by sign. Negative syzMin with positive syzK splits the axis.
            // Non-positive syzK with negative syzMin lies entirely below zero. Positive syzK with
            // non-negative syzMin lies entirely above. Anything else, such as both zero, returns
            // before setPolicyData. Each accepted branch adds nine numeric labels after the title.
            if (syzMin < 0 && syzK > 0) {
                //左下角最小绿色，右上角最大红色
                LogUtils.info(TAG, "----左下绿 右上红---");
                //计算差值除8
                spacing = DecimalUtils.divideIntsToFloat(Math.abs(syzK) + Math.abs(syzMin), 8, 1);
                LogUtils.info(TAG, "spacing:" + spacing);
                // formMin counts how many of the eight intervals lie below zero. Clamping it into
                // 1..7 keeps both 8 - formMin and formMin nonzero for the divisions below. With
                // syzK 60, syzMin -20 and a spacing of 10, formMin is 2.
                formMin = Math.round(Math.abs(syzMin) / spacing);
                if (formMin == 8) {
                    formMin = 7;
                }
                if (formMin == 0) {
                    formMin = 1;
                }
                //设置最大标注点Y轴差值
                float bigK = DecimalUtils.divideIntsToFloat(syzK, 8 - formMin, 1);
                //设置最小标注点Y轴差值
                float bigF = DecimalUtils.divideIntsToFloat(Math.abs(syzMin), formMin, 1);
                //取最大
                spacing = bigK;
                // Taking the larger per-interval size lets both the positive and the negative
                // extreme fit on the shared grid.
                if (bigF >= bigK) {
                    spacing = bigF;
                }

                // Runs from 8 - formMin down to -formMin, giving nine labels. With formMin 2 and
                // spacing 10 these are 60, 50 ... -20, and tickStep is 7 × 10 = 70.
                for (int i = 8 - formMin; i >= -formMin; i--) {
                    chart.labels.add(new BigDecimal((i * spacing)).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chart.tickStep = new BigDecimal(((9 - formMin) * spacing)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                // line1 outlines the area from lowerBound to the breakeven, and line2 the area
                // from the breakeven through P to upperBound. Each list ends on its first point,
                // so it forms a closed shape.
                chart.line1.add(new ChartPoint(chart.lowerBound, 0));
                chart.line1.add(new ChartPoint(chart.lowerBound, syzMin));
                chart.line1.add(new ChartPoint(chart.breakeven, 0));
                chart.line1.add(new ChartPoint(chart.lowerBound, 0));

                chart.line2.add(new ChartPoint(chart.breakeven, 0));
                chart.line2.add(new ChartPoint(P, syzK));
                chart.line2.add(new ChartPoint(chart.upperBound, syzK));
                chart.line2.add(new ChartPoint(chart.upperBound, 0));
                chart.line2.add(new ChartPoint(chart.breakeven, 0));
            } else if (syzK <= 0 && syzMin < 0) {
                //全绿
                LogUtils.info(TAG, "----全绿---");
                // All values are non-positive, so the eight intervals span syzMin to zero, and the
                // bottom label is syzMin itself rather than a rounded multiple.
                spacing = DecimalUtils.divideIntsToFloat(Math.abs(syzMin), 8, 1);

                for (int i = 0; i >= -7; i--) {
                    chart.labels.add(new BigDecimal((i * spacing)).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chart.labels.add(String.valueOf(syzMin));
                chart.tickStep = new BigDecimal((spacing)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                chart.line1.add(new ChartPoint(chart.lowerBound, 0));
                chart.line1.add(new ChartPoint(chart.lowerBound, syzMin));
                chart.line1.add(new ChartPoint(P, syzK));
                chart.line1.add(new ChartPoint(chart.upperBound, syzK));
                chart.line1.add(new ChartPoint(chart.upperBound, 0));
                chart.line1.add(new ChartPoint(chart.lowerBound, 0));
            } else if (syzK > 0 && syzMin >= 0) {
                //全红
                spacing = DecimalUtils.divideIntsToFloat(syzK, 8, 1);
                chart.labels.add(String.valueOf(syzK));
                for (int i = 7; i >= 0; i--) {
                    chart.labels.add(new BigDecimal((i * spacing)).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chart.tickStep = new BigDecimal((spacing * 9)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                chart.line2.add(new ChartPoint(chart.lowerBound, 0));
                chart.line2.add(new ChartPoint(chart.lowerBound, syzMin));
                chart.line2.add(new ChartPoint(P, syzK));
                chart.line2.add(new ChartPoint(chart.upperBound, syzK));
                chart.line2.add(new ChartPoint(chart.upperBound, 0));
                chart.line2.add(new ChartPoint(chart.lowerBound, 0));
            } else {
                //不成立
                LogUtils.info(TAG, "策略图不成立");
                return;
            }

            // axisMax allows ten spacings, whichever branch set spacing.
            chart.axisMax = new BigDecimal((spacing * 10)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            chart.priceLabels.clear();
            // Adds three price ticks, lowPrice, BigF and BigK, each scaled back by digit, then the
            // x-axis caption.
            chart.priceLabels.add(DecimalUtils.divideFloatByPow10((float) (lowPrice), digit, digit));
            chart.priceLabels.add(DecimalUtils.divideFloatByPow10((float) (BigF), digit, digit));
            chart.priceLabels.add(DecimalUtils.divideFloatByPow10((float) (BigK), digit, digit));
            chart.priceLabels.add("股价");

            view.setPolicyData(chart);

        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
        }
    }
}

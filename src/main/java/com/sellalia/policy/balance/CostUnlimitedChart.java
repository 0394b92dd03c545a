/*
 * Builds the payoff chart for a cost-based position whose maxProfit is a fixed text, taking CBJ
 * plus premium C as the breakeven and placing five evenly spaced prices around it. build() derives
 * those prices from P and the breakeven, then computes two rounded values, at P and at upperBound.
 * It picks a y-axis layout from their signs and fills labels, outlines and price ticks. Last, it
 * passes the reused PolicyChartData to the view.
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
public class CostUnlimitedChart {

    private static final String TAG = CostUnlimitedChart.class.getSimpleName();
    private CostPolicyView view;
    private PolicyChartData chart;

    public CostUnlimitedChart(CostPolicyView view) {
        this.view = view;
        this.chart = new PolicyChartData();
    }

    /**
     * Here reset runs before the input checks, so an empty cost string or a null stock leaves a
     * reset chart that is never published. Parse or arithmetic exceptions are logged and also skip
     * setPolicyData.
     */
    public void build() {
        chart.reset();

        if (TextUtils.isEmpty(view.getCbj())) {
            return;
        }

        SecurityInfo stock = view.getStock();
        if (stock == null) {
            return;
        }
        final byte digit = stock.state;

        try {
            int handNum = view.getHandNum();
            int CBJ = DecimalUtils.multiplyByPow10ToInt(Float.parseFloat(view.getCbj()), stock.state);
            final int C = view.getPrice();
            final int P = stock.askVolume4;

            LogUtils.info(TAG, "CBJ:" + CBJ + " P:" + C);

            // The prices mirror each other about the breakeven and P. With CBJ 900 and C 100 the
            // breakeven is 1000; with P 950, lowerBound45 is 1050, lowerBound 900 and upperBound
            // 1100, giving points 50 apart.
            chart.breakeven = CBJ + C;
            int lowerBound45 = chart.breakeven * 2 - P;
            chart.lowerBound = P * 2 - chart.breakeven;
            chart.upperBound = lowerBound45 * 2 - chart.breakeven;

            //收益和损失
            int KZGSY = DecimalUtils.divideLongByDouble((long)(P - CBJ - C) * stock.flags.shortValue() * handNum, Math.pow(10, stock.state));
            int FZGSY = DecimalUtils.divideLongByDouble((long)(chart.upperBound - CBJ - C) * stock.flags.shortValue() * handNum, Math.pow(10, stock.state));



            // maxLoss uses the same factors as KZGSY, but is formatted with two decimals instead
            // of being rounded to an int.
            chart.maxProfit = "无限";
            float big = (float) ((long) handNum * (P - CBJ - C) * stock.flags.shortValue());
            chart.maxLoss = DecimalUtils.divideFloatByPow10(big, (int) stock.state, (2));

            LogUtils.info(TAG, "syzK:" + KZGSY + " syzMax:" + FZGSY);

            //左下绿色,右上红色
            //左下角价格（此时应该是最小价格）计算
            //右上角价格（此时应该是最大价格）计算
            //计算最大价格与最小价格的差值
            //y轴从下到上标注8个点
            chart.labels.add("损益值");
            float spacing;//系数（每格差值）
            int formMin;//负数部分的格数

            // The axis is split when the value at P is negative and the one at upperBound is
            // positive. Other sign combinations fall to the all-negative, all-positive or rejected
            // case, and a rejected case returns without calling setPolicyData.
            if (KZGSY < 0 && FZGSY > 0) {
                //左下角最小绿色，右上角最大红色
                LogUtils.info(TAG, "----左下绿 右上红---");
                //计算差值除8
                spacing = DecimalUtils.divideIntsToFloat(Math.abs(KZGSY) + Math.abs(FZGSY), 8, 1);
                LogUtils.info(TAG, "spacing:" + spacing);
                // formMin counts intervals below zero and is clamped to 1..7 so neither division
                // below has a zero divisor. For example, KZGSY -30 and FZGSY 50 with spacing 10
                // give formMin 3, and both bigK and bigF are 10.
                formMin = Math.round(Math.abs(KZGSY) / spacing);
                if (formMin == 8) {
                    formMin = 7;
                }
                if (formMin == 0) {
                    formMin = 1;
                }
                //设置最大标注点Y轴差值
                float bigK = DecimalUtils.divideIntsToFloat(FZGSY, 8 - formMin, 1);
                //设置最小标注点Y轴差值
                float bigF = DecimalUtils.divideIntsToFloat(Math.abs(KZGSY), formMin, 1);
                //取最大
                spacing = bigK;
                if (bigF >= bigK) {
                    spacing = bigF;
                }

                // Labels run from 8 - formMin down to -formMin. tickStep takes (9 - formMin)
                // spacings, which is 60 in the example.
                for (int i = 8 - formMin; i >= -formMin; i--) {
                    chart.labels.add(new BigDecimal((i * spacing)).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chart.tickStep = new BigDecimal(((9 - formMin) * spacing)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                // line1 closes the area from lowerBound across P to the breakeven. line2 is a
                // triangle from the breakeven up to FZGSY at upperBound.
                chart.line1.add(new ChartPoint(chart.lowerBound, 0));
                chart.line1.add(new ChartPoint(chart.lowerBound, KZGSY));
                chart.line1.add(new ChartPoint(P, KZGSY));
                chart.line1.add(new ChartPoint(chart.breakeven, 0));
                chart.line1.add(new ChartPoint(chart.lowerBound, 0));

                chart.line2.add(new ChartPoint(chart.breakeven, 0));
                chart.line2.add(new ChartPoint(chart.upperBound, FZGSY));
                chart.line2.add(new ChartPoint(chart.upperBound, 0));
                chart.line2.add(new ChartPoint(chart.breakeven, 0));
            } else if (KZGSY < 0 && FZGSY <= 0) {
                //全绿
                spacing = DecimalUtils.divideIntsToFloat(Math.abs(KZGSY), 8, 1);

                // In the all-negative case, labels step down from zero by spacing and end with
                // KZGSY exactly.
                for (int i = 0; i >= -7; i--) {
                    chart.labels.add(new BigDecimal((i * spacing)).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chart.labels.add(String.valueOf(KZGSY));
                chart.tickStep = new BigDecimal((spacing)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                chart.line1.add(new ChartPoint(chart.lowerBound, 0));
                chart.line1.add(new ChartPoint(chart.lowerBound, KZGSY));
                chart.line1.add(new ChartPoint(P, KZGSY));
                chart.line1.add(new ChartPoint(chart.upperBound, FZGSY));
                chart.line1.add(new ChartPoint(chart.upperBound, 0));
                chart.line1.add(new ChartPoint(chart.lowerBound, 0));
            } else if (KZGSY >= 0 && FZGSY > 0) {
                //全红
                spacing = DecimalUtils.divideIntsToFloat(FZGSY, 8, 1);
                // In the all-positive case, FZGSY heads the labels and the loop fills from seven
                // spacings down to zero.
                chart.labels.add(String.valueOf(FZGSY));
                for (int i = 7; i >= 0; i--) {
                    chart.labels.add(new BigDecimal((i * spacing)).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chart.tickStep = new BigDecimal((spacing * 9)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                chart.line2.add(new ChartPoint(chart.lowerBound, 0));
                chart.line2.add(new ChartPoint(chart.lowerBound, KZGSY));
                chart.line2.add(new ChartPoint(P, KZGSY));
                chart.line2.add(new ChartPoint(chart.upperBound, FZGSY));
                chart.line2.add(new ChartPoint(chart.upperBound, 0));
                chart.line2.add(new ChartPoint(chart.lowerBound, 0));
            } else {
                //不成立
                LogUtils.info(TAG, "策略图不成立");
                return;
            }

            chart.axisMax = new BigDecimal((spacing * 10)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            // The breakeven text is formatted only after a layout is accepted, and it is reused as
            // the middle price tick between P and lowerBound45.
            chart.breakevenText = DecimalUtils.divideFloatByPow10((float) chart.breakeven, digit, digit);
            chart.priceLabels.clear();
            chart.priceLabels.add(DecimalUtils.divideFloatByPow10((float) (P), digit, digit));
            chart.priceLabels.add(chart.breakevenText);
            chart.priceLabels.add(DecimalUtils.divideFloatByPow10((float) (lowerBound45), digit, digit));
            chart.priceLabels.add("股价");

            view.setPolicyData(chart);
        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
        }
    }
}

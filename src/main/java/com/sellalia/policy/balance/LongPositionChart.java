/*
 * Builds the payoff chart for a single bought leg, where type picks the side. Type 5 puts the
 * breakeven at P + C and gives maxLoss a fixed text, while type 4 swaps which bound each outline
 * starts from. build() sets the summary texts, then chooses a y-axis layout. The layout is
 * proportional when the combined value span is at least 40 and a fixed grid of 5 units otherwise.
 * It then draws two outlines that meet at the breakeven and sends the reused PolicyChartData to
 * the view. No exception is caught here.
 */
package com.sellalia.policy.balance;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.view.OneLegPolicyInfo;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtils;

import java.math.BigDecimal;

/**
 * @desc 买涨 or 买跌
 */
public class LongPositionChart {

    private static final String TAG = LongPositionChart.class.getSimpleName();
    private OneLegPolicyInfo view;
    private PolicyChartData chart;

    public LongPositionChart(OneLegPolicyInfo view) {
        this.view = view;
        this.chart = new PolicyChartData();
    }

    public void build() {
        SecurityInfo stock = view.getStock();
        if (stock == null) {
            return;
        }
        int handNum = view.getHandNum();
        int type = view.getType();
        final int P = stock.askVolume4;
        final byte digit = stock.state;
        final int C = view.getPrice();
        int YKPH;//盈亏平衡点

        // Any type other than 5 takes the P - C breakeven and a numeric maxLoss computed from C -
        // P.
        if (type == 5) { //买涨
            YKPH = P + C;
            //看涨亏损无限
            chart.maxLoss = "无限";
        } else {    //买跌
            YKPH = P - C;
            chart.maxLoss = DecimalUtils.divideLongByPow10((long)( C - P ) * stock.flags.shortValue() * handNum, digit, 2);
        }

        //最大收益
        long best = (long) C * stock.flags.shortValue() * handNum;
        chart.maxProfit = DecimalUtils.divideLongByPow10(best, digit, 2);
        chart.breakeven = YKPH;

        //构造策略图数据
        chart.labels.clear();
        chart.labels.add("损益值");

        //计算Y轴最大金额
        int syzK = (int) Math.round((C / Math.pow(10, digit)) * stock.flags.shortValue() * handNum);
        int syzMin = (int) Math.round(((-2 * C) / Math.pow(10, digit)) * stock.flags.shortValue() * handNum);
        int syzK5 = 0;//正向标注点
        int syzF5 = 0;//负向标注点

        // In the proportional layout, the bounds sit two C either side of the breakeven and the
        // tick prices one C either side.
        if (Math.abs(syzK) + Math.abs(syzMin) >= 40) {
            chart.upperBound = YKPH + 2 * C;
            chart.lowerBound = YKPH - 2 * C;
            syzF5 = YKPH - C;//-C
            syzK5 = YKPH + C;//C
            // spacing1 fits syzK in three intervals above zero, and spacing2 fits syzMin in five
            // below. The larger one is used, so both ends stay on the axis.
            float spacing1 = DecimalUtils.divideIntsToFloat(syzK, 3, 1);
            float spacing2 = DecimalUtils.divideIntsToFloat(Math.abs(syzMin), 5, 1);
            LogUtils.info(TAG, "spacing1:" + spacing1 + " spacing2:" + spacing2);
            if(spacing1 >= spacing2) {
                chart.tickStep = new BigDecimal(4 * spacing1).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                chart.axisMax = new BigDecimal(10 * spacing1).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                chart.labels.add(String.valueOf(syzK));
                // With syzK first, i from 2 to -5 gives eight more labels, and the empty string
                // ends the list.
                for (int i = 2; i >= -5; i--) {
                    chart.labels.add(new BigDecimal(i*spacing1).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chart.labels.add("");
            } else {
                // With spacing2, the labels run from 3 down to -4 spacings and then syzMin
                // exactly, followed by the empty end marker.
                chart.tickStep = new BigDecimal(4 * spacing2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                chart.axisMax = new BigDecimal(10 * spacing2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                for (int i = 3; i > -5; i--) {
                    chart.labels.add(new BigDecimal(i*spacing2).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chart.labels.add(String.valueOf(syzMin));
                chart.labels.add("");
            }
        } else {
            // In the small layout, form is |syzMin| divided by 5 and rounded, and syzMin is
            // replaced by (form - 9) × 5. If form is 4, tickStep is 25, syzMin becomes -25, the
            // bounds sit 25 either side of the breakeven, and the labels run from 20 down to -20.
            int form = DecimalUtils.divideIntsRounded(Math.abs(syzMin), 5);
            LogUtils.info(TAG, "form:" + form);
            chart.tickStep = (form + 1) * 5;
            chart.axisMax = 50;
            syzMin = (form - 9) * 5;
            chart.lowerBound = YKPH + syzMin;
            chart.upperBound = YKPH + Math.abs(syzMin);
            syzF5 = YKPH - Math.abs(syzMin) / 2;
            syzK5 = YKPH + Math.abs(syzMin) / 2;
            for (int i = form; i >= form - 8; i--) {
                chart.labels.add(String.valueOf(5 * i));
            }
            chart.labels.add("");
        }


        int leftPoint = 0;//左拐点
        int rightPoint = 0;//右拐点

        //根据看涨还是看跌，确定左右拐点的位置
        if (type == 4) {
            leftPoint = chart.upperBound;
            rightPoint = chart.lowerBound;
        } else {
            leftPoint = chart.lowerBound;
            rightPoint = chart.upperBound;
        }


        //买涨买跌盈利(和盈亏平衡点上的亏损相同)
        int syz5 = DecimalUtils.divideLongByDouble((long)C * stock.flags.shortValue() * handNum, Math.pow(10, stock.state));

        chart.line1.clear();
        chart.line1.add(new ChartPoint(leftPoint, 0));
        chart.line1.add(new ChartPoint(leftPoint, syz5));
        chart.line1.add(new ChartPoint(P, syz5));
        chart.line1.add(new ChartPoint(YKPH, 0));
        chart.line1.add(new ChartPoint(leftPoint, 0));

        chart.line2.clear();
        // line2 is a triangle from the breakeven out to rightPoint and down to syzMin.
        chart.line2.add(new ChartPoint(YKPH, 0));
        chart.line2.add(new ChartPoint(rightPoint, 0));
        chart.line2.add(new ChartPoint(rightPoint, syzMin));
        chart.line2.add(new ChartPoint(YKPH, 0));

        chart.breakevenText = DecimalUtils.divideFloatByPow10((float) YKPH, digit, digit);
        chart.priceLabels.clear();
        // The price ticks are the two inner marks with the breakeven between them, then the x-axis
        // caption.
        chart.priceLabels.add(DecimalUtils.divideFloatByPow10((float) syzF5, digit, digit));
        chart.priceLabels.add(chart.breakevenText);
        chart.priceLabels.add(DecimalUtils.divideFloatByPow10((float) syzK5, digit, digit));
        chart.priceLabels.add("股价");

        view.setPolicyData(chart);
    }
}

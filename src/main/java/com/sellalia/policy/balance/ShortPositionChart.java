/*
 * Builds the payoff chart for a single sold leg. Type 2 puts the breakeven at P + C with a fixed
 * maxProfit text; other types use P - C and a numeric maxProfit. maxLoss always comes from -C.
 * build() picks a proportional y-axis when the combined value span reaches 40 and a fixed grid of
 * 5 units otherwise. It then draws a triangle and a flat-topped outline that meet at the
 * breakeven, and passes the reused PolicyChartData to the view.
 */
package com.sellalia.policy.balance;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.view.OneLegPolicyInfo;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtils;

import java.math.BigDecimal;

/**
 * @desc 卖涨 or 卖跌
 */
public class ShortPositionChart {

    private static final String TAG = ShortPositionChart.class.getSimpleName();
    private OneLegPolicyInfo view;
    private PolicyChartData chart;

    public ShortPositionChart(OneLegPolicyInfo view) {
        this.view = view;
        this.chart = new PolicyChartData();
    }

    public void build() {
        SecurityInfo stock = view.getStock();
        if (stock == null) {
            return;
        }

        int type = view.getType();
        int handNum = view.getHandNum();
        // A zero lot count is treated as one, so handNum does not by itself force the products
        // below to zero.
        if (handNum == 0) {
            handNum = 1;
        }
        final int P = stock.askVolume4;
        byte digit = stock.state;
        final int C = view.getPrice();
        LogUtils.info(TAG, "handNum:" + handNum + " price:" + C);
        //卖涨盈利无限
        if (type == 2) {
            chart.breakeven = P + C;
            chart.maxProfit = "无限";
        } else {//卖跌
            chart.breakeven = P - C;
            chart.maxProfit = DecimalUtils.divideLongByPow10((long) ( P - C ) * stock.flags.shortValue() * handNum, digit, 2);
        }
        chart.maxLoss = DecimalUtils.divideLongByPow10((long)( -C ) * stock.flags.shortValue() * handNum, digit, 2);

        //构造策略图数据
        chart.labels.clear();
        chart.labels.add("损益值");

        //计算Y轴最大金额
        int syzf = DecimalUtils.divideLongByDouble(2L * C * stock.flags.shortValue() * handNum, Math.pow(10, digit));
        int syz5 = DecimalUtils.divideLongByDouble((long)(-C) * stock.flags.shortValue() * handNum, Math.pow(10, digit));
        int syzf5 = 0;//负向标注点
        int syzz5 = 0;//正向标注点

        if (Math.abs(syzf) + Math.abs(syz5) >= 40) {
            chart.upperBound = chart.breakeven + 2 * C;
            chart.lowerBound = chart.breakeven - 2 * C;

            syzz5 = chart.breakeven + C;
            syzf5 = chart.breakeven - C;
            // spacing1 fits syzf in five intervals above zero, and spacing2 fits syz5 in three
            // below. Whichever is larger sets tickStep at six spacings and axisMax at ten.
            float spacing1 = DecimalUtils.divideIntsToFloat(syzf, 5, 1);
            float spacing2 = DecimalUtils.divideIntsToFloat(Math.abs(syz5), 3, 1);
            LogUtils.info(TAG, "spacing1:" + spacing1 + " spacing2:" + spacing2);
            if(spacing1 >= spacing2) {
                chart.tickStep = new BigDecimal(6 * spacing1).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                chart.axisMax = new BigDecimal(10 * spacing1).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                // syzf heads the labels, followed by 4 down to -3 spacings and the empty end
                // marker.
                chart.labels.add(String.valueOf(syzf));
                for (int i = 4; i >= -3; i--) {
                    chart.labels.add(new BigDecimal(i*spacing1).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chart.labels.add("");
            } else {
                chart.tickStep = new BigDecimal(6 * spacing2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                chart.axisMax = new BigDecimal(10 * spacing2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                for (int i = 5; i > -3; i--) {
                    chart.labels.add(new BigDecimal(i*spacing2).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                // In this case the labels are 5 down to -2 spacings, then syz5 exactly.
                chart.labels.add(String.valueOf(syz5));
                chart.labels.add("");
            }
        } else {
            // In the small layout, form is |syz5| divided by 5 and rounded, and tickStep is (9 -
            // form) × 5. With form 2, tickStep is 35 and syzf becomes 30. The bounds then sit 30
            // either side of the breakeven, the tick prices 15 either side, and the labels run
            // from 30 down to -10.
            int form = DecimalUtils.divideIntsRounded(Math.abs(syz5), 5);
            LogUtils.info(TAG, "form:" + form);
            chart.tickStep = (9 - form) * 5;
            chart.axisMax = 50;
            chart.upperBound = chart.breakeven + chart.tickStep - 5;
            chart.lowerBound = chart.breakeven - chart.tickStep + 5;
            syzf = chart.tickStep - 5;
            syzf5 = chart.breakeven - (chart.tickStep - 5) / 2;
            syzz5 = chart.breakeven + (chart.tickStep - 5) / 2;
            for (int i = 8 - form; i >= -form; i--) {
                chart.labels.add(String.valueOf(5 * i));
            }
            chart.labels.add("");
        }

        int leftPoint = 0;//左拐点
        int rightPoint = 0;//右拐点

        // Type 3 keeps lowerBound on the left; every other type, including 2, mirrors the shapes
        // by swapping the bounds.
        if (type == 3) {
            leftPoint = chart.lowerBound;
            rightPoint = chart.upperBound;
        } else {
            leftPoint = chart.upperBound;
            rightPoint = chart.lowerBound;
        }

        chart.line1.clear();
        // line1 is a triangle from the breakeven out to leftPoint and up to syzf.
        chart.line1.add(new ChartPoint(chart.breakeven, 0));
        chart.line1.add(new ChartPoint(leftPoint, 0));
        chart.line1.add(new ChartPoint(leftPoint, syzf));
        chart.line1.add(new ChartPoint(chart.breakeven, 0));

        chart.line2.clear();
        // line2 runs flat at syz5 from rightPoint to P, then goes to zero at the breakeven and
        // closes back at rightPoint.
        chart.line2.add(new ChartPoint(rightPoint, 0));
        chart.line2.add(new ChartPoint(rightPoint, syz5));
        chart.line2.add(new ChartPoint(P, syz5));
        chart.line2.add(new ChartPoint(chart.breakeven, 0));
        chart.line2.add(new ChartPoint(rightPoint, 0));

        // The breakeven text doubles as the middle price tick between syzf5 and syzz5.
        chart.breakevenText = DecimalUtils.divideFloatByPow10((float) chart.breakeven, digit, digit);
        chart.priceLabels.clear();
        chart.priceLabels.add(DecimalUtils.divideFloatByPow10((float) syzf5, digit, digit));
        chart.priceLabels.add(chart.breakevenText);
        chart.priceLabels.add(DecimalUtils.divideFloatByPow10((float) syzz5, digit, digit));
        chart.priceLabels.add("股价");

        view.setPolicyData(chart);

    }
}

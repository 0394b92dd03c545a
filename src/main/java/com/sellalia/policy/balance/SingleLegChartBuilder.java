/*
 * Builds the payoff chart for a single-strike position from the view's two legs. It takes the
 * strike from the left leg, premiums C and P and the hand count from the view, and sends the
 * filled ChartData back to the view. The pivot is the strike plus C minus P. The y scale is
 * symmetric around zero, based on an amount derived from the premium gap. Unlike a reset-based
 * refill, this builder rebuilds each label and point list by clearing it. Type 12 marks profit
 * unbounded; other types mark loss unbounded.
 */
package com.sellalia.policy.balance;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.view.BalanceView;
import com.sellalia.utils.DecimalUtils;

public class SingleLegChartBuilder {
    private BalanceView balanceView;
    private ChartData data;

    public SingleLegChartBuilder(BalanceView balanceView) {
        this.balanceView = balanceView;
        data = new ChartData();
    }

    /**
     * 计算
     */
    public void build() {
        SecurityInfo leftInfo = balanceView.getLeftStock();
        SecurityInfo rightInfo = balanceView.getRightStock();
        if (leftInfo == null || rightInfo == null) {
            return;
        }
        int type = balanceView.getType();
        int paramA = leftInfo.askVolume4;    //行权价格
        int paramC = balanceView.getLeftPrice();
        int paramP = balanceView.getRightPrice();
        int num = balanceView.getHandNum();    //持仓手数
        byte state = leftInfo.state;    //小数位数

        //原点 = 行权价 + （C-P）
        data.pivot = paramA + paramC - paramP;
        //最大收益 = |(C-P)*2*合约单位*手数|（若低于40，则为40）
        int amount = Math.abs(DecimalUtils.divideLongByDouble(
                2L * (paramC - paramP) * leftInfo.flags * num, Math.pow(10, leftInfo.state)));
        //最大亏损值，取修正为40之前的最大收益
        int lossAmount = -amount;
        int lowPrice;
        int highPrice;
        // Small amounts use price ticks 20 either side of the pivot. Otherwise the ticks are the
        // strike and the strike shifted by 2*(C-P), ordered low to high.
        if (amount < 40) {
            amount = 40;
            lowPrice = data.pivot - 20;
            highPrice = data.pivot + 20;
        } else if (paramC > paramP) {
            //如果C>P，则增大行权价
            highPrice = (paramC - paramP) * 2 + paramA;
            lowPrice = paramA;
        } else {
            //否则减小行权价
            lowPrice = (paramC - paramP) * 2 + paramA;
            highPrice = paramA;
        }
        data.maxAmount = amount;

        //上界 = 原点 + 最大收益
        data.maxX = data.pivot + amount;
        //下界 = 原点 - 最大收益
        data.minX = data.pivot - amount;

        //type为12时 最大亏损 = (-C - (A - P)) * 手数 * 合约单位
        //否则 最大收益 = (C + (A - P)) * 手数 * 合约单位
        int val = type == 12 ? paramP - paramA : paramA - paramP;
        String loss = DecimalUtils.addStrings(
                DecimalUtils.divideLongByPow10((long) (type == 12 ? -paramC : paramC
                ) * leftInfo.flags * num, leftInfo.state, leftInfo.state),
                DecimalUtils.divideLongByPow10((long) val * rightInfo.flags * num, rightInfo.state, rightInfo.state),
                2);

        data.maxProfitText = type == 12 ? "无限" : loss;
        data.maxLossText = type == 12 ? loss : "无限";

        //y轴的坐标值
        data.profitLabels.clear();
        data.profitLabels.add("损益值");
        //最大收益值
        data.profitLabels.add(String.valueOf(amount));
        // Seven labels, from amount*3 down to amount*-3, each with divisor 4. Together with amount
        // and lossAmount they make nine numeric labels.
        for (int i = 3; i >= -3; i--) {
            data.profitLabels.add(DecimalUtils.divideIntsToString(Math.abs(amount) * i, 4));
        }
        //最大亏损值
        data.profitLabels.add(String.valueOf(lossAmount));

        //y轴上界
        data.axisTopValue = DecimalUtils.divideInts(Math.abs(amount) * 5, 4);
        //y轴每格宽度
        data.axisUnit = DecimalUtils.divideInts(Math.abs(amount) * 10, 4);

        //原点
        data.pivotText = DecimalUtils.divideFloatByPow10((float) data.pivot, state, state);

        //X轴上的价格标示
        data.priceLabels.clear();
        data.priceLabels.add(DecimalUtils.divideFloatByPow10((float) lowPrice, state, state));
        data.priceLabels.add(data.pivotText);
        data.priceLabels.add(DecimalUtils.divideFloatByPow10((float) highPrice, state, state));
        data.priceLabels.add("股价");

        //==================================================绘制图形==================================================

        if (12 == type) {
            data.pointsA.clear();
            data.pointsA.add(new ChartPoint(data.minX, lossAmount));
            data.pointsA.add(new ChartPoint(data.pivot, 0));
            data.pointsA.add(new ChartPoint(data.minX, 0));
            data.pointsA.add(new ChartPoint(data.minX, lossAmount));

            data.pointsB.clear();
            data.pointsB.add(new ChartPoint(data.pivot, 0));
            data.pointsB.add(new ChartPoint(data.maxX, 0));
            data.pointsB.add(new ChartPoint(data.maxX, amount));
            data.pointsB.add(new ChartPoint(data.pivot, 0));
        } else {
            data.pointsA.clear();
            data.pointsA.add(new ChartPoint(data.pivot, 0));
            data.pointsA.add(new ChartPoint(data.maxX, 0));
            data.pointsA.add(new ChartPoint(data.maxX, lossAmount));
            data.pointsA.add(new ChartPoint(data.pivot, 0));

            data.pointsB.clear();
            data.pointsB.add(new ChartPoint(data.minX, amount));
            data.pointsB.add(new ChartPoint(data.pivot, 0));
            data.pointsB.add(new ChartPoint(data.minX, 0));
            data.pointsB.add(new ChartPoint(data.minX, amount));
        }

        balanceView.setPolicyData(data);
    }
}

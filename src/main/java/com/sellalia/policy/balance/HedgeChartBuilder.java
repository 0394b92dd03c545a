/*
 * Builds the payoff chart for a two-leg option position and pushes it to the BalanceView. The legs
 * are the view's left (call) and right (put) SecurityInfo. build reads each leg's strike from
 * askVolume4, its multiplier from flags and its decimal places from state, and the premiums C and
 * P and the hand count from the view. From these it derives two break-even points, the x range and
 * the extreme incomes, then the axis labels and scale, then three polygons. A single ChartData,
 * made in the constructor, is refilled and handed back on each call. Type 6 marks profit
 * unbounded; any other type marks loss unbounded.
 */
package com.sellalia.policy.balance;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.view.BalanceView;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtils;

import java.math.BigDecimal;

public class HedgeChartBuilder {
    private static final String TAG = HedgeChartBuilder.class.getSimpleName();
    private BalanceView balanceView;
    /**
     * Created once and shared across build calls, so the view always receives this same instance;
     * each section below clears or overwrites the part it fills.
     */
    private ChartData data;

    public HedgeChartBuilder(BalanceView balanceView) {
        this.balanceView = balanceView;
        data = new ChartData();
    }

    /**
     * 计算
     */
    public void build() {
        SecurityInfo leftInfo = balanceView.getLeftStock();
        SecurityInfo rightInfo = balanceView.getRightStock();
        // If either leg is missing, build returns before reset, so the view keeps whatever data it
        // was last given.
        if (leftInfo == null || rightInfo == null) {
            return;
        }
        data.reset();
        int type = balanceView.getType();
        int paramA = leftInfo.askVolume4;    //认购行权价
        int paramK2 = rightInfo.askVolume4;    //认沽行权价
        int paramC = balanceView.getLeftPrice();
        int paramP = balanceView.getRightPrice();
        LogUtils.info(TAG, "认购--->K:" + paramA + " C:" + paramC + " P:" + paramP);
        LogUtils.info(TAG, "认沽--->K:" + paramK2 + " C:" + paramC + " P:" + paramP);
        byte leftState = leftInfo.state;    // 认购小数位数
        byte rightState = rightInfo.state;    // 认沽小数位数
        int num = balanceView.getHandNum();    //持仓手数

        //盈亏平衡点1 = 行权价K2 - P - EA*C/EB
        int ykph = 0, ykph2 = 0, maxx = 0, minx = 0;

        // flags scale C into the right leg's units before subtracting. For example, K2=3000,
        // P=100, C=50 with equal flags gives 3000-100-50 = 2850. A result above the lower strike
        // is discarded as 0, and the x range falls back to the two strikes.
        ykph = paramK2 - paramP - DecimalUtils.divideInts(leftInfo.flags * paramC, rightInfo.flags);
        if (ykph > Math.min(paramA, paramK2)) {
            LogUtils.info(TAG, "盈亏平衡点1 不成立");
            ykph = 0;
            minx = Math.min(paramA, paramK2);
            maxx = Math.max(paramA, paramK2);
        }
        //盈亏平衡点2 = 行权价K1 + C + EB*P/EA
        ykph2 = paramA + paramC + DecimalUtils.divideInts(rightInfo.flags * paramP, leftInfo.flags);
        if (ykph2 < Math.max(paramA, paramK2)) {
            LogUtils.info(TAG, "盈亏平衡点2不成立");
            minx = Math.min(paramA, paramK2);
            maxx = Math.max(paramA, paramK2);
            ykph2 = 0;
        }

        int middle;
        // Only when both points hold do they span the range (2850 and 3050 give middle 2950).
        // Otherwise minx/maxx keep the strike values set by the failing branch. A point that
        // computes to exactly 0 is treated the same as a failed one.
        if (ykph != 0 && ykph2 != 0) {
            minx = Math.min(ykph, ykph2);
            maxx = Math.max(ykph, ykph2);
        } else {
            LogUtils.info(TAG, "无效");
        }
        middle = (minx + maxx) / 2;

        // When one point was zeroed, pivot becomes 0 and pivotText is not assigned below. Both
        // texts use the right leg's decimal places.
        data.pivot = Math.min(ykph, ykph2);
        data.upperProfit = Math.max(ykph, ykph2);
        LogUtils.info(TAG, "ykph:" + data.pivot + " ykph2:" + data.upperProfit);
        //两个平衡点
        if (data.pivot != 0) {
            data.pivotText = DecimalUtils.divideFloatByPow10((float) data.pivot, (int) rightState, (int) rightState);
        }
        if (data.upperProfit != 0) {
            data.upperProfitText = DecimalUtils.divideFloatByPow10(
                    (float) data.upperProfit, (int) rightState, (int) rightState);
        }

        //右边无穷点 = 较大值 * 2 - 中点
        data.maxX = 2 * maxx - middle;
        //左边无穷点 = 较小值 * 2 - 中点
        data.minX = 2 * minx - middle;
        LogUtils.info(TAG, "maxX:" + data.maxX + " minX:" + data.minX);

        String strIncomeMax1;    //最大损益值 第一部分
        String strIncomeMax2;    //最大损益值 第二部分
        String strIncomeMin1;    //最小损益值 第一部分
        String strIncomeMin2;    //最小损益值 第二部分
        int incomeMax = 0;    //最大损益值 整形
        int incomeMin = 0;    //最小损益值 整形

        // Each income is split into one string per leg so each part is scaled by that leg's
        // multiplier, hand count and decimal places. The long cast happens before multiplying by
        // flags and num.
        if (type == 6) {
            //最大损益 = (右边无穷点 - 行权价K1 - C) * 合约单位 * 手数 - P * 合约单位 * 手数
            strIncomeMax1 = DecimalUtils.divideLongByPow10(
                    (long) (data.maxX - paramA - paramC
                    ) * leftInfo.flags * num, leftInfo.state, leftInfo.state);
            strIncomeMax2 = DecimalUtils.divideLongByPow10((long) -paramP
                    * rightInfo.flags * num, rightInfo.state, rightInfo.state);
            // With the call strike at or above the put strike, the floor is just both premiums
            // paid. Otherwise the put part also gains K2-A.
            if (paramA >= paramK2) {
                strIncomeMin1 = DecimalUtils.divideLongByPow10((long) -paramC * leftInfo.flags * num,
                        leftInfo.state, leftInfo.state);
                strIncomeMin2 = DecimalUtils.divideLongByPow10((long) -paramP * rightInfo.flags * num,
                        rightInfo.state, rightInfo.state);
            } else {
                strIncomeMin1 = DecimalUtils.divideLongByPow10((long) (paramK2 - paramA - paramP
                ) * rightInfo.flags * num, rightInfo.state, rightInfo.state);
                strIncomeMin2 = DecimalUtils.divideLongByPow10(
                        (long) -paramC * leftInfo.flags * num, leftInfo.state, leftInfo.state);
            }
            // maxLossText may still be replaced by "0.00" below when the floor is not negative.
            data.maxProfitText = "无限";
            data.maxLossText = DecimalUtils.addStrings(strIncomeMin1, strIncomeMin2, 2);
        } else {
            //最小损益 = (行权价K1 + C - 右边无穷点) * 合约单位 * 手数 + P * 合约单位 * 手数
            strIncomeMin1 = DecimalUtils.divideLongByPow10(
                    (long) (paramA + paramC - data.maxX
                    ) * leftInfo.flags * num, leftInfo.state, leftInfo.state);
            strIncomeMin2 = DecimalUtils.divideLongByPow10((long) paramP
                    * rightInfo.flags * num, rightInfo.state, rightInfo.state);
            if (paramA >= paramK2) {
                strIncomeMax1 = DecimalUtils.divideLongByPow10(
                        (long) paramC * leftInfo.flags * num, leftInfo.state, leftInfo.state);
                strIncomeMax2 = DecimalUtils.divideLongByPow10((long) paramP * rightInfo.flags * num,
                        rightInfo.state, rightInfo.state);
            } else {
                strIncomeMax1 = DecimalUtils.divideLongByPow10((long) (paramA - paramK2 + paramC
                ) * leftInfo.flags * num, leftInfo.state, leftInfo.state);
                strIncomeMax2 = DecimalUtils.divideLongByPow10((long) paramP * rightInfo.flags * num,
                        rightInfo.state, rightInfo.state);
            }
            data.maxProfitText = DecimalUtils.addStrings(strIncomeMax1, strIncomeMax2, 2);    //最大收益
            data.maxLossText = "无限";
        }
        // Integer totals used only for axis scaling, the label values and maxAmount/minAmount.
        incomeMax = DecimalUtils.addToInt(strIncomeMax1, strIncomeMax2);
        incomeMin = DecimalUtils.addToInt(strIncomeMin1, strIncomeMin2);
        LogUtils.info(TAG, "最大损益值:" + incomeMax + " 最小损益值:" + incomeMin);
        //X轴上的价格标示
        data.priceLabels.clear();
        // Three price ticks, minx, middle and maxx, plus the axis title as the last entry.
        data.priceLabels.add(DecimalUtils.divideFloatByPow10((float) minx, (int) rightState, (int) rightState));
        data.priceLabels.add(DecimalUtils.divideFloatByPow10((float) middle, (int) leftState, (int) leftState));
        data.priceLabels.add(DecimalUtils.divideFloatByPow10((float) maxx, (int) leftState, (int) leftState));
        data.priceLabels.add("股价");

        //y轴上标示的value值
        data.profitLabels.clear();
        // The title comes first; the numeric labels follow from top to bottom.
        data.profitLabels.add("损益值");

        float space = 0;    //纵坐标上每格的间隔
        int percent = 0;

        if (type == 6) {
            // The whole curve is at or above zero, so eight rows span 0..incomeMax. With space
            // 100, the labels after incomeMax are 700 down to 0, axisTopValue is 900 and axisUnit
            // is 1000. This path returns early with one closed outline in pointsA. It does not set
            // maxAmount/minAmount, pointsB or pointsC.
            if (incomeMin >= 0) {
                data.maxLossText = "0.00";
                data.profitLabels.add(String.valueOf(incomeMax));
                space = DecimalUtils.divideIntsToFloat(incomeMax, 8, 1);
                for (int k = 7; k >= 0; k--) {
                    data.profitLabels.add(new BigDecimal(k * space).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                data.axisTopValue = new BigDecimal(9 * space).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                data.axisUnit = new BigDecimal(space * 10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                data.pointsA.add(new ChartPoint(data.minX, incomeMax));
                data.pointsA.add(new ChartPoint(data.minX, 0));
                data.pointsA.add(new ChartPoint(data.maxX, 0));
                data.pointsA.add(new ChartPoint(data.maxX, incomeMax));
                data.pointsA.add(new ChartPoint(maxx, incomeMin));
                data.pointsA.add(new ChartPoint(minx, incomeMin));
                data.pointsA.add(new ChartPoint(data.minX, incomeMax));

                balanceView.setPolicyData(data);
                return;
            } else {
                // ks is the row height if the whole span fills eight rows. percent is how many
                // rows go below zero and out is how many go above. space takes the larger of the
                // loss-per-row and profit-per-row heights, so both extremes fit. If the division
                // for unitheight throws, unitheight stays 0.
                float ks = DecimalUtils.divideIntsToFloat(Math.abs(incomeMax) + Math.abs(incomeMin), 8, 1);
                percent = DecimalUtils.divideIntByFloat(Math.abs(incomeMin), ks);
                int all = 8;
                int out = all - percent;
                float unitheight = 0;
                try {
                    unitheight = DecimalUtils.divideIntsToFloat(incomeMax, out, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (percent > 0) {
                    space = DecimalUtils.divideIntsToFloat(Math.abs(incomeMin), percent, 1);
                    if (!(space >= unitheight)) {
                        space = unitheight;
                    }
                } else {
                    space = ks;
                }

                // Yields nine labels, from out*space down to -percent*space.
                for (int k = all - percent; k >= -percent; k--) {
                    data.profitLabels.add(new BigDecimal(k * space).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                data.axisTopValue = new BigDecimal((9 - percent) * space).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
        } else {
            // The whole curve is below zero, so the labels run from 0 down to -8*space. Setting
            // percent to 0 makes axisTopValue one row, space.
            if (incomeMax < 0) {
                space = DecimalUtils.divideIntsToFloat(Math.abs(incomeMin), 8, 1);
                for (int k = 0; k >= -8; k--) {
                    data.profitLabels.add(new BigDecimal(k * space).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                percent = 0;
            } else {
                // Here percent counts rows above zero and 8-percent rows below. The taller per-row
                // height wins, and the labels run from percent*space down to (percent-8)*space.
                float ks = DecimalUtils.divideIntsToFloat(Math.abs(incomeMax) + Math.abs(incomeMin), 8, 1);
                percent = DecimalUtils.divideIntByFloat(Math.abs(incomeMax), ks);
                float unitheightdown = DecimalUtils.divideIntsToFloat(Math.abs(incomeMin), 8 - percent, 1);
                space = percent > 0 ? DecimalUtils.divideIntsToFloat(Math.abs(incomeMax), percent, 1) : unitheightdown;
                if (!(space >= unitheightdown)) {
                    space = unitheightdown;
                }

                for (int k = percent; k >= percent - 8; k--) {
                    data.profitLabels.add(new BigDecimal(k * space).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
            }
            // The axis top sits one row above the highest label.
            data.axisTopValue = new BigDecimal((percent + 1) * space).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        data.axisUnit = new BigDecimal(space * 10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        //绘制最大值标示
        int max = type == 6 ? incomeMax : incomeMin;
        int insMax = type == 6 ? incomeMin : incomeMax;

        data.maxAmount = incomeMax;
        data.minAmount = incomeMin;

        //绘制曲线
        data.pointsA.clear();
        // pointsA is the region between minX and the first break-even, and pointsB is the region
        // between the second break-even and maxX. Each repeats its first vertex to close.
        data.pointsA.add(new ChartPoint(data.minX, max));
        data.pointsA.add(new ChartPoint(ykph, 0));
        data.pointsA.add(new ChartPoint(data.minX, 0));
        data.pointsA.add(new ChartPoint(data.minX, max));

        //绘制曲线
        data.pointsB.clear();
        data.pointsB.add(new ChartPoint(data.maxX, max));
        data.pointsB.add(new ChartPoint(ykph2, 0));
        data.pointsB.add(new ChartPoint(data.maxX, 0));
        data.pointsB.add(new ChartPoint(data.maxX, max));

        //绘制底部矩形
        data.pointsC.clear();
        // The middle region runs from ykph along insMax between the strikes to ykph2 and back.
        // Equal strikes collapse the flat part to one vertex at middle.
        data.pointsC.add(new ChartPoint(ykph, 0));
        if (paramA > paramK2) {
            data.pointsC.add(new ChartPoint(paramK2, insMax));
            data.pointsC.add(new ChartPoint(paramA, insMax));
        } else if (paramA < paramK2) {
            data.pointsC.add(new ChartPoint(paramA, insMax));
            data.pointsC.add(new ChartPoint(paramK2, insMax));
        } else {
            data.pointsC.add(new ChartPoint(middle, insMax));
        }
        data.pointsC.add(new ChartPoint(ykph2, 0));
        data.pointsC.add(new ChartPoint(ykph, 0));

        balanceView.setPolicyData(data);
    }
}

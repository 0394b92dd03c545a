/*
 * Turns the two securities picked in a BalanceView, plus the view's hand count and two entered
 * prices, into chart data for a value-versus-price plot, then hands that data back to the same
 * view. calculate first derives a unit for each leg from its flags and state. It then finds the
 * ykph prices and three x-axis tick prices by branching on whether the units differ and where
 * those prices fall against each leg's askVolume4. Next it evaluates four values, picks one of
 * four chart layouts from their signs, and fills the y labels, point lists, unit step and range.
 * One ChartData instance is reset and refilled on every call.
 */
package com.sellalia.policy.balance;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.view.BalanceView;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtils;

import java.math.BigDecimal;

public class ProfitLossPresenter {

    private static final String TAG = ProfitLossPresenter.class.getSimpleName();

    private BalanceView view;
    /**
     * Created once in the constructor and reused, so the view receives the same reference after
     * every full calculation.
     */
    private ChartData chartData;

    /**
     * Set by whichever layout branch runs in calculate; only when it is true are ykphText and
     * ykphText2 filled in at the end.
     */
    private boolean hasYkph = false;

    /**
     * The view is both the source of every input and the receiver of the result.
     */
    public ProfitLossPresenter(BalanceView mView) {
        this.view = mView;
        chartData = new ChartData();
    }

    /**
     * Recomputes everything into the single ChartData held by this presenter; the same instance
     * goes to setPolicyData on every call that reaches the end.
     */
    public void calculate(){
        chartData.reset();

        SecurityInfo leftStock = view.getLeftStock();
        SecurityInfo rightStock = view.getRightStock();

        // Without both legs there is nothing to plot; chartData is already reset, but
        // setPolicyData is not called on this path.
        if (leftStock == null || rightStock == null) {
            return;
        }

        // handNum scales all four computed values linearly, so a hand count of zero makes them all
        // zero.
        int handNum = view.getHandNum(); //手数
        int askPrice_L = leftStock.askVolume4; //卖六价
        int buyPrice_L = view.getLeftPrice(); // 委买价

        short sharedNum_L = leftStock.flags;
        int askPrice_R = rightStock.askVolume4; //卖六价
        int buyPrice_R = view.getRightPrice(); // 委买价

        short sharedNum_R = rightStock.flags;

        //--1.小数部份
        //左边单位货币
        float situation_L = DecimalUtils.divideIntByDouble(sharedNum_L,Math.pow(10,(double)leftStock.state),leftStock.state);
        //右边单位货币
        float situation_R = DecimalUtils.divideIntByDouble(sharedNum_R,Math.pow(10,(double)rightStock.state),rightStock.state);

        LogUtils.info(TAG, " UNIT1:" + leftStock.flags + " UNIT2:" + rightStock.flags);

        LogUtils.info(TAG, "P1:" + buyPrice_L + " P2:" + buyPrice_R + " y1:" + situation_L + " y2:" + situation_R);

        //计算卡点标签
        int nsValue1;
        int nsValue2;
        int nsValue3;

        // The branch depends on the scaled units, not on the raw flags.
        if (situation_L != situation_R) { //不同单位货币
            // Example with askPrice_L 120, buyPrice_L 10, askPrice_R 100, buyPrice_R 5 and units 2
            // and 1: ykphValue2 is (110*2 - 95*1) / (2 - 1) = 125, and ykphValue is round(110 +
            // 5*1/2) = round(112.5) = 113.
            chartData.ykphValue2 = Math.round(((askPrice_L - buyPrice_L) * situation_L - (askPrice_R - buyPrice_R) * situation_R) / (situation_L - situation_R));
            chartData.ykphValue = Math.round(askPrice_L - buyPrice_L + buyPrice_R * situation_R / situation_L); // 开仓保本

            LogUtils.info(TAG, "ykph:" + chartData.ykphValue + "  ykph2:" + chartData.ykphValue2);
            // Each case fills nsValue1 to nsValue3 so that nsValue2 lies midway between the other
            // two, mirroring a known price across nsValue2. Continuing the example, 125 < 113
            // fails and 113 > 120 fails, so the fourth case runs: nsValue2 = 113, and since 7 > 13
            // is false, nsValue3 = 226 - 100 = 126 and nsValue1 = 100.
            if (chartData.ykphValue2 < chartData.ykphValue
                    && chartData.ykphValue < askPrice_R) { //开仓保本不在右卖六价之上。
                nsValue2 = chartData.ykphValue2; //右一边
                nsValue1 = nsValue2 * 2 - askPrice_L; // 右二边
                nsValue3 = askPrice_L; //左边
            } else if (chartData.ykphValue2 < chartData.ykphValue //开仓保本，在左六价上
                    && chartData.ykphValue < askPrice_L
                    && chartData.ykphValue > askPrice_R) {
                nsValue1 = chartData.ykphValue2;
                // The sum is halved by integer division before Math.round, so an odd sum is
                // truncated and the rounding has no effect.
                nsValue2 = Math.round((nsValue1 + askPrice_L) / 2);
                nsValue3 = askPrice_L;
            } else if (chartData.ykphValue2 > askPrice_L //开仓与顶点 都在左卖上
                    && chartData.ykphValue > askPrice_L) {
                nsValue2 = Math.round((askPrice_R + askPrice_L) / 2);
                nsValue1 = askPrice_R;
                nsValue3 = askPrice_L;
            } else if (chartData.ykphValue2 > askPrice_L) { //顶点在左卖上，开仓保本 在右卖上
                nsValue2 = chartData.ykphValue;
                if (Math.abs(nsValue2 - askPrice_L) > Math.abs(nsValue2 - askPrice_R)) { // 左边大
                    nsValue1 = nsValue2 * 2 - askPrice_L;
                    nsValue3 = askPrice_L;
                } else {
                    nsValue3 = nsValue2 * 2 - askPrice_R;
                    nsValue1 = askPrice_R;
                }
            } else {// 全为正坡
                nsValue2 = chartData.ykphValue2;
                nsValue1 = nsValue2 * 2 - askPrice_L;
                nsValue3 = askPrice_L;
            }

        } else { //相同货币单位
            // Same-unit example with askPrice_L 120, buyPrice_L 10, buyPrice_R 5: ykphValue = 115.
            // If askPrice_R is 100 the else branch runs, and because |115-120| = 5 is not above
            // |115-100| = 15, nsValue3 = 230 - 100 = 130 and nsValue1 = 100.
            chartData.ykphValue = askPrice_L - buyPrice_L + buyPrice_R;
            LogUtils.info(TAG, "ykph:" + chartData.ykphValue);
            if (chartData.ykphValue < askPrice_R) { //开仓保本，小于右卖
                nsValue2 = Math.round((askPrice_L + askPrice_R) / 2);
                nsValue1 = askPrice_R;
                nsValue3 = askPrice_L;
            } else {
                nsValue2 = chartData.ykphValue;
                if (Math.abs(nsValue2 - askPrice_L) > Math.abs(nsValue2 - askPrice_R)) {
                    nsValue1 = nsValue2 * 2 - askPrice_L;
                    nsValue3 = askPrice_L;
                } else { //右 大
                    nsValue3 = nsValue2 * 2 - askPrice_R;
                    nsValue1 = askPrice_R;
                }
            }
        }


        // The axis ends extend one more tick spacing past nsValue3 and nsValue1. With ticks 100,
        // 115 and 130, maxXValue = 145 and minXValue = 85.
        chartData.maxXValue = nsValue3 * 2 - nsValue2;
        chartData.minXValue = nsValue1 * 2 - nsValue2;
        LogUtils.info(TAG, "maxX:" + chartData.maxXValue + " minX:" + chartData.minXValue);

        //计算损益值.
        float syzMax;//最大值
        float syzMin;     //最小值
        float syzCurrent;     //现价
        float syzMinX;        //止损值

        // Four values are evaluated from the same leg terms: syzMax, syzMinX at minXValue,
        // syzCurrent at the entered prices, and syzMin. Their signs choose the layout below, and
        // their extremes set maxText and minText.
        syzMax = handNum * (situation_L * (askPrice_L - buyPrice_L - askPrice_R) + situation_R * buyPrice_R);
        syzMinX = handNum * (situation_L * (askPrice_L - chartData.minXValue - buyPrice_L) - situation_R * (askPrice_R - chartData.minXValue - buyPrice_R));
        syzCurrent = handNum * (situation_L * (askPrice_L - buyPrice_L) - situation_R * (askPrice_R - buyPrice_R));
        syzMin = handNum * (situation_R * buyPrice_R - situation_L * buyPrice_L);

        chartData.syzMax = Math.round(syzMax);
        chartData.syzMin = Math.round(syzMin);
        int syzMinX_Round = Math.round(syzMinX);

        LogUtils.info(TAG, "SyzMax:" + chartData.syzMax + " syzMin:" + chartData.syzMin + " minX--Syz:" + syzMinX_Round);

        // maxText never shows a negative number and minText never shows a positive one. Each is
        // clamped to "0.00" on that side; otherwise the float is expanded exactly by BigDecimal
        // and rounded half up to two places.
        float fMax = Math.max(Math.max(Math.max(syzMax, syzMinX), syzMin), syzCurrent);
        if ( fMax <= 0.00) {
            chartData.maxText = "0.00";
        } else {
            BigDecimal a = new BigDecimal(fMax);
            chartData.maxText = a.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }
        float fMin = Math.min(Math.min(Math.min(syzMax, syzMinX), syzMin), syzCurrent);

        if (fMin >= 0.00) {
            chartData.minText = "0.00";
        } else {
            BigDecimal b = new BigDecimal(fMin);
            chartData.minText = b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }
        // Each layout adds nine more entries after this header, so labels end with ten strings in
        // every case.
        chartData.labels.clear();
        String syzLabelUnit;
        // 纵轴每格的值
        float fValue;
        chartData.labels.add("损益值");
        // In this layout all values are at or above zero, with syzMinX_Round the highest, so the
        // axis runs from syzMinX_Round down to 0.
        if (syzMinX_Round >= chartData.syzMax && chartData.syzMax > 0 && chartData.syzMin >= 0) // 全红
        {
            hasYkph = false;
            LogUtils.info(TAG, "----------全为红-------------");
            // For example, 105 / 8 gives 13.125.
            fValue = (Math.abs(syzMinX_Round) + Math.abs(chartData.syzMin)) / 8f;
            syzLabelUnit = String.valueOf(syzMinX_Round);
            chartData.labels.add(syzLabelUnit);
            // Produces eight rounded labels, 7*fValue down to 0, under the syzMinX_Round label
            // added just before.
            for (int yIndex = 7; yIndex >= 0; yIndex--) {
                BigDecimal bbb = new BigDecimal(yIndex * fValue);
                syzLabelUnit = bbb.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                chartData.labels.add(syzLabelUnit);
            }
            // The first and last points are equal, so each point list describes a closed outline.
            chartData.upperLines.add(new ChartPoint(chartData.minXValue, syzMinX_Round));
            chartData.upperLines.add(new ChartPoint(nsValue1, chartData.syzMax));
            chartData.upperLines.add(new ChartPoint(nsValue3, chartData.syzMin));
            chartData.upperLines.add(new ChartPoint(chartData.maxXValue, chartData.syzMin));
            chartData.upperLines.add(new ChartPoint(chartData.maxXValue, 0));
            chartData.upperLines.add(new ChartPoint(chartData.minXValue, 0));
            chartData.upperLines.add(new ChartPoint(chartData.minXValue, syzMinX_Round));
            // unitStep is nine rows of fValue here, and fewer in the split layouts, where the rows
            // below zero are subtracted.
            BigDecimal ybbb = new BigDecimal(9 * fValue);
            chartData.unitStep = ybbb.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        } else if (syzMinX_Round >= chartData.syzMax && chartData.syzMax > 0 && chartData.syzMin < 0) // 左红右绿
        {
            hasYkph = true;
            LogUtils.info(TAG, "----------左红右绿-------------");
            // Splits eight rows between the positive and negative sides in proportion. For
            // example, syzMin -30 and syzMinX_Round 50 give a step of 80/8 = 10 and ynSharedNum =
            // round(30/10) = 3.
            float yStep2 = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMin) + Math.abs(syzMinX_Round), 8, 1);
            int ynSharedNum = Math.round(Math.abs(chartData.syzMin) / yStep2);
            // Clamping to 1..7 leaves at least one row on each side and keeps both divisors,
            // ynSharedNum and 8 - ynSharedNum, non-zero.
            if (ynSharedNum == 8) {
                ynSharedNum = 7;
            }
            if (ynSharedNum == 0) {
                ynSharedNum = 1;
            }

            float LValue = DecimalUtils.divideIntsToFloat(syzMinX_Round, 8 - ynSharedNum, 1);
            float RValue = DecimalUtils.divideIntsToFloat( Math.abs(chartData.syzMin),ynSharedNum, 1);
            // Using the larger per-row value lets both extremes fit. In the example, 50/5 = 10 and
            // 30/3 = 10, giving labels from 50 down to -30.
            fValue = (RValue >= LValue) ? RValue : LValue;
            for (int yIndex = 8 - ynSharedNum; yIndex >= -ynSharedNum; yIndex--) {
                BigDecimal ybbb = new BigDecimal(yIndex * fValue);
                syzLabelUnit = ybbb.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                chartData.labels.add(syzLabelUnit);
            }
            chartData.upperLines.add(new ChartPoint(chartData.minXValue, syzMinX_Round));
            chartData.upperLines.add(new ChartPoint(askPrice_R, chartData.syzMax));
            chartData.upperLines.add(new ChartPoint(chartData.ykphValue, 0));
            chartData.upperLines.add(new ChartPoint(chartData.minXValue, 0));
            chartData.upperLines.add(new ChartPoint(chartData.minXValue, syzMinX_Round));
            chartData.hatchLines.add(new ChartPoint(chartData.ykphValue, 0));
            chartData.hatchLines.add(new ChartPoint(chartData.maxXValue, 0));
            chartData.hatchLines.add(new ChartPoint(chartData.maxXValue, chartData.syzMin));
            chartData.hatchLines.add(new ChartPoint(askPrice_L, chartData.syzMin));
            chartData.hatchLines.add(new ChartPoint(chartData.ykphValue, 0));
            BigDecimal ybbb = new BigDecimal((9 - ynSharedNum) * fValue);
            chartData.unitStep = ybbb.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        } else if (chartData.syzMax < 0 && chartData.syzMin < 0 && syzMinX_Round < 0) // 全为绿
        {
            hasYkph = false;
            LogUtils.info(TAG, "----------全为绿-------------");
            // With everything negative, the axis runs from 0 down through seven steps of
            // |syzMin|/8, and syzMin itself is appended as the last label.
            fValue = Math.abs(chartData.syzMin) / 8f;
            for (int yIndex2 = 0; yIndex2 >= -7; yIndex2--) {
                BigDecimal ybbb = new BigDecimal(yIndex2 * fValue);
                syzLabelUnit = ybbb.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                chartData.labels.add(syzLabelUnit);
            }
            chartData.labels.add(String.valueOf(chartData.syzMin));
            chartData.lowerLines.add(new ChartPoint(chartData.minXValue, 0));
            chartData.lowerLines.add(new ChartPoint(chartData.minXValue, syzMinX_Round));
            chartData.lowerLines.add(new ChartPoint(nsValue1, chartData.syzMax));
            chartData.lowerLines.add(new ChartPoint(nsValue3, chartData.syzMin));
            chartData.lowerLines.add(new ChartPoint(chartData.maxXValue, chartData.syzMin));
            chartData.lowerLines.add(new ChartPoint(chartData.maxXValue, 0));
            chartData.lowerLines.add(new ChartPoint(chartData.minXValue, 0));
            BigDecimal ybbb = new BigDecimal(fValue);
            chartData.unitStep = ybbb.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        } else {
            // Reached for every sign combination not caught above, including syzMax negative with
            // syzMinX_Round positive.
            float yStep4;
            hasYkph = true;
            LogUtils.info(TAG, "----------分3块-------------");
            int ynSharedNum;
            float LValue;
            float RValue;
            if (syzMinX_Round > 0 && chartData.syzMax < 0) {
                yStep4 = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMin) + Math.abs(syzMinX_Round), 8, 1);
                ynSharedNum = Math.round(Math.abs(chartData.syzMin) / yStep4);
                if (ynSharedNum == 8) {
                    ynSharedNum = 7;
                }
                if (ynSharedNum == 0) {
                    ynSharedNum = 1;
                }
                LValue = DecimalUtils.divideIntsToFloat(Math.abs(syzMinX_Round),8 - ynSharedNum, 1);
                RValue = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMin),ynSharedNum, 1);

            } else {
                int nnValue;
                // nnValue takes the more negative of syzMinX_Round and syzMin, so the lower
                // extreme decides the split.
                if (syzMinX_Round < chartData.syzMin) {
                    nnValue = syzMinX_Round;
                } else {
                    nnValue = chartData.syzMin;
                }
                yStep4 = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMax) + Math.abs(nnValue), 8, 1);
                ynSharedNum = Math.round(Math.abs(nnValue) / yStep4);
                if (ynSharedNum == 8) {
                    ynSharedNum = 7;
                }
                if (ynSharedNum == 0) {
                    ynSharedNum = 1;
                }
                LValue = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMax),8 - ynSharedNum, 1);
                RValue = DecimalUtils.divideIntsToFloat(Math.abs(nnValue),ynSharedNum, 1);
            }

            fValue = (RValue >= LValue) ? RValue : LValue;
            for (int yIndex3 = 8 - ynSharedNum; yIndex3 >= -ynSharedNum; yIndex3--) {
                BigDecimal ybbb = new BigDecimal(yIndex3 * fValue);
                syzLabelUnit = ybbb.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                chartData.labels.add(syzLabelUnit);
            }
            BigDecimal ybbb = new BigDecimal((9 - ynSharedNum) * fValue);
            chartData.unitStep = ybbb.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            // This repeats the test that chose the row split above, so the outlines and the labels
            // use the same case.
            if (chartData.syzMax < 0 && syzMinX_Round > 0)  // 负正
            {
                chartData.lowerLines.add(new ChartPoint(chartData.minXValue, 0));
                chartData.lowerLines.add(new ChartPoint(chartData.minXValue, syzMinX_Round));
                chartData.lowerLines.add(new ChartPoint(chartData.ykphValue2, 0));
                chartData.lowerLines.add(new ChartPoint(chartData.minXValue, 0));
                chartData.upperLines.add(new ChartPoint(chartData.ykphValue2, 0));
                chartData.upperLines.add(new ChartPoint(chartData.maxXValue, 0));
                chartData.upperLines.add(new ChartPoint(chartData.maxXValue, chartData.syzMin));
                chartData.upperLines.add(new ChartPoint(askPrice_L, chartData.syzMin));
                chartData.upperLines.add(new ChartPoint(chartData.ykphValue, chartData.syzMax));
                chartData.upperLines.add(new ChartPoint(chartData.ykphValue2, 0));
            } else {
                chartData.lowerLines.add(new ChartPoint(chartData.minXValue, syzMinX_Round));
                chartData.lowerLines.add(new ChartPoint(chartData.ykphValue2, 0));
                chartData.lowerLines.add(new ChartPoint(chartData.minXValue, 0));
                chartData.lowerLines.add(new ChartPoint(chartData.minXValue, syzMinX_Round));

                chartData.upperLines.add(new ChartPoint(chartData.ykphValue2, 0));
                chartData.upperLines.add(new ChartPoint(askPrice_R, chartData.syzMax));
                chartData.upperLines.add(new ChartPoint(chartData.ykphValue, 0));
                chartData.upperLines.add(new ChartPoint(chartData.ykphValue2, 0));

                chartData.hatchLines.add(new ChartPoint(chartData.ykphValue, 0));
                chartData.hatchLines.add(new ChartPoint(askPrice_L, chartData.syzMin));
                chartData.hatchLines.add(new ChartPoint(chartData.maxXValue, chartData.syzMin));
                chartData.hatchLines.add(new ChartPoint(chartData.maxXValue, 0));
                chartData.hatchLines.add(new ChartPoint(chartData.ykphValue, 0));
            }
        }
        // yRange is ten rows of fValue, rounded half up, and it is computed after whichever layout
        // set fValue.
        BigDecimal ybbb = new BigDecimal(fValue * 10.0F);
        chartData.yRange = ybbb.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        chartData.xLabels.clear();
        // The tick prices are turned into text using the left leg's state alone, and "股价" is added
        // as the fourth entry.
        chartData.xLabels.add(DecimalUtils.divideFloatByPow10(nsValue1, leftStock.state, leftStock.state));
        chartData.xLabels.add(DecimalUtils.divideFloatByPow10(nsValue2,leftStock.state,leftStock.state));
        chartData.xLabels.add(DecimalUtils.divideFloatByPow10(nsValue3,leftStock.state,leftStock.state));
        chartData.xLabels.add("股价");

        if (hasYkph) {
            LogUtils.info(TAG, "isHasYkph:" + hasYkph);
            // Each text is set only when its price lies in the stated window. Otherwise it keeps
            // whatever value reset left.
            if (chartData.ykphValue > askPrice_R && chartData.syzMax >= 0) {
                chartData.ykphText = DecimalUtils.divideFloatByPow10(chartData.ykphValue,leftStock.state,leftStock.state);
            }
            if (chartData.ykphValue2 > chartData.minXValue && chartData.ykphValue2 < askPrice_L) {
                chartData.ykphText2 = DecimalUtils.divideFloatByPow10(chartData.ykphValue2,leftStock.state,leftStock.state);
            }
            LogUtils.info(TAG, "YKPHText:" + chartData.ykphText + " YKPHText2:" + chartData.ykphText2);
        }

        // Reached only when both legs exist; the early return above skips it.
        view.setPolicyData(chartData);
    }
}

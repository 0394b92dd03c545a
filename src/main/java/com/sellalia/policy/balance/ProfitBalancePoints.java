/*
 * Computes the break-even points and the profit/loss chart for a two-security position whose
 * inputs are read from a BalanceView. calculate() reads both SecurityInfo objects, their prices
 * and the hand count from the view. It derives up to two break-even x positions, three x-axis
 * label positions and mirrored chart edges, and the profit/loss at several x positions. From the
 * signs of three rounded values it then picks one of six layouts for the y labels and the profit
 * and loss polygons, and hands the filled ChartData back through view.setPolicyData.
 */
package com.sellalia.policy.balance;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.view.BalanceView;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtils;

import java.math.BigDecimal;

/**
 * des: 计算盈亏平衡点
 */
public class ProfitBalancePoints {
    private static final String TAG = ProfitBalancePoints.class.getSimpleName();
    /**
     * The view is both the input source and the receiver of the result.
     */
    private BalanceView view;

    /**
     * One ChartData is created per instance, reset at the start of each calculate() and passed to
     * the view every time.
     */
    private ChartData data;

    public ProfitBalancePoints(BalanceView view) {
        this.view = view;
        this.data = new ChartData();
    }

    /**
     * 计算逻辑
     */
    public void calculate() {
        SecurityInfo targetSecurityInfo = view.getLeftStock();
        SecurityInfo relatedStockSecurityInfo = view.getRightStock();

        // If either security is missing, the method returns before data.reset(), so data keeps the
        // previous result and the view is not updated.
        if (targetSecurityInfo == null || relatedStockSecurityInfo == null)
            return;
        //判空结束

        //初始化数据
        data.reset();

        // standardP and standardI come from askVolume4 of the two securities. The code uses them
        // as the left and right reference x positions on the chart.
        int handNum = view.getHandNum();
        int standardP = targetSecurityInfo.askVolume4;
        int P1 = view.getLeftPrice();
        short u1 = targetSecurityInfo.flags;
        int standardI = relatedStockSecurityInfo.askVolume4;
        int P2 = view.getRightPrice();
        short u2 = relatedStockSecurityInfo.flags;

        byte decimal1 = targetSecurityInfo.state;
        // The divisor is 10^state, and flags divided by it gives y1, e.g. flags 500 with state 2
        // gives 5.00. The second security is scaled the same way with its own state.
        double decimal_divisor1 = Math.pow(10, decimal1);
        float y1 = DecimalUtils.divideIntByDouble(u1, decimal_divisor1, decimal1);

        byte decimal2 = relatedStockSecurityInfo.state;
        double decimal_divisor2 = Math.pow(10, decimal2);
        float y2 = DecimalUtils.divideIntByDouble(u2, decimal_divisor2, decimal2);

        LogUtils.debug(TAG, " UNIT1:" + targetSecurityInfo.flags + " UNIT2:" + relatedStockSecurityInfo.flags);
        LogUtils.debug(TAG, "P1:" + P1 + " P2:" + P2 + " y1:" + y1 + " y2:" + y2);
        /*
         * 计算盈亏平衡点：
         *    盈亏平衡点x=I-P2+P1*y1/y2
         */

        // 盈亏平衡点1
        data.balancePoint1 = Math.round((standardI - P2) + P1 * 1.0f * y1 / y2);
        // Worked example: standardI 120, P2 5, P1 3, y1 = y2 = 1 gives 120 - 5 + 3 = 118. This is
        // kept only if it lies within [standardP, standardI]. From here on, 0 means "no such
        // point".
        if (data.balancePoint1 < standardP || data.balancePoint1 > standardI) {//不在范围内不显示
            LogUtils.debug(TAG, "盈亏平衡点1不成立--->" + data.balancePoint1);
            data.balancePoint1 = 0;//不显示盈亏平衡点1
        }

        // 盈亏平衡点2

        if (u1 != u2 && y1 != y2) {
            // The guard keeps y1 - y2 from being 0. Example: standardP 100, P1 3, y1 2, standardI
            // 120, P2 5, y2 1 gives (97*2 - 115*1) / 1 = 79, which is kept because it lies in [0,
            // standardI]. When the guard fails, balancePoint2 stays as data.reset() left it.
            data.balancePoint2 = Math.round(((standardP - P1) * y1 - (standardI - P2) * y2) / (y1 - y2));
            //不满足二元一次方程条件不显示
            if (data.balancePoint2 > standardI || data.balancePoint2 < 0) {
                LogUtils.debug(TAG, "盈亏平衡点2不成立--->" + data.balancePoint2);
                data.balancePoint2 = 0;//不显示盈亏平衡点2
            }
        }


        LogUtils.debug(TAG, "ykph:" + data.balancePoint1 + "  ykph2:" + data.balancePoint2);

        //求x轴定位点

        int minX = 0;//最小X定位点
        // minX, midX and maxX become the three x-axis labels. The chart edges are later placed at
        // each outer label mirrored about midX.
        int midX = 0;//标准定位点
        int maxX = 0;//最大X定位点

        // With both points, the labels run from balancePoint2 to halfway toward standardI. For
        // example, 79 and 120 give midX 99, using integer division.
        if (data.balancePoint1 != 0 && data.balancePoint2 != 0) {//有两个盈亏平衡点
            minX = data.balancePoint2;
            midX = Math.round((minX + standardI) / 2);
            data.chartMinX = 2 * minX - midX;
            // A mirrored left edge below 0 is clamped, and the outer labels are respaced to half
            // and one and a half times midX.
            if (data.chartMinX < 0) {
                data.chartMinX = 0;
                minX = Math.round(midX / 2);
                maxX = Math.round(midX + (midX / 2));
            } else {
                maxX = standardI;
            }

        } else if (data.balancePoint1 != 0) {//有盈亏平衡点1
            midX = data.balancePoint1;
            // The side farther from the break-even point sets the span, and the nearer side is
            // mirrored to match it. Example: midX 118, standardP 100, standardI 120 gives |18| >
            // |2|, so maxX = 136 and minX = 100.
            if (Math.abs(midX - standardP) > Math.abs(midX - standardI)) {//左边远
                maxX = 2 * midX - standardP;
                minX = standardP;
            } else {//右边远
                minX = 2 * midX - standardI;
                maxX = standardI;
            }
        } else if (data.balancePoint2 != 0) {//有盈亏平衡点2
            // With only balancePoint2, the left label is standardI mirrored about that point.
            midX = data.balancePoint2;
            minX = 2 * midX - standardI;
            data.chartMinX = 2 * minX - midX;
            maxX = standardI;
        } else {//无盈亏平衡点
            // With no break-even point, the labels are standardP, their integer midpoint and
            // standardI.
            midX = Math.round((standardP + standardI) / 2);
            maxX = standardI;
            minX = standardP;
        }

        //以标准定位点为中心求坐标范围
        data.chartMaxX = 2 * maxX - midX;
        // Each chart edge is its label reflected about midX. Continuing the example, midX 118 and
        // maxX 136 give chartMaxX 154, and minX 100 gives chartMinX 82.
        data.chartMinX = 2 * minX - midX;
        LogUtils.debug(TAG, "maxX:" + data.chartMaxX + " minX:" + data.chartMinX);

        // 求最大最小值，以便确定y轴的值
        float MaxXSyz = ((standardP - standardI + P2) * y2 - P1 * y1) * handNum; // 当前点
        // profitLoss2 evaluates the linear expression (standardP - x - P1)*y1 + (P2 - standardI +
        // x)*y2 at x = chartMinX. MaxXSyz above is the same expression at x = standardP, and
        // syzStd is it at x = 0. All are scaled by handNum.
        float profitLoss2 = ((standardP - data.chartMinX - P1) * y1 + (P2 - standardI + data.chartMinX) * y2) * handNum;// 在左边点
        float syzStd = ((standardP - P1) * y1 + (P2 - standardI) * y2) * handNum;//标准点位
        float syzMax = handNum * (P2 * y2 - P1 * y1);//右边点位
        // In the polygons these become the values at chartMinX (tempSyzMax), standardP
        // (tempSyzMin) and from standardI onward (iSyzMax). Their signs choose the chart layout
        // below.
        int tempSyzMax = Math.round(profitLoss2);
        int tempSyzMin = Math.round(MaxXSyz);
        int iSyzMax = Math.round(syzMax);

        LogUtils.debug(TAG, "SyzMax:" + data.syzMax + " syzMin:" + data.syzMin + " MaxX--Syz:" + tempSyzMax);

        // The largest of the four floats is shown with two decimals, or as "0.00" when none is
        // positive.
        float maxValue = Math.max(Math.max(Math.max(MaxXSyz, profitLoss2), syzMax), syzStd);
        if (maxValue <= 0f) {
            data.maxValue = "0.00";//最大值不显示时
        } else {
            data.maxValue = new BigDecimal(maxValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }

        // The smallest of the four floats is shown with two decimals, or as "0.00" when none is
        // negative.
        float minValue = Math.min(Math.min(Math.min(MaxXSyz, profitLoss2), syzMax), syzStd);
        if (minValue >= 0f) {
            data.minValue = "0.00";//最小值不显示时
        } else {
            //最小值
            data.minValue = new BigDecimal(minValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }

        // If the value at chartMinX rounds to the same integer as at standardP and only
        // balancePoint2 exists, that point is dropped and the no-break-even layout is used.
        if (tempSyzMin == tempSyzMax && data.balancePoint2 != 0 && data.balancePoint1 == 0) {//只有盈亏平衡点2时不显示，按无盈亏平衡点定坐标
            midX = Math.round((standardP + standardI) / 2);
            data.chartMaxX = 2 * standardI - midX;
            data.chartMinX = 2 * standardP - midX;
            data.balancePoint2 = 0;
            LogUtils.debug(TAG, "不显示盈亏平衡点2");
            maxX = standardI;
            minX = standardP;
        }
        // In the same flat case with both points, the layout falls back to the balancePoint1-only
        // spacing and balancePoint2 is dropped.
        if (tempSyzMin == tempSyzMax && data.balancePoint2 != 0 && data.balancePoint1 != 0) {//有两个盈亏平衡点
            midX = data.balancePoint1;
            if (Math.abs(midX - standardP) > Math.abs(midX - standardI)) {//左边远
                maxX = 2 * midX - standardP;
                minX = standardP;
            } else {//右边远
                minX = 2 * midX - standardI;
                maxX = standardI;
            }
            data.chartMaxX = 2 * maxX - midX;
            data.chartMinX = 2 * minX - midX;
            data.balancePoint2 = 0;
            LogUtils.debug(TAG, "有2个盈亏平衡点 坐标调整 不显示盈亏平衡点2");
        }


        //y轴刻度
        data.yLabels.clear();
        // y_spacing is the final value per grid step. y_spacing1 and y_spacing2 are the per-step
        // values needed on each side of the zero line in the crossing layouts.
        float y_spacing1 = 0f;
        float y_spacing2 = 0f;
        float y_spacing = 0f;
        // The first entry is the axis caption. Value labels follow from the top of the axis down.
        data.yLabels.add("损益值");
        // Case where all three values are positive, so the whole curve lies above the axis.
        if (tempSyzMax > 0 && tempSyzMin > 0 && iSyzMax > 0) {
            //--------------坐标系100%在轴线上方
            LogUtils.debug(TAG, "---全红---");
            int yAxisMax = Math.max(Math.max(tempSyzMax, tempSyzMin), iSyzMax);//找到三组坐标值中最大的值
            data.yLabels.add(String.valueOf(yAxisMax));
            // yAxisMax 100 gives 12.5, so the labels under the top run from 88 down to 0.
            y_spacing = yAxisMax / 8f;//坐标0和最大值之间的间距
            LogUtils.debug(TAG, "spacing:" + y_spacing);

            // Together with the maximum added above, this gives nine value labels from the maximum
            // down to 0.
            for (int i = 7; i >= 0; i--) {
                data.yLabels.add(new BigDecimal(i * y_spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            // yTop sits one step above the top label.
            data.yTop = (new BigDecimal(9 * y_spacing).setScale(0, BigDecimal.ROUND_HALF_UP)).intValue();

            // The polygon is closed by repeating its first point. It runs along the baseline from
            // chartMinX to chartMaxX through the curve points.
            data.profitPoints.add(new ChartPoint(data.chartMinX, 0));
            data.profitPoints.add(new ChartPoint(data.chartMinX, tempSyzMax));
            data.profitPoints.add(new ChartPoint(standardP, tempSyzMin));
            data.profitPoints.add(new ChartPoint(standardI, iSyzMax));
            data.profitPoints.add(new ChartPoint(data.chartMaxX, iSyzMax));
            data.profitPoints.add(new ChartPoint(data.chartMaxX, 0));
            data.profitPoints.add(new ChartPoint(data.chartMinX, 0));
        } else if (tempSyzMax < 0 && tempSyzMin < 0 && iSyzMax < 0) {
            //--------------坐标系100%在轴线下方
            LogUtils.debug(TAG, "---全为绿---");
            // Mirror of the all-positive case: the labels go from 0 down seven steps, then the
            // minimum.
            int yAxisMin = Math.min(Math.min(tempSyzMax, tempSyzMin), iSyzMax);//找到三组坐标值中最小的值
            y_spacing = Math.abs(yAxisMin / 8f);//坐标0和最小值之间的间距
            LogUtils.debug(TAG, "spacing:" + y_spacing);
            for (int i = 0; i >= -7; i--) {
                data.yLabels.add(new BigDecimal(i * y_spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            data.yLabels.add(String.valueOf(yAxisMin));
            // Here yTop is one step above the 0 label.
            data.yTop = (new BigDecimal(y_spacing).setScale(0, BigDecimal.ROUND_HALF_UP)).intValue();
            //折线绘制
            data.lossPoints.add(new ChartPoint(data.chartMinX, 0));
            data.lossPoints.add(new ChartPoint(data.chartMinX, tempSyzMax));
            data.lossPoints.add(new ChartPoint(standardP, tempSyzMin));
            data.lossPoints.add(new ChartPoint(standardI, iSyzMax));
            data.lossPoints.add(new ChartPoint(data.chartMaxX, iSyzMax));//x最大
            data.lossPoints.add(new ChartPoint(data.chartMaxX, 0));
            data.lossPoints.add(new ChartPoint(data.chartMinX, 0));
        } else if (iSyzMax > 0 && tempSyzMin < 0 && tempSyzMax < 0) {
            //-------------左边在轴线下方，右边在轴线上方
            LogUtils.debug(TAG, "---左下红右上绿---");
            // Eight steps are split between the parts below and above zero. Example: min -30 and
            // iSyzMax 50 give spacing 80/8 = 10 and zero line index 3. Then 50/5 = 10 and 30/3 =
            // 10, so the labels run 50 down to -30.
            int min_value = Math.min(tempSyzMin, tempSyzMax);//取两个最小值最小的
            y_spacing = DecimalUtils.divideIntsToFloat(Math.abs(min_value) + Math.abs(iSyzMax), 8, 1);
            LogUtils.debug(TAG, "spacing:" + y_spacing);

            int yLineIndex = Math.round((Math.abs(min_value) / y_spacing));//获取坐标线index
            // Clamping keeps at least one step on each side. It also keeps both divisors below
            // from being 0.
            if (yLineIndex == 8)
                yLineIndex = 7;
            if (yLineIndex == 0)
                yLineIndex = 1;
            // The step above the zero line uses 8 - index steps, and the step below uses index
            // steps.
            y_spacing1 = DecimalUtils.divideIntsToFloat(iSyzMax, 8 - yLineIndex, 1);//轴线上方每格间距
            y_spacing2 = DecimalUtils.divideIntsToFloat(Math.abs(min_value), yLineIndex, 1);//轴线下方每格间距
            y_spacing = y_spacing2 >= y_spacing1 ? y_spacing2 : y_spacing1;//取较大的间距，保证两边都能容纳
            for (int i = 8 - yLineIndex; i >= -yLineIndex; i--) {
                data.yLabels.add(new BigDecimal(i * y_spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            // yTop is one step above the top label, which sits (8 - index) steps above zero.
            data.yTop = (new BigDecimal((9 - yLineIndex) * y_spacing).setScale(0, BigDecimal.ROUND_HALF_UP)).intValue();

            //折线绘制
            data.lossPoints.add(new ChartPoint(data.chartMinX, 0));
            data.lossPoints.add(new ChartPoint(data.chartMinX, tempSyzMax));//左下角
            data.lossPoints.add(new ChartPoint(standardP, tempSyzMin));//y最小值
            // The loss and profit areas meet on the axis at midX.
            data.lossPoints.add(new ChartPoint(midX, 0));
            data.lossPoints.add(new ChartPoint(data.chartMinX, 0));

            data.profitPoints.add(new ChartPoint(midX, 0));
            data.profitPoints.add(new ChartPoint(standardI, iSyzMax));
            data.profitPoints.add(new ChartPoint(data.chartMaxX, iSyzMax));
            data.profitPoints.add(new ChartPoint(data.chartMaxX, 0));
            data.profitPoints.add(new ChartPoint(midX, 0));
        } else if (iSyzMax > 0 && tempSyzMin < 0 && tempSyzMax > 0) {
            //-------------两边在轴线上方，中间在轴线下方
            LogUtils.debug(TAG, "---红- 绿 -红---");

            // The step is sized so the larger of the two positive ends plus the negative middle
            // fits in eight steps. Example: 40 at chartMinX, -20 at standardP and 60 at standardI
            // give step 10, index 2 and labels 60 down to -20.
            int iSyzMax_MinXSyz_max = Math.max(iSyzMax, tempSyzMax);
            iSyzMax_MinXSyz_max = Math.abs(iSyzMax_MinXSyz_max) + Math.abs(tempSyzMin);
            y_spacing = DecimalUtils.divideIntsToFloat(iSyzMax_MinXSyz_max, 8, 1);//求间隔为多大合理
            LogUtils.debug(TAG, "spacing:" + y_spacing);

            int zero_index = Math.round((Math.abs(tempSyzMin) / y_spacing));//获取坐标线index
            //确保中间坐标不能为0或8
            if (zero_index == 8)
                zero_index = 7;
            if (zero_index == 0)
                zero_index = 1;
            y_spacing1 = DecimalUtils.divideIntsToFloat(Math.max(iSyzMax, tempSyzMax), 8 - zero_index, 1);//轴线上方每格间距
            y_spacing2 = DecimalUtils.divideIntsToFloat(Math.abs(tempSyzMin), zero_index, 1);//轴线下方每格间距
            y_spacing = y_spacing2 >= y_spacing1 ? y_spacing2 : y_spacing1;//取较大的间距，保证两边都能容纳
            for (int i = 8 - zero_index; i >= -zero_index; i--) {
                data.yLabels.add(new BigDecimal(i * y_spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            data.yTop = (new BigDecimal((9 - zero_index) * y_spacing).setScale(0, BigDecimal.ROUND_HALF_UP)).intValue();

            //折线绘制
            data.profitPoints.add(new ChartPoint(data.chartMinX, 0));
            data.profitPoints.add(new ChartPoint(data.chartMinX, tempSyzMax));//左边点
            // The profit area touches the axis at both break-even points. The loss triangle
            // between them dips to the value at standardP.
            data.profitPoints.add(new ChartPoint(data.balancePoint2, 0));
            data.profitPoints.add(new ChartPoint(data.balancePoint1, 0));
            data.profitPoints.add(new ChartPoint(standardI, iSyzMax));
            data.profitPoints.add(new ChartPoint(data.chartMaxX, iSyzMax));
            data.profitPoints.add(new ChartPoint(data.chartMaxX, 0));
            data.profitPoints.add(new ChartPoint(data.chartMinX, 0));
            data.lossPoints.add(new ChartPoint(data.balancePoint2, 0));
            data.lossPoints.add(new ChartPoint(standardP, tempSyzMin));
            data.lossPoints.add(new ChartPoint(data.balancePoint1, 0));
            data.lossPoints.add(new ChartPoint(data.balancePoint2, 0));
        } else if (iSyzMax > 0 && tempSyzMin > 0 && tempSyzMax < 0) {
            //-------------左边在轴线下方，然后穿过在上方
            LogUtils.debug(TAG, "---绿--红--红---");

            // Left end below zero, middle and right above. The zero index is taken from the left
            // value.
            int iSyzMax_MinXSyz_max = Math.max(iSyzMax, tempSyzMin);//取两个最大值中大的
            y_spacing = DecimalUtils.divideIntsToFloat(Math.abs(iSyzMax_MinXSyz_max) + Math.abs(tempSyzMax), 8, 1);//求间隔为多大合理
            LogUtils.debug(TAG, "spacing:" + y_spacing);

            int zero_index = Math.round((Math.abs(tempSyzMax) / y_spacing));//获取坐标线index
            //确保中间坐标不能为0或8
            if (zero_index == 8)
                zero_index = 7;
            if (zero_index == 0)
                zero_index = 1;
            // In this branch y_spacing1 is the step below the zero line and y_spacing2 the step
            // above, the reverse of the other branches.
            y_spacing1 = DecimalUtils.divideIntsToFloat(Math.abs(tempSyzMax), zero_index, 1);//轴线下方每格间距
            y_spacing2 = DecimalUtils.divideIntsToFloat(Math.abs(iSyzMax_MinXSyz_max), 8 - zero_index, 1);//轴线上方每格间距
            y_spacing = y_spacing2 >= y_spacing1 ? y_spacing2 : y_spacing1;//取较大的间距，保证两边都能容纳
            for (int i = 8 - zero_index; i >= -zero_index; i--) {
                data.yLabels.add(new BigDecimal(i * y_spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            data.yTop = (new BigDecimal((9 - zero_index) * y_spacing).setScale(0, BigDecimal.ROUND_HALF_UP)).intValue();

            //折线绘制
            data.profitPoints.add(new ChartPoint(midX, 0));
            // The profit area rises from midX through the values at standardP and standardI to the
            // right edge.
            data.profitPoints.add(new ChartPoint(standardP, tempSyzMin));
            data.profitPoints.add(new ChartPoint(standardI, iSyzMax));
            data.profitPoints.add(new ChartPoint(data.chartMaxX, iSyzMax));
            data.profitPoints.add(new ChartPoint(data.chartMaxX, 0));
            data.profitPoints.add(new ChartPoint(midX, 0));

            data.lossPoints.add(new ChartPoint(midX, 0));
            data.lossPoints.add(new ChartPoint(data.chartMinX, 0));
            data.lossPoints.add(new ChartPoint(data.chartMinX, tempSyzMax));
            data.lossPoints.add(new ChartPoint(midX, 0));
        } else {
            //-------------左边在轴线下方，右边穿过在上方
            LogUtils.debug(TAG, "---绿--绿--红---");
            // Any sign mix not matched above lands here, including one where one of the three
            // values rounds to exactly 0. The span is the absolute smaller of iSyzMax and
            // tempSyzMin plus |tempSyzMax|.
            int min_value = Math.min(iSyzMax, tempSyzMin);//取两个最小值最小的
            min_value = Math.abs(min_value) + Math.abs(tempSyzMax);
            y_spacing = DecimalUtils.divideIntsToFloat(min_value, 8, 1);//求间隔为多大合理
            LogUtils.debug(TAG, "spacing:" + y_spacing);

            // The zero line index comes from the negative span and is clamped to 1..7 as in the
            // other branches.
            int zero_index = Math.round(Math.abs(Math.min(iSyzMax, tempSyzMin)) / y_spacing);//获取坐标线index
            //确保中间坐标不能为0或8
            if (zero_index == 8)
                zero_index = 7;
            if (zero_index == 0)
                zero_index = 1;
            y_spacing1 = DecimalUtils.divideIntsToFloat(tempSyzMax, 8 - zero_index, 1);//轴线上方每格间距
            y_spacing2 = DecimalUtils.divideIntsToFloat(Math.abs(Math.min(iSyzMax, tempSyzMin)), zero_index, 1);//轴线下方每格间距
            y_spacing = y_spacing2 >= y_spacing1 ? y_spacing2 : y_spacing1;//取较大的间距，保证两边都能容纳
            for (int i = 8 - zero_index; i >= -zero_index; i--) {
                data.yLabels.add(new BigDecimal(i * y_spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            data.yTop = (new BigDecimal((9 - zero_index) * y_spacing).setScale(0, BigDecimal.ROUND_HALF_UP)).intValue();

            //折线绘制
            data.lossPoints.add(new ChartPoint(data.chartMinX, 0));
            // The loss polygon uses iSyzMax at chartMinX and then steps through standardI and
            // standardP back to midX.
            data.lossPoints.add(new ChartPoint(data.chartMinX, iSyzMax));
            data.lossPoints.add(new ChartPoint(standardI, iSyzMax));
            data.lossPoints.add(new ChartPoint(standardP, tempSyzMin));
            data.lossPoints.add(new ChartPoint(midX, 0));
            data.lossPoints.add(new ChartPoint(data.chartMinX, 0));

            // The profit area is a triangle from midX to chartMaxX, reaching tempSyzMax at the
            // right edge.
            data.profitPoints.add(new ChartPoint(midX, 0));
            data.profitPoints.add(new ChartPoint(data.chartMaxX, 0));
            data.profitPoints.add(new ChartPoint(data.chartMaxX, tempSyzMax));
            data.profitPoints.add(new ChartPoint(midX, 0));
        }

        LogUtils.debug(TAG, " spacing1:" + y_spacing1 + " spacing2:" + y_spacing2);
        // yRange covers ten grid steps, e.g. step 10 gives 100.
        data.yRange = (new BigDecimal(10 * y_spacing).setScale(0, BigDecimal.ROUND_HALF_UP)).intValue();

        data.xLabels.clear();
        // All x labels, including the break-even texts, are scaled by the first security's decimal
        // count, e.g. 11800 with state 2 becomes 118.00. The caption is added last.
        data.xLabels.add(DecimalUtils.divideFloatByPow10(minX, decimal1, decimal1));
        data.xLabels.add(DecimalUtils.divideFloatByPow10(midX, decimal1, decimal1));
        data.xLabels.add(DecimalUtils.divideFloatByPow10(maxX, decimal1, decimal1));// 最大的要放在最后
        data.xLabels.add("股价");
        // The texts are set only for nonzero points. Otherwise they stay as data.reset() left
        // them.
        if (data.balancePoint1 != 0) {
            data.balancePoint1Text = DecimalUtils.divideFloatByPow10(data.balancePoint1, decimal1, decimal1);//盈亏平衡点1
        }
        if (data.balancePoint2 != 0) {
            data.balancePoint2Text = DecimalUtils.divideFloatByPow10(data.balancePoint2, decimal1, decimal1);
        }

        // The same ChartData instance is passed on every call. It is reset and refilled the next
        // time calculate() runs.
        view.setPolicyData(data);
    }
}

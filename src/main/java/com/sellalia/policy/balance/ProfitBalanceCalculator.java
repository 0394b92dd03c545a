/*
 * Builds the profit-and-loss chart for a two-leg position taken from a BalanceView and hands it
 * back to that view. calculate() reads both securities and their prices from the view and finds up
 * to two break-even points, using 0 to mean "no point". It then picks the x-axis minimum, middle
 * and maximum and evaluates profit at three corner positions. From these it fills y labels, the
 * zero position and closed profit and loss polygons into one ChartData that the class reuses on
 * every call. The result is delivered only through view.setPolicyData; nothing is returned.
 */
package com.sellalia.policy.balance;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.view.BalanceView;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtils;

import java.math.BigDecimal;

public class ProfitBalanceCalculator {
    
    private static final String TAG = ProfitBalanceCalculator.class.getSimpleName();
    
    private BalanceView view;
    /**
     * Created once in the constructor and reset on each calculate, so the view receives the same
     * object every time and later calls change data it already holds.
     */
    private ChartData chartData;
    
    public ProfitBalanceCalculator(BalanceView view) {
        this.view = view;
        chartData = new ChartData();
    }
    
    /**
     * Returns before touching chartData when either security is null, so the view keeps whatever
     * it was last given.
     */
    public void calculate() {
        SecurityInfo leftStockBean = view.getLeftStock();
        SecurityInfo rightStockBean = view.getRightStock();
        if (leftStockBean == null || rightStockBean == null) {
            return;
        }
        
        // breakEven2 is only assigned inside the conditional branch below, so when that branch is
        // skipped its value is whatever reset leaves.
        chartData.reset();
        
        int gsl = view.getHandNum();
        
        // askC2 and askC1 act as the low and high x bounds throughout: breakEven1 must lie between
        // them, and the profit polygons place corners at these two positions.
        int askC1 = leftStockBean.askVolume4;
        int bidC1 = view.getLeftPrice();
        short unitC1 = leftStockBean.flags;
        int askC2 = rightStockBean.askVolume4;
        int bidC2 = view.getRightPrice();
        short unitC2 = rightStockBean.flags;
        
        // Each multiplier is flags over 10 to the power of state, as passed to DecimalUtils; for
        // example, flags 12500 with state 4 gives 1.25.
        float y1 = DecimalUtils.divideIntByDouble(unitC1, Math.pow(10f, leftStockBean.state), leftStockBean.state);
        float y2 = DecimalUtils.divideIntByDouble(unitC2, Math.pow(10f, rightStockBean.state), rightStockBean.state);
        
        LogUtils.debug(TAG, " UNIT1:" + leftStockBean.flags + " UNIT2:" + rightStockBean.flags);
        LogUtils.debug(TAG, "C1:" + bidC1 + " C2:" + bidC2 + " y1:" + y1 + " y2:" + y2);
        
        byte swlv1 = leftStockBean.state;
        
        //计算盈亏平衡点一类
        chartData.breakEven1 = Math.round(askC2 + bidC2 - (bidC1 * y1) / y2);
        if (chartData.breakEven1 < askC2 || chartData.breakEven1 > askC1) {
            LogUtils.debug(TAG, "盈亏平衡点1不成立--->" + chartData.breakEven1);
            chartData.breakEven1 = 0;
        }
        
        //计算盈亏平衡点二类
        if (unitC1 != unitC2 && y1 != y2) {
            // Second break-even point, solved where the two legs' scaled values cross. It is only
            // tried when the units and the scaled multipliers differ, so y1 - y2 is never zero. A
            // result below askC1 is discarded.
            chartData.breakEven2 = Math.round(((askC1 + bidC1) * y1 - (askC2 + bidC2) * y2) / (y1 - y2));
            if (chartData.breakEven2 < askC1) {
                LogUtils.debug(TAG, "盈亏平衡点2不成立--->" + chartData.breakEven2);
                chartData.breakEven2 = 0;
            }
        }
        LogUtils.debug(TAG, "ykph:" + chartData.breakEven1 + "  ykph2:" + chartData.breakEven2);
        
        // 极值&中值计算
        int minX;
        int maxX;
        int medX;   // 中值
        // Axis choice by break-even case: with only breakEven1, it is centred and the farther
        // strike is mirrored around it. With askC2 100, askC1 120 and breakEven1 102, 18 > 2 gives
        // minX 84 and maxX 120. With only breakEven2, maxX mirrors askC2 around it. With neither,
        // the midpoint of the strikes is used. With both, maxX is breakEven2.
        if (chartData.breakEven1 == 0 || chartData.breakEven2 == 0) {
            if (chartData.breakEven1 != 0) { //当盈亏平衡点二无效时,以盈亏平衡点一作为中值
                medX = chartData.breakEven1;
                if (Math.abs(medX - askC1) > Math.abs(medX - askC2)) {
                    minX = medX * 2 - askC1;
                    maxX = askC1;
                } else {
                    minX = askC2;
                    maxX = medX * 2 - askC2;
                }
            } else if (chartData.breakEven2 != 0) { //当盈亏平衡点一无效时,以盈亏平衡点二作为中值
                medX = chartData.breakEven2;
                
                maxX = medX * 2 - askC2;
                chartData.virtualMinX = askC2 * 2 - medX;
                minX = askC2;
            } else {
                // The sum is divided as integers before rounding, so strikes 100 and 121 give 110.
                medX = Math.round((askC1 + askC2) / 2);
                minX = askC2;
                maxX = askC1;
            }
        } else {
            maxX = chartData.breakEven2;
            medX = Math.round((askC2 + maxX) / 2);
            minX = askC2;
        }
        
        // 虚拟极值
        chartData.virtualMaxX = maxX * 2 - medX;
        chartData.virtualMinX = minX * 2 - medX;
        
        LogUtils.debug(TAG, "maxX:" + chartData.virtualMaxX + " minX:" + chartData.virtualMinX);
        
        // 根据公式计算
        float ykMax1 = ((askC2 - askC1 + bidC2) * y2 - bidC1 * y1) * gsl;
        float ykMin1 = (bidC2 * y2 - bidC1 * y1) * gsl;
        float ykMax2 = ((chartData.virtualMaxX - askC1 - bidC1) * y1 + (bidC2 + askC2 - chartData.virtualMaxX) * y2) * gsl;
        
        // 其他极值&平缓点
        int ykMax2Tmp = Math.round(ykMax2);
        int ykMax1Tmp = Math.round(ykMax1);
        int ykMin1Tmp = Math.round(ykMin1);
        
        LogUtils.debug(TAG, "SyzMax:" + chartData.syzMax + " syzMin:" + chartData.syzMin + " MaxX--Syz:" + ykMax2Tmp);
        
        // 顶点值计算
        float vertex = Math.max(Math.max(ykMax1, ykMin1), ykMax2);
        if (vertex <= 0) {
            chartData.maxProfitText = "0.00";
        } else {
            chartData.maxProfitText = new BigDecimal(vertex).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }
        
        // 最小值
        vertex = Math.min(Math.min(ykMax1, ykMin1), ykMax2);
        if (vertex >= 0) {
            chartData.minProfitText = "0.00";
        } else {
            chartData.minProfitText = new BigDecimal(vertex).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }
        
        //处理边界情况
        if (ykMax1Tmp == ykMax2Tmp && chartData.breakEven2 != 0 && chartData.breakEven1 == 0) {
            medX = Math.round((askC1 + askC2) / 2);
            chartData.virtualMaxX = askC1 * 2 - medX;
            chartData.virtualMinX = askC2 * 2 - medX;
            
            chartData.breakEven2 = 0;
            LogUtils.debug(TAG, "不显示盈亏平衡点2");
            maxX = askC1;
            minX = askC2;
        }
        
        //处理边界情况
        if (ykMax1Tmp == ykMax2Tmp && chartData.breakEven2 != 0 && chartData.breakEven1 != 0) {
            medX = chartData.breakEven1;
            if (Math.abs(medX - askC1) > Math.abs(medX - askC2)) {
                minX = medX * 2 - askC1;
                maxX = askC1;
            } else {
                minX = askC2;
                maxX = medX * 2 - askC2;
            }
            
            chartData.virtualMaxX = maxX * 2 - medX;
            chartData.virtualMinX = minX * 2 - medX;
            chartData.breakEven2 = 0;
            LogUtils.debug(TAG, "不显示盈亏平衡点2");
        }
        
        // Every branch below leaves ten entries: the axis title first, then nine values from top
        // to bottom.
        chartData.yLabels.clear();

        // Y轴坐标系设置
        chartData.yLabels.add("损益值");
        float spacing1 = 0;
        float spacing2 = 0;
        float spacing;
        // All positive: spacing is the maximum over 8. For example, a maximum of 800 gives labels
        // 800, 700 and so on down to 0, and zeroY 900, which is nine steps of the ten-step yRange
        // set later.
        if (ykMax2Tmp > 0 && ykMax1Tmp > 0 && ykMin1Tmp > 0) {//全为红色区间
            LogUtils.debug(TAG, "---全红---");
            int ykMaxTmp = Math.max(Math.max(ykMax2Tmp, ykMax1Tmp), ykMin1Tmp);
            chartData.yLabels.add(String.valueOf(ykMaxTmp));
            spacing = ykMaxTmp / 8f;
            LogUtils.debug(TAG, "spacing:" + spacing);
            for (int i = 7; i >= 0; i--) {
                chartData.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            // Y轴0点位置
            chartData.zeroY = new BigDecimal(9 * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            // Each polygon is closed by repeating its first point: up from zero at virtualMinX,
            // along the curve through askC2, askC1 and virtualMaxX, then back down to zero.
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMinX, 0));
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMinX, ykMin1Tmp));
            chartData.profitPoints.add(new ChartPoint(askC2, ykMin1Tmp));
            chartData.profitPoints.add(new ChartPoint(askC1, ykMax1Tmp));
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMaxX, ykMax2Tmp));
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMaxX, 0));
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMinX, 0));
            
        } else if (ykMax2Tmp < 0 && ykMax1Tmp < 0 && ykMin1Tmp < 0) {//全绿区间
            LogUtils.debug(TAG, "---全为绿---");
            int ykMinTmp = Math.min(Math.min(ykMax2Tmp, ykMax1Tmp), ykMin1Tmp);
            spacing = Math.abs(ykMinTmp / 8f);
            LogUtils.debug(TAG, "spacing:" + spacing);
            for (int i = 0; i >= -7; i--) {
                chartData.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            chartData.yLabels.add(String.valueOf(ykMinTmp));

            // Y轴0点位置
            chartData.zeroY = new BigDecimal(spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            chartData.lossPoints.add(new ChartPoint(chartData.virtualMinX, 0));
            chartData.lossPoints.add(new ChartPoint(chartData.virtualMinX, ykMin1Tmp));
            chartData.lossPoints.add(new ChartPoint(askC2, ykMin1Tmp));
            chartData.lossPoints.add(new ChartPoint(askC1, ykMax1Tmp));
            chartData.lossPoints.add(new ChartPoint(chartData.virtualMaxX, ykMax2Tmp));
            chartData.lossPoints.add(new ChartPoint(chartData.virtualMaxX, 0));
            chartData.lossPoints.add(new ChartPoint(chartData.virtualMinX, 0));
            
        } else if (ykMin1Tmp > 0 && ykMax1Tmp < 0 && ykMax2Tmp < 0) {//左红右绿区间
            LogUtils.debug(TAG, "---左红右绿---");

            int ykMinTmp = Math.min(ykMax1Tmp, ykMax2Tmp);
            int endTmp = Math.abs(ykMin1Tmp) + Math.abs(ykMinTmp);
            spacing2 = DecimalUtils.divideIntsToFloat(endTmp, 8, 1);
            LogUtils.debug(TAG, "spacing:" + spacing2);
            int temp = Math.round(Math.abs(ykMinTmp) / spacing2);
            if (temp == 8) {
                temp = 7;
            }
            if (temp == 0) {
                temp = 1;
            }
            spacing1 = DecimalUtils.divideIntsToFloat(ykMin1Tmp, 8 - temp, 1);
            spacing2 = DecimalUtils.divideIntsToFloat(Math.abs(ykMinTmp), temp, 1);
            // Taking the larger step size keeps both extremes within the labelled range.
            if (spacing2 >= spacing1) {
                spacing = spacing2;
            } else {
                spacing = spacing1;
            }
            for (int i = 8 - temp; i >= -temp; i--) {
                chartData.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            // Y轴0点位置
            chartData.zeroY = new BigDecimal((int) (9 - temp) * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            // The profit area runs down to the zero crossing at medX, and the loss area starts
            // there.
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMinX, 0));
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMinX, ykMin1Tmp));
            chartData.profitPoints.add(new ChartPoint(askC2, ykMin1Tmp));
            chartData.profitPoints.add(new ChartPoint(medX, 0));
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMinX, 0));

            chartData.lossPoints.add(new ChartPoint(medX, 0));
            chartData.lossPoints.add(new ChartPoint(askC1, ykMax1Tmp));
            chartData.lossPoints.add(new ChartPoint(chartData.virtualMaxX, ykMax2Tmp));
            chartData.lossPoints.add(new ChartPoint(chartData.virtualMaxX, 0));
            chartData.lossPoints.add(new ChartPoint(medX, 0));
            
        } else if (ykMin1Tmp > 0 && ykMax1Tmp < 0 && ykMax2Tmp > 0) {//左红-绿-红右区间
            LogUtils.debug(TAG, "---红- 绿 -红---");
            int ykMinTmp = Math.min(ykMax1Tmp, ykMax2Tmp);
            int ykTmp = Math.max(ykMin1Tmp, ykMax2Tmp);

            int endTmp = Math.abs(ykTmp) + Math.abs(ykMinTmp);
            spacing2 = DecimalUtils.divideIntsToFloat(endTmp, 8, 1);
            LogUtils.debug(TAG, "spacing:" + spacing2);
            int temp = Math.round(Math.abs(ykMinTmp) / spacing2);
            if (temp == 8) {
                temp = 7;
            }
            if (temp == 0) {
                temp = 1;
            }
            spacing1 = DecimalUtils.divideIntsToFloat(ykTmp, 8 - temp, 1);
            spacing2 = DecimalUtils.divideIntsToFloat(Math.abs(ykMinTmp), temp, 1);
            if (spacing2 >= spacing1) {
                spacing = spacing2;
            } else {
                spacing = spacing1;
            }
            for (int i = 8 - temp; i >= -temp; i--) {
                chartData.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            // Y轴0点位置
            chartData.zeroY = new BigDecimal((int) (9 - temp) * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            // The curve crosses zero twice, so the profit outline passes through both break-even
            // points and the loss area is the triangle between them with its tip at askC1.
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMinX, 0));
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMinX, ykMin1Tmp));
            chartData.profitPoints.add(new ChartPoint(askC2, ykMin1Tmp));
            chartData.profitPoints.add(new ChartPoint(chartData.breakEven1, 0));
            chartData.profitPoints.add(new ChartPoint(chartData.breakEven2, 0));
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMaxX, ykMax2Tmp));
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMaxX, 0));
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMinX, 0));

            chartData.lossPoints.add(new ChartPoint(chartData.breakEven1, 0));
            chartData.lossPoints.add(new ChartPoint(askC1, ykMax1Tmp));
            chartData.lossPoints.add(new ChartPoint(chartData.breakEven2, 0));
            chartData.lossPoints.add(new ChartPoint(chartData.breakEven1, 0));
        } else if (ykMax1Tmp > 0 && ykMin1Tmp > 0 && ykMax2Tmp < 0) {//红--红--绿区间
            LogUtils.debug(TAG, "---红--红--绿---");
            int ykMaxTmp = Math.max(ykMax1Tmp, ykMin1Tmp);

            int endTmp = Math.abs(ykMaxTmp) + Math.abs(ykMax2Tmp);
            spacing2 = DecimalUtils.divideIntsToFloat(endTmp, 8, 1);
            LogUtils.debug(TAG, "spacing:" + spacing2);
            int temp = Math.round(Math.abs(ykMax2Tmp) / spacing2);
            if (temp == 8) {
                temp = 7;
            }
            if (temp == 0) {
                temp = 1;
            }
            spacing1 = DecimalUtils.divideIntsToFloat(ykMaxTmp, 8 - temp, 1);
            spacing2 = DecimalUtils.divideIntsToFloat(Math.abs(ykMax2Tmp), temp, 1);
            if (spacing2 >= spacing1) {
                spacing = spacing2;
            } else {
                spacing = spacing1;
            }
            for (int i = 8 - temp; i >= -temp; i--) {
                chartData.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            // Y轴0点位置
            chartData.zeroY = new BigDecimal((int) (9 - temp) * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            chartData.profitPoints.add(new ChartPoint(chartData.virtualMinX, 0));
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMinX, ykMin1Tmp));
            chartData.profitPoints.add(new ChartPoint(askC2, ykMin1Tmp));
            chartData.profitPoints.add(new ChartPoint(askC1, ykMax1Tmp));
            chartData.profitPoints.add(new ChartPoint(medX, 0));
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMinX, 0));

            chartData.lossPoints.add(new ChartPoint(medX, 0));
            chartData.lossPoints.add(new ChartPoint(chartData.virtualMaxX, 0));
            chartData.lossPoints.add(new ChartPoint(chartData.virtualMaxX, ykMax2Tmp));
            chartData.lossPoints.add(new ChartPoint(medX, 0));
        } else {//绿--绿--红---
            LogUtils.debug(TAG, "---绿--绿--红---");
            int ykMinTmp = Math.min(ykMax1Tmp, ykMin1Tmp);
            int endTmp = Math.abs(ykMinTmp) + Math.abs(ykMax2Tmp);
            spacing2 = DecimalUtils.divideIntsToFloat(endTmp, 8, 1);
            LogUtils.debug(TAG, "spacing:" + spacing2);
            int temp = Math.round(Math.abs(ykMinTmp) / spacing2);
            if (temp == 8) {
                temp = 7;
            }
            if (temp == 0) {
                temp = 1;
            }
            spacing1 = DecimalUtils.divideIntsToFloat(ykMax2Tmp, 8 - temp, 1);
            spacing2 = DecimalUtils.divideIntsToFloat(Math.abs(ykMinTmp), temp, 1);
            if (spacing2 >= spacing1) {
                spacing = spacing2;
            } else {
                spacing = spacing1;
            }
            for (int i = 8 - temp; i >= -temp; i--) {
                chartData.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            //Y轴0点位置
            chartData.zeroY = new BigDecimal((int) (9 - temp) * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            chartData.lossPoints.add(new ChartPoint(chartData.virtualMinX, 0));
            chartData.lossPoints.add(new ChartPoint(chartData.virtualMinX, ykMin1Tmp));
            chartData.lossPoints.add(new ChartPoint(askC2, ykMin1Tmp));
            chartData.lossPoints.add(new ChartPoint(askC1, ykMax1Tmp));
            chartData.lossPoints.add(new ChartPoint(medX, 0));
            chartData.lossPoints.add(new ChartPoint(chartData.virtualMinX, 0));

            chartData.profitPoints.add(new ChartPoint(medX, 0));
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMaxX, 0));
            chartData.profitPoints.add(new ChartPoint(chartData.virtualMaxX, ykMax2Tmp));
            chartData.profitPoints.add(new ChartPoint(medX, 0));
        }
        
        LogUtils.debug(TAG, " spacing1:" + spacing1 + " spacing2:" + spacing2);
        
        // 每个y轴值获取高度值,显示10个损益值.
        chartData.yRange = new BigDecimal(10f * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        
        // 股价
        chartData.xLabels.clear();
        // Three price labels, then the axis title last, unlike yLabels where the title comes
        // first. All three use the left security's state for scaling, so the right leg's state
        // never affects them.
        chartData.xLabels.add(DecimalUtils.divideFloatByPow10(minX, swlv1, swlv1));
        chartData.xLabels.add(DecimalUtils.divideFloatByPow10(medX, swlv1, swlv1));
        chartData.xLabels.add(DecimalUtils.divideFloatByPow10(maxX, swlv1, swlv1));
        chartData.xLabels.add("股价");
        
        // Break-even texts are only written for non-zero points; otherwise they keep what reset
        // left.
        if (chartData.breakEven1 != 0) {
            chartData.breakEven1Text = DecimalUtils.divideFloatByPow10(chartData.breakEven1, swlv1, swlv1);    // 盈亏平衡点1
        }
        if (chartData.breakEven2 != 0) {
            chartData.breakEven2Text = DecimalUtils.divideFloatByPow10(chartData.breakEven2, swlv1, swlv1);    // 盈亏平衡点2
        }
        
        // Hands the shared, reused chartData to the view; this is the method's only output.
        view.setPolicyData(chartData);
    }
}

/*
 * Moving-average and smoothing helpers for chart series. computeMaList builds a new list of
 * MaPoint values from K-line closes. doubleSmooth, singleSmooth and smoothLongs instead overwrite
 * the first count entries of the array they are given. No state is kept between calls.
 */
package com.sellalia.utils;

import com.sellalia.common.bean.KLine;
import com.sellalia.common.bean.MaPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 均线与平滑算法
 */
final public class MovingAverage {
    /**
     * 指定周期移动平均
     *
     * @param dbKLines K线数据
     * @param avgDay 周期
     * @return 均线点列表
     */
    public static List<MaPoint> computeMaList(List<KLine> dbKLines, int avgDay, int start, int range) {
        List<MaPoint> list = new ArrayList<>();
        if (dbKLines != null) {

            // Only indices from start to start + range - 1 that exist in dbKLines are produced, so
            // the list can be shorter than range. A null input gives an empty list.
            for (int i = start; i < (start + range) && i < dbKLines.size(); i++) {
                int sum = 0;
                MaPoint p = new MaPoint();
                // Until avgDay points exist, the sum covers indices 0..i only and the point is
                // marked invalid; the sum is still divided by avgDay.
                if (i < avgDay - 1) {
                    for (int j = 0; j <= i; j++) sum = sum + dbKLines.get(j).close;


                    p.valid = false;
                }
                else {
                    for (int j = (i - (avgDay - 1)); j <= i; j++) sum = sum + dbKLines.get(j).close;

                    p.valid = true;
                }
                // Integer division truncates. For example, avgDay 5 with closes 10, 12, 14, 16 and
                // 18 gives 70 / 5 = 14, and a sum of 71 would also give 14.
                p.value = sum / avgDay;
                list.add(p);
            }
            LogUtils.info("MAList size:" + list.size());
        }
        return list;
    }
    /**
     * 双重平滑算法,注意是原地修改
     *
     * @param lineValues Input array
     * @param count Range to compute
     * @param period 平滑周期
     */
    public static void doubleSmooth(float[] lineValues, int count,int period) {
        float prevDea = 0.0f;
        float delta = 0.0f;
        float mm = 0.0f;
        float curDea;
        float fastAvg = 0.0f;
        float slowAvg = 0.0f;
        float prevFastAvg = 0.0f;
        float prevSlowAvg = 0.0f;

        for (int i = 0; i < count; i++) {
            if (i > 0) {
                {
                    // fastAvg is an exponential average with weight 2 / (period + 1) on inputs
                    // scaled down by 10000. For example, period 3 with inputs 10000 and 30000
                    // gives 1.0, then 1.5 + 0.5 = 2.0.
                    fastAvg = (float) ((2 * lineValues[i]) / ((period + 1) * 10000)
                            + (prevFastAvg * (period - 1)) / (period + 1));
                    prevFastAvg = fastAvg;
                }
                {
                    slowAvg = (float) (2 * lineValues[i] / ((prevDea + 1) * 10000)
                            + (prevSlowAvg * (prevDea - 1)) / (prevDea + 1));
                    prevSlowAvg = slowAvg;
                }
                delta = fastAvg - slowAvg;
                curDea = (2 * delta) / (mm + 1) + (prevDea * (mm - 1)) / (mm + 1);
                prevDea = curDea;
                mm = delta - curDea;
            }
            else {
                // The first point seeds every running value from the input divided by 10000, so
                // the output is on 1/10000 of the input's scale.
                prevFastAvg = lineValues[i] / 10000f ;
                fastAvg = prevFastAvg;
                prevSlowAvg = lineValues[i] / 10000f ;
                slowAvg = prevSlowAvg;
                prevDea = prevFastAvg - prevSlowAvg;
                delta = prevDea;
                mm = delta - prevDea;

            }

            // Only fastAvg is written back; the other running values do not reach the array.
            lineValues[i] = fastAvg;
        }
        System.out.print("------------------------------");
    }

    /**
     * 指数平滑,注意是原地修改
     *
     * @param lineValues Input array
     * @param count Range to compute
     * @param period 平滑周期
     */
    public static void singleSmooth(float[] lineValues, int count, int period) {
        float avgValue = 0.0f;
        for (int i = 0; i < count; i++) {
            // An exponential average with weight 2 / (period + 1) that keeps the first value. For
            // example, period 3 over 4 and 8 gives 4, then 4 + 2 = 6.
            if (i > 0)
                avgValue = (float) ((2 * lineValues[i]) / (period + 1) + (avgValue * (period - 1)) / (period + 1));
            else avgValue = lineValues[i];

            lineValues[i] = avgValue;
        }

    }

    public static void smoothLongs(long[] money, int count, int smoothBase, int smoothWeight) {
        // Returns at once, leaving the array unchanged, unless smoothWeight is less than
        // smoothBase.
        if (smoothWeight >= smoothBase) return;

        long avgVol = money[0];
        for (int i = 1; i < count; i++) {
            // From index 1 on, each value becomes a weighted running average, rounded to the
            // nearest whole number by adding smoothBase / 2. For example, base 3 and weight 1 over
            // 9 and 12 give (2·9 + 12 + 1) / 3 = 10. money[0] is left as it is.
            avgVol = ((smoothBase - smoothWeight) * avgVol + smoothWeight * money[i] + smoothBase / 2) / smoothBase;
            money[i] = avgVol;
        }
    }
}

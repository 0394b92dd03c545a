/*
 * Models a normal curve centred on the current price and measures the probability mass beside one
 * or two marker prices. configure must run first. It stores the spread and current price, derives
 * the axis range [minValue, maxValue] and the marker prices for type 1, 2 or 3, and fixes a
 * 150×100 pixel drawing area. layoutTicks then samples the curve into value-sorted ticks,
 * inserting the current price and each in-range marker. It also assigns pixel coordinates and
 * gives each marker a cumulative fraction through getCumulativeRatio. getRemainder reads those
 * fractions to return the share of the curve outside the marked region.
 */
package com.sellalia.utils;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * 正态分布曲线及其累计概率计算
 */

public class ChartModel {

    /**
     * Drawing area. configure replaces it with Rect(50, 100, 200, 200), which is 150 px wide and
     * 100 px high, and both pixel conversions read it.
     */
    private Rect bounds = new Rect(0, 0, 0, 0);

    private int type;//类型：1、2、3
    private double pixelScale;  //每个象素对应的值
    private double step;  //每个点对应的价格
    /**
     * Density per vertical pixel, set in layoutTicks to the curve's peak density divided by height
     * − 1.
     */
    private double yScale;
    private double spread, currentValue;   //波动,当前值
    private double sigma;  //曲线的标准差
    /**
     * Marker price that configure computes for types 1 and 2; their axis range is centred on it.
     */
    private double rangeMax;
    /**
     * Curve samples in ascending value order. layoutTicks inserts the current value and in-range
     * markers in place, so getCumulativeRatio can stop exactly on them.
     */
    private ArrayList<Tick> ticks = new ArrayList<Tick>();
    private double minValue, maxValue; //轴上的两个值
    private Tick selectedTick; //当前在轴上的点
    /**
     * Prices set by configure: one for types 1 and 2, and two in ascending order for type 3.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    private ArrayList<Tick> markPoints = new ArrayList<Tick>();  //标记

    /**
     * value is the price, ratio the normal density at it, fraction the cumulative probability up
     * to it (set only for markPoints and selectedTick), and point its pixel position.
     */
    class Tick {  //曲线上的一个点
        private double value;
        private double ratio;
        private double fraction;
        private Point point = new Point(0, 0);
    }

    class Marker {  //曲线上两边的 标记
        public double price;
    }

    private double getSpread() {
        return spread;
    }

    private double getCurrentValue() {
        return currentValue;
    }

    /**
     * Tolerance of 1e-6 used for every value equality test in this class.
     */
    private static boolean isNearZero(double x) {
        double error = 0.000001;
        return -error < x && x < error;
    }

    //把横坐标转化成像素
    private int toPixelX(double value) {
        // Pins maxValue to the right edge, so rounding error in pixelScale cannot move the last
        // tick off it.
        if (isNearZero(value - maxValue)) {
            return bounds.right;
        }
        // Example: axis 9.5 to 11.5 gives pixelScale 2/150 ≈ 0.0133, so value 10.5 is 75 px in and
        // x = 125. Adding 0.5 before the int cast rounds to the nearest pixel.
        double ratio = (value - minValue) / pixelScale;
        return bounds.left + (int) (ratio + 0.5);
    }

    //把纵坐标转化成像素
    private int toPixelY(double value) {
        // Offsets are measured from the peak density. The peak maps to bounds.top, and smaller
        // densities give smaller y, down to about height − 1 pixels above top.
        double ratio = (value - selectedTick.ratio) / yScale;
        return bounds.top + (int) (ratio + 0.5);
    }

    //布置 tick
    public void layoutTicks() {
        ticks.clear();
        markPoints.clear();

        //得到所有的点
        int n = bounds.width();
        // With the 150 px bounds that configure sets, n is 100, so the axis is cut into 100 equal
        // steps.
        n = n > 100 ? 100 : n;//最多取100个点
        step = (maxValue - minValue) / (n);

        double value;
        Tick tick;
        double spread = getSpread();
        double v = getCurrentValue();
        // A current value of zero skips all layout. ticks and markPoints stay empty, and
        // selectedTick keeps whatever it held before.
        if (!isNearZero(v)) {  //当前值不为0，绘制
            // Sigma is the spread times the decade of the current value: 1 below 10, 10 for [10,
            // 100), and so on up to 10000 for [10000, 100000). Values of 100000 and above fall
            // back to 1. Example: v = 25 and spread 0.3 give sigma 3.
            int scale = 1;
            if (v < 10) {
                scale = 1;
            } else if ((v > 10 || isNearZero(v - 10)) && v < 100) {
                scale = 10;
            } else if ((v > 100 || isNearZero(v - 100)) && v < 1000) {
                scale = 100;
            } else if ((v > 1000 || isNearZero(v - 1000)) && v < 10000) {
                scale = 1000;
            } else if ((v > 10000 || isNearZero(v - 10000)) && v < 100000) {
                scale = 10000;
            }

            double sigma = spread * scale;
            this.sigma = sigma;

            int i = 0;

            //产生点
            while (i < n) {//先把所有的点都产生出来，后到上面标一些点
                value = minValue + step * i;
                tick = new Tick();
                tick.value = value;
                tick.point.x = toPixelX(value);
                ticks.add(tick);
                i++;
            }
            tick = new Tick();
            tick.value = maxValue;
            tick.point.x = toPixelX(maxValue);
            ticks.add(tick);

            // Inserts the current value between the two ticks that enclose it, unless it already
            // coincides with the upper one, which keeps the list sorted.
            if (v > minValue && v < maxValue) {
                for (int k = 0; k < ticks.size(); k++) {
                    if (k == ticks.size() - 1)
                        break;
                    if (v > ticks.get(k).value) {
                        if (v < ticks.get(k + 1).value || isNearZero(v - ticks.get(k + 1).value)) {
                            if (!isNearZero(v - ticks.get(k + 1).value)) {
                                tick = new Tick();
                                tick.value = v;
                                tick.point.x = toPixelX(v);
                                ticks.add(k + 1, tick);
                            }
                            break;
                        }
                    }
                }
            }

            //标记每个点
            for (int kk = 0; kk < markers.size(); kk++) {
                if (markers.get(kk).price > minValue && markers.get(kk).price < maxValue) {
                    //直到遍历到最后一个停下
                    for (int k = 0; k < ticks.size(); k++) {
                        if (k == ticks.size() - 1) {
                            break;
                        }
                        if (markers.get(kk).price > ticks.get(k).value) {
                            if (markers.get(kk).price < ticks.get(k + 1).value || isNearZero(markers.get(kk).price - ticks.get(k + 1).value)) {
                                if (!isNearZero(markers.get(kk).price - ticks.get(k + 1).value)) {
                                    tick = new Tick();
                                    tick.value = markers.get(kk).price;
                                    tick.point.x = toPixelX(markers.get(kk).price);
                                    ticks.add(k + 1, tick);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // Every tick gets the normal density centred on v. The tick equal to v is copied into
            // selectedTick, which therefore sits at the curve's peak.
            for (int i2 = 0; i2 < ticks.size(); i2++) {
                tick = ticks.get(i2);
                tick.ratio = gaussian(tick.value, sigma, v);
                if (isNearZero(tick.value - v)) {
                    selectedTick = new Tick();
                    selectedTick.value = v;
                    selectedTick.ratio = tick.ratio;
                    selectedTick.point.x = toPixelX(v);
                }
            }

            //当前值超出了可视范围
            if (v < minValue || v > maxValue) {
                if (v < minValue) ;
                else if (v > maxValue) ;
                selectedTick = new Tick();
                selectedTick.value = v;
                selectedTick.ratio = gaussian(selectedTick.value, sigma, v);
                selectedTick.point.x = toPixelX(v);
            }

            // selectedTick always carries the peak density here, so the tallest point spans height
            // − 1 pixels; with height 100 the divisor is 99.
            yScale = (selectedTick.ratio - 0) / (bounds.height() - 1);
            for (int i1 = 0; i1 < ticks.size(); i1++) {
                tick = ticks.get(i1);
                tick.point.y = toPixelY(tick.ratio);
            }
            selectedTick.point.y = toPixelY(selectedTick.ratio);

            //把标记点的坐标进行转化
            for (int i3 = 0; i3 < markers.size(); i3++) {
                tick = new Tick();
                tick.value = markers.get(i3).price;
                tick.ratio = gaussian(tick.value, sigma, v);
                tick.point.x = toPixelX(tick.value);
                tick.point.y = toPixelY(tick.ratio);
                markPoints.add(tick);
            }

            // The mean splits a normal curve in half, so the current value's fraction is 0.5, and
            // each marker's fraction is measured outward from it.
            selectedTick.fraction = 0.5;
            for (int i4 = 0; i4 < markPoints.size(); i4++) {
                tick = markPoints.get(i4);
                tick.fraction = getCumulativeRatio(tick.value);
            }
        }
    }

    /**
     * Returns false for an unknown type. In that case spread, currentValue and type are already
     * stored, but markers, bounds and the range are left as they were. Each case sets the axis to
     * four half-widths xx around a centre.
     */
    public boolean configure(int type, double currentPrice, double buyPossiblePrice, double buyPossiblePercent, double buyWeight, double spread, double sellExpectPrice, double sellExpectPercent, double sellWeight) {
        this.spread = spread;
        currentValue = currentPrice;//当前价格

        ArrayList<Marker> originMarkers = new ArrayList<Marker>();
        this.type = type;
        Marker marker;
        double xx, yy;//xx为半宽，yy为中心
        switch (type) {
            // Example: buyPossiblePrice 10 and buyPossiblePercent 0.5 give rangeMax 10.5, xx 0.5,
            // an axis from 9.5 to 11.5 and one marker at 10.5. A percent below 0.002 forces xx to
            // 0.002.
            case 1:
                marker = new Marker();
                rangeMax = buyPossiblePrice + buyPossiblePercent;
                xx = rangeMax - buyPossiblePrice;
                if (buyPossiblePercent > buyPossiblePrice)
                    xx = rangeMax / 2;
                if (buyPossiblePercent < 0.002)
                    xx = 0.002;
                minValue = rangeMax - 2 * xx;//最小值等于最大值-两倍的xx,即宽度
                maxValue = minValue + 4 * xx;//最大值为最小值+4 xx宽度
                marker.price = buyPossiblePrice + buyPossiblePercent;
                originMarkers.add(marker);//加入最大值

                break;
            // Mirrors case 1 below the sell price: price 20 and percent 1 give a marker at 19 and
            // an axis from 17 to 21.
            case 2:
                marker = new Marker();
                rangeMax = sellExpectPrice - sellExpectPercent;
                xx = sellExpectPrice - rangeMax;
                if (sellExpectPercent < 0.002)
                    xx = 0.002;
                minValue = rangeMax - 2 * xx;//最小值等于最大值-两倍的xx
                maxValue = minValue + 4 * xx;//最大值为最小值+4 xx
                marker.price = sellExpectPrice - sellExpectPercent;
                originMarkers.add(marker);//加入最大值
                break;
            case 3:

                double buy = (sellExpectPercent * sellWeight + (buyPossiblePercent + buyPossiblePrice) * buyWeight) / buyWeight;//买期望
                double sell = (sellExpectPrice * sellWeight - sellExpectPercent * sellWeight - buyPossiblePercent * buyWeight) / sellWeight;//卖期望


                // When sell is negative, it becomes 0 and the axis runs from 0 to 2·buy; otherwise
                // a negative buy becomes 0 and the axis runs from 0 to 2·sell.
                if (buy < 0 || sell < 0) {
                    if (sell < 0) {
                        minValue = 0;
                        maxValue = minValue + 4 * buy / 2.0;
                        sell = 0;
                    } else {
                        minValue = 0;
                        maxValue = minValue + 4 * sell / 2.0;
                        buy = 0;
                    }
                } else {
                    // Centres the axis on the midpoint of buy and sell, with half-width equal to
                    // half their gap. Example: buy 12 and sell 8 give yy 10, xx 2 and an axis from
                    // 6 to 14. When both lie strictly between the two input prices, the prices'
                    // span is used instead.
                    xx = (Math.max(buy, sell) - Math.min(buy, sell)) / 2.0;
                    yy = (buy + sell) / 2;
                    if (Math.max(buy, sell) < Math.max(buyPossiblePrice, sellExpectPrice) && Math.min(buy, sell) > Math.min(buyPossiblePrice, sellExpectPrice)) {
                        xx = (Math.max(buyPossiblePrice, sellExpectPrice) - Math.min(buyPossiblePrice, sellExpectPrice)) / 2.0;
                        yy = (Math.max(buyPossiblePrice, sellExpectPrice) + Math.min(buyPossiblePrice, sellExpectPrice)) / 2;
                    }
                    minValue = yy - 2 * xx;
                    maxValue = minValue + 4 * xx;
                }

                marker = new Marker();
                marker.price = buy;
                Marker marker1 = new Marker();
                marker1.price = sell;
                //小的放前面
                if (buy > sell) {
                    originMarkers.add(marker1);
                    originMarkers.add(marker);
                } else {
                    originMarkers.add(marker);
                    originMarkers.add(marker1);
                }
                break;
            default:
                return false;
        }
        this.markers.clear();
        for (int i = 0; i < originMarkers.size(); i++) {
            this.markers.add(originMarkers.get(i));
        }

        //固定的计算区域
        bounds = new Rect(50, 100, 200, 200);
        updatePixelScale();
        return true;
    }

    /**
     * A zero width leaves pixelScale unchanged instead of dividing by zero.
     */
    private void updatePixelScale() {//每个像素对应的价格区间
        if (bounds.width() != 0) {
            pixelScale = (maxValue - minValue) / bounds.width();
        }
    }

    //高斯函数
    private double gaussian(double x, double sigma, double mean) {
        double ret = 0.0;
        if (isNearZero(sigma))
            return ret;
        ret = 1 / Math.sqrt(6.2831853) / sigma;
        double a = Math.pow(x - mean, 2) / 2 / Math.pow(sigma, 2);
        if (a > 700)
            a = 0; // exp(-a) -> 0
        else
            a = Math.exp(-a);
        ret *= a;
        return ret;
    }

    /**
     * Approximates the normal CDF at value with trapezoids that start from the mean, where the CDF
     * is 0.5. layoutTicks must have run first, so that selectedTick, sigma and ticks are set.
     */
    public double getCumulativeRatio(double value) {
        double cumulativeRatio;
        double currentValue = getCurrentValue();
        if (value == selectedTick.value) {
            cumulativeRatio = 0.5;
        } else if (currentValue < minValue) {
            double y = gaussian(value, sigma, currentValue);
            double difference = value - selectedTick.value;
            double area = difference * 0.5 * (y + selectedTick.ratio);
            cumulativeRatio = 0.5 + area;
            if (cumulativeRatio > 1.0)
                cumulativeRatio = 0.9999;
        } else if (currentValue > maxValue) {
            double y = gaussian(value, sigma, currentValue);
            double difference = selectedTick.value - value;
            double area = difference * 0.5 * (y + selectedTick.ratio);
            cumulativeRatio = 0.5 - area;
            if (cumulativeRatio < 0.0)
                cumulativeRatio = 0.0001;
        } else {
            int i = -1;
            int j;
            // i ends at the last tick matching the current value.
            for (j = 0; j < ticks.size(); ++j) {
                if (isNearZero(ticks.get(j).value - selectedTick.value))
                    i = j;
            }
            // Returns 0.0 when the selected value has no tick.
            if (i < 0) {
                cumulativeRatio = 0.0;
            } else {
                double y = gaussian(value, sigma, currentValue);
                double difference;
                double area = 0.0;
                int k, m;
                // Walks left from the mean, summing trapezoids between ticks. A tick equal to
                // value closes with a full segment; otherwise a partial segment from value uses
                // its density y. Example: density 0.4 at mean 10 and 0.38 at tick 9.9 give, for
                // value 9.9, 0.5 − 0.1·0.5·0.78 = 0.461. The result is floored at 0.
                if (value < selectedTick.value) {
                    k = i;
                    while (k > 0) {
                        if (isNearZero(ticks.get(k - 1).value - value)) {
                            difference = ticks.get(k).value - ticks.get(k - 1).value;
                            area += difference * 0.5 * (ticks.get(k - 1).ratio + ticks.get(k).ratio);
                            break;
                        } else if (ticks.get(k - 1).value < value) {
                            difference = ticks.get(k).value - value;
                            area += difference * 0.5 * (y + ticks.get(k).ratio);
                            break;
                        }
                        difference = ticks.get(k).value - ticks.get(k - 1).value;
                        area += difference * 0.5 * (ticks.get(k - 1).ratio + ticks.get(k).ratio);
                        --k;
                    }
                    cumulativeRatio = 0.5 - area;
                    if (cumulativeRatio < 0.0)
                        cumulativeRatio = 0.0;
                } else {
                    // Mirror image to the right: 0.5 plus the summed area, capped at 1.
                    m = i;
                    while (m < ticks.size() - 1) {
                        if (isNearZero(ticks.get(m + 1).value - value)) {
                            difference = ticks.get(m + 1).value - ticks.get(m).value;
                            area += difference * 0.5 * (ticks.get(m + 1).ratio + ticks.get(m).ratio);
                            break;
                        } else if (ticks.get(m + 1).value > value) {
                            difference = value - ticks.get(m).value;
                            area += difference * 0.5 * (ticks.get(m).ratio + y);
                            break;
                        }
                        difference = ticks.get(m + 1).value - ticks.get(m).value;
                        area += 0.5 * difference * (ticks.get(m + 1).ratio + ticks.get(m).ratio);
                        ++m;
                    }
                    cumulativeRatio = 0.5 + area;
                    if (cumulativeRatio > 1.0)
                        cumulativeRatio = 1.0;
                }
            }
        }
        return cumulativeRatio;
    }

    /**
     * Share of the curve outside the marked region. Type 1 gives the part above its marker (1 −
     * F), type 2 the part below it (F), and type 3 the part outside both markers (1 − (F_high −
     * F_low)). With no markPoints the fractions read as 0, giving 1, 0 and 1 for the three types;
     * an unknown type gives 0.
     */
    public double getRemainder() {
        double value = 0.0;
        double[] cumulativeRatios = new double[8];
        switch (type) {
            case 1:
                if (markPoints.size() > 0) {
                    cumulativeRatios[0] = markPoints.get(0).fraction;
                }

                value = 1 - cumulativeRatios[0];
                break;
            case 2:
                if (markPoints.size() > 0) {
                    cumulativeRatios[0] = markPoints.get(0).fraction;
                }
                value = cumulativeRatios[0];
                break;
            case 3:
                for (int i = 0; i < markPoints.size(); i++) {
                    cumulativeRatios[i] = markPoints.get(i).fraction;
                }
                value = 1 - (cumulativeRatios[1] - cumulativeRatios[0]);
                break;
            default:
                break;
        }
        return value;
    }
}

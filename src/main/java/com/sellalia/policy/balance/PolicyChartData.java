package com.sellalia.policy.balance;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart of a one-contract strategy, filled by LongPositionChart, ShortPositionChart,
 * CostBreakevenChart and CostUnlimitedChart and drawn by PolicyOneLegView, PolicyBdmcView and
 * PolicyBhmrView. Prices and amounts are scaled integers; texts are ready for display.
 */
public class PolicyChartData {
    /** Y-axis labels, top row first; the first entry is the axis title. */
    public List<String> labels = new ArrayList<>();
    /** X-axis labels: three prices, then the axis title. */
    public List<String> priceLabels = new ArrayList<>();
    /** Right and left edge of the price axis. */
    public int upperBound;
    public int lowerBound;
    /** Value at the top of the y axis. */
    public int tickStep;
    /** Value span of the whole y axis (ten rows). */
    public int axisMax;
    /** Break-even price and its text. */
    public int breakeven;
    public String breakevenText;
    public String maxProfit;
    public String maxLoss;
    /** Closed outlines: line1 is drawn as the first area, line2 as the second. */
    public List<ChartPoint> line1 = new ArrayList<>();
    public List<ChartPoint> line2 = new ArrayList<>();

    public void reset() {
        labels.clear();
        priceLabels.clear();
        upperBound = 0;
        lowerBound = 0;
        tickStep = 0;
        axisMax = 0;
        breakeven = 0;
        breakevenText = null;
        maxProfit = null;
        maxLoss = null;
        line1.clear();
        line2.clear();
    }
}

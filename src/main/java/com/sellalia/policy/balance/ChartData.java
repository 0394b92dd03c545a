package com.sellalia.policy.balance;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart of a two-contract strategy. Each builder fills its own group of fields below and hands
 * the instance to its view through BalanceView.setPolicyData; the view reads the same group.
 * Prices and amounts are scaled integers; texts are ready for display. reset() empties every
 * group, so a builder that reuses one instance starts each rebuild from blank values.
 */
public class ChartData {

    // Shared by several builders.
    /** X-axis labels: three prices, then the axis title. */
    public List<String> xLabels = new ArrayList<>();
    /** Y-axis labels, top row first; the first entry is the axis title. */
    public List<String> labels = new ArrayList<>();
    public List<String> yLabels = new ArrayList<>();
    /** Left and right edge of the price axis. */
    public int minX;
    public int maxX;
    /** Profit/loss at the characteristic prices. */
    public int syzMax;
    public int syzMin;
    /** Closed outlines of the areas to fill. */
    public List<ChartPoint> pointsA = new ArrayList<>();
    public List<ChartPoint> pointsB = new ArrayList<>();
    public List<ChartPoint> pointsC = new ArrayList<>();
    public List<ChartPoint> profitPoints = new ArrayList<>();
    public List<ChartPoint> lossPoints = new ArrayList<>();
    public String maxProfitText;
    /** Value span of the whole y axis (ten rows). */
    public int yRange;

    // SingleLegChartBuilder and HedgeChartBuilder.
    public List<String> priceLabels = new ArrayList<>();
    public List<String> profitLabels = new ArrayList<>();
    /** Break-even point(s). */
    public int pivot;
    public String pivotText;
    public int upperProfit;
    public String upperProfitText;
    public String maxLossText;
    public int axisTopValue;
    public int axisUnit;
    public int maxAmount;
    public int minAmount;

    // ProfitChartController.
    public int ykph;
    public int ykph2;
    public String ykphText;
    public String ykphText2;
    public String maxText;
    public String minText;
    public int sectionValue;
    public int stepValue;

    // ProfitLossPresenter (also ykphText, ykphText2, maxText, minText).
    public int ykphValue;
    public int ykphValue2;
    public int minXValue;
    public int maxXValue;
    public int unitStep;
    public List<ChartPoint> upperLines = new ArrayList<>();
    public List<ChartPoint> lowerLines = new ArrayList<>();
    public List<ChartPoint> hatchLines = new ArrayList<>();

    // ProfitBalanceCalculator.
    public int breakEven1;
    public int breakEven2;
    public String breakEven1Text;
    public String breakEven2Text;
    public int virtualMinX;
    public int virtualMaxX;
    public String minProfitText;
    public int zeroY;

    // ProfitBalancePoints.
    public int balancePoint1;
    public int balancePoint2;
    public String balancePoint1Text;
    public String balancePoint2Text;
    public int chartMinX;
    public int chartMaxX;
    /** Maximum and minimum profit/loss texts. */
    public String maxValue;
    public String minValue;
    public int yTop;

    public void reset() {
        xLabels.clear();
        labels.clear();
        yLabels.clear();
        minX = 0;
        maxX = 0;
        syzMax = 0;
        syzMin = 0;
        pointsA.clear();
        pointsB.clear();
        pointsC.clear();
        profitPoints.clear();
        lossPoints.clear();
        maxProfitText = null;
        yRange = 0;

        priceLabels.clear();
        profitLabels.clear();
        pivot = 0;
        pivotText = null;
        upperProfit = 0;
        upperProfitText = null;
        maxLossText = null;
        axisTopValue = 0;
        axisUnit = 0;
        maxAmount = 0;
        minAmount = 0;

        ykph = 0;
        ykph2 = 0;
        ykphText = null;
        ykphText2 = null;
        maxText = null;
        minText = null;
        sectionValue = 0;
        stepValue = 0;

        ykphValue = 0;
        ykphValue2 = 0;
        minXValue = 0;
        maxXValue = 0;
        unitStep = 0;
        upperLines.clear();
        lowerLines.clear();
        hatchLines.clear();

        breakEven1 = 0;
        breakEven2 = 0;
        breakEven1Text = null;
        breakEven2Text = null;
        virtualMinX = 0;
        virtualMaxX = 0;
        minProfitText = null;
        zeroY = 0;

        balancePoint1 = 0;
        balancePoint2 = 0;
        balancePoint1Text = null;
        balancePoint2Text = null;
        chartMinX = 0;
        chartMaxX = 0;
        maxValue = null;
        minValue = null;
        yTop = 0;
    }
}

/*
 * Draws a two-stock payoff chart with three filled segments and up to two breakeven labels, built
 * by HedgeChartBuilder. setStock stores the stocks and type and picks both default prices with the
 * same PriceSelector flag: true for type 6, false otherwise. Every setter then rebuilds.
 * setPolicyData copies the ChartData axes and labels into PolicyView's fields, fills both
 * breakeven slots and the gain/loss texts of the shared PolicyResult, notifies the listener and
 * invalidates.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pingan.paqq.R;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.balance.ChartData;
import com.sellalia.policy.balance.HedgeChartBuilder;
import com.sellalia.policy.balance.PriceSelector;

public class PolicyTpView extends PolicyView implements BalanceView {
    private SecurityInfo leftStock;
    private SecurityInfo rightStock;
    private int type;
    private ChartData policyData;
    /**
     * Created in a field initializer, which runs after the PolicyView constructor, so resources
     * are already set when the builder gets this view.
     */
    private HedgeChartBuilder refresher =
            new HedgeChartBuilder(this);

    private int handNum = 1;
    private int leftPrice;
    private int rightPrice;

    public PolicyTpView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setStock(SecurityInfo leftStock, SecurityInfo rightStock, int type) {
        this.leftStock = leftStock;
        this.rightStock = rightStock;
        this.type = type;
        // Unlike PolicyNzdView, both legs use the same flag.
        if (type == 6) {
            leftPrice = PriceSelector.pickPrice(leftStock, true);
            rightPrice = PriceSelector.pickPrice(rightStock, true);
        } else {
            leftPrice = PriceSelector.pickPrice(leftStock, false);
            rightPrice = PriceSelector.pickPrice(rightStock, false);
        }
        refresher.build();
    }

    public void setHandNum(int handNum) {
        this.handNum = handNum;
        refresher.build();
    }

    public void setLeftPrice(int price) {
        this.leftPrice = price;
        refresher.build();
    }

    public void setRightPrice(int price) {
        this.rightPrice = price;
        refresher.build();
    }

    @Override
    public SecurityInfo getLeftStock() {
        return leftStock;
    }

    @Override
    public SecurityInfo getRightStock() {
        return rightStock;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setPolicyData(ChartData policyData) {
        this.policyData = policyData;
        // Labels are replaced, not appended, on each build.
        this.xLabels.clear();
        this.xLabels.addAll(policyData.priceLabels);
        this.yLabels.clear();
        this.yLabels.addAll(policyData.profitLabels);
        this.maxValue = this.policyData.maxX;
        this.minValue = this.policyData.minX;
        this.valueRange = this.policyData.axisTopValue;
        this.scale = this.policyData.axisUnit;
        tradeSession.breakEven1 = policyData.pivotText;
        // upperProfitText is the second breakeven point.
        tradeSession.breakEven2 = policyData.upperProfitText;
        tradeSession.maxGain = policyData.maxProfitText;
        tradeSession.maxLoss = policyData.maxLossText;

        if (resultListener != null) {
            resultListener.onResult(tradeSession);
        }
        invalidate();
    }

    @Override
    public int getHandNum() {
        return handNum;
    }

    @Override
    public int getLeftPrice() {
        return leftPrice;
    }

    @Override
    public int getRightPrice() {
        return rightPrice;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (policyData != null) {
            drawChart(canvas);
        }
    }

    private void drawChart(Canvas canvas) {
        int color, midColor;
        // For the outer colour, type 6 draws pointsA and pointsB in the up colour and every other
        // type uses the down colour.
        if (type == 6) {
            color = resources.getColor(R.color.ql_price_up);
        } else {
            color = resources.getColor(R.color.ql_price_down);
        }

        // For type 7, maxAmount is checked first. minAmount decides only when maxAmount <= 0. If both
        // fail, the middle is up-coloured.
        if (type == 7 && policyData.maxAmount > 0) {
            midColor = resources.getColor(R.color.ql_price_up);
        } else if (type == 7 && policyData.minAmount < 0) {
            midColor = resources.getColor(R.color.ql_price_down);
        } else if(type==6){
            midColor = resources.getColor(R.color.ql_price_down);
        }else {
            midColor = resources.getColor(R.color.ql_price_up);
        }

        // both outer segments share one color, the middle segment gets its own
        Paint paint = getFillPaint();
        paint.setColor(color);
        drawLines(canvas, paint, policyData.pointsA);
        paint.setColor(color);
        drawLines(canvas, paint, policyData.pointsB);
        paint.setColor(midColor);
        // pointsC is drawn last, so where it overlaps the outer segments its colour shows on top.
        drawLines(canvas, paint, policyData.pointsC);

        if (!TextUtils.isEmpty(policyData.pivotText)) {
            paint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            paint.setTextSize(28);
            // Type 6 starts the first label at the pivot x; other types start it at the plot's
            // left edge and ignore pivot. Example: paddingLeft 100, plotWidth 680, range 0..100,
            // pivot 30 gives 102 + 204 = 306 for type 6 and 102 otherwise.
            float bX = type == 6 ? paddingLeft + 2 + plotWidth /
                    (maxValue - minValue) * (policyData.pivot - minValue) : paddingLeft + 2;
            // This is the zero-profit row, and the label baseline sits 8px above it.
            float bY = paddingTop + plotHeight /
                    scale * (valueRange + 0);

            canvas.drawText("盈亏平衡点:" + policyData.pivotText, bX, bY - 8,
                    paint);
        }
        // Checked independently of pivotText, so either label can appear alone.
        if (!TextUtils.isEmpty(policyData.upperProfitText)) {

            paint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            paint.setTextSize(28);
            // Type 6 anchors the second label at the plot's right edge. Other types anchor it at
            // upperProfit. Both are right-aligned 10px left of the anchor.
            float bX = type == 6 ? paddingLeft + 2 + plotWidth : paddingLeft + 2 + plotWidth /
                    (maxValue - minValue) * (policyData.upperProfit - minValue);
            String s = "盈亏平衡点:" + policyData.upperProfitText;
            // One text height below the zero row, so the second label does not overlap the first.
            // Example: a zero row at 220 and a text height of 33 put the baseline at 253.
            float bY = paddingTop + plotHeight /
                    scale * (valueRange + 0) + getTextHeight(paint);

            canvas.drawText(s, bX - measureText(paint, s) - 10, bY,
                    paint);
        }
    }
}

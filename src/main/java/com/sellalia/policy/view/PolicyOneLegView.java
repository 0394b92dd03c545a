/*
 * Draws a single-leg payoff chart whose builder depends on type: types 2 and 3 use
 * ShortPositionChart and the rest use LongPositionChart. setStock chooses a default price by type
 * and goes through setPrice, so the rebuild happens there, while setHandNum and setPrice rebuild
 * directly. Built PolicyChartData comes back through setPolicyData, which refreshes axes, labels
 * and the shared PolicyResult, tells the listener and invalidates. onDraw then fills two series
 * and places the breakeven label.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pingan.paqq.R;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.balance.LongPositionChart;
import com.sellalia.policy.balance.PolicyChartData;
import com.sellalia.policy.balance.PriceSelector;
import com.sellalia.policy.balance.ShortPositionChart;

public class PolicyOneLegView extends PolicyView implements OneLegPolicyInfo {
    private static final String TAG = PolicyOneLegView.class.getSimpleName();
    private PolicyChartData policyData = null;
    private ShortPositionChart shortRefresher = null;
    private LongPositionChart longRefresher = null;

    private SecurityInfo stock = null;
    /**
     * Stays -1 until setStock runs, and with that value refreshChart falls through to the long
     * builder.
     */
    private int type = -1;
    private int handNum = 1;
    private int price = 0;

    public PolicyOneLegView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Both builders are created up front, and refreshChart picks one on each rebuild from the
        // current type.
        shortRefresher = new ShortPositionChart(this);
        longRefresher = new LongPositionChart(this);
    }

    public void setStock(SecurityInfo stock, int type) {
        this.stock = stock;
        this.type = type;
        // Types outside 2..5 store the stock and type but set no price, so no build runs for them
        // here.
        switch (type) {
            case 2:
            case 3:
                setPrice(PriceSelector.pickPrice(stock, true));
                break;
            case 4:
            case 5:
                setPrice(PriceSelector.pickPrice(stock, false));
                break;
        }
    }

    /**
     * Rebuilds with whichever builder the current type selects.
     */
    public void setHandNum(int handNum) {
        this.handNum = handNum;
        refreshChart();
    }

    public void setPrice(int price) {
        this.price = price;
        refreshChart();
    }

    @Override
    public SecurityInfo getStock() {
        return stock;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getHandNum() {
        return handNum;
    }

    @Override
    public int getPrice() {
        return price;
    }

    @Override
    public void setPolicyData(PolicyChartData policyData) {
        this.policyData = policyData;
        xLabels.clear();
        xLabels.addAll(this.policyData.priceLabels);
        yLabels.clear();
        yLabels.addAll(this.policyData.labels);
        this.maxValue = this.policyData.upperBound;
        this.minValue = this.policyData.lowerBound;
        this.valueRange = this.policyData.tickStep;
        this.scale = this.policyData.axisMax;
        tradeSession.breakEven1 = policyData.breakevenText;
        tradeSession.maxGain = policyData.maxProfit;
        tradeSession.maxLoss = policyData.maxLoss;

        if (resultListener != null) {
            resultListener.onResult(tradeSession);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (policyData != null) {
            Paint paint = getFillPaint();

            // The colours are swapped compared with the other views: line1 uses the up colour
            // and line2 the down colour.
            paint.setColor(resources.getColor(R.color.ql_price_up));
            drawLines(canvas, paint, policyData.line1);

            paint.setColor(resources.getColor(R.color.ql_price_down));
            drawLines(canvas, paint, policyData.line2);

            if (!TextUtils.isEmpty(policyData.breakevenText)) {
                float bX = paddingLeft + 2 + plotWidth /
                        (maxValue - minValue) * (policyData.breakeven - minValue);
                // This is the zero-profit row, as in the other views: paddingTop + valueRange *
                // plotHeight / scale.
                float bY = paddingTop + plotHeight /
                        scale * (valueRange + 0);

                paint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                paint.setTextSize(28);
                String s = "盈亏平衡点:" + policyData.breakevenText;
                // Types 2 and 4 right-align the label to end at the breakeven x, and the others
                // start it there. Example: with bX 442 and a text width of 200, type 2 draws from
                // x 242.
                if (type == 2 || type == 4) {
                    canvas.drawText(s, bX - measureText(paint, s), bY - 8,
                            paint);
                } else {
                    canvas.drawText(s, bX, bY - 8,
                            paint);
                }
            }

        }
    }

    private void refreshChart() {
        // Only 2 and 3 go to the short builder; any other value, including the initial -1, uses
        // the long one.
        if (type == 2 || type == 3) {
            shortRefresher.build();
        } else {
            longRefresher.build();
        }
    }
}

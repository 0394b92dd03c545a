/*
 * Draws a one-stock payoff chart from a stock, a cost string, a lot count and a price, building it
 * with CostBreakevenChart. When built PolicyChartData arrives through setPolicyData, its labels,
 * axis bounds and summary texts are copied into PolicyView's shared fields, the result listener is
 * told and a redraw is queued. onDraw then adds two filled series and, when breakeven text exists,
 * a label whose right end sits at the breakeven x on the zero-profit line.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pingan.paqq.R;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.balance.CostBreakevenChart;
import com.sellalia.policy.balance.PolicyChartData;
import com.sellalia.policy.balance.PriceSelector;

/**
 * Single-stock strategy chart. Each setter stores its value and then calls refresher.build(). The
 * builder is handed this view as its CostPolicyView.
 */
public class PolicyBdmcView extends PolicyView implements CostPolicyView {
    private SecurityInfo stock = null;
    private int price;
    private int handNum = 1;
    private String cbj = null;
    private PolicyChartData policyData;
    /**
     * Field initializers run after the PolicyView constructor returns, so the builder gets a view
     * whose resources and label lists already exist.
     */
    private CostBreakevenChart refresher =
            new CostBreakevenChart(this);

    public PolicyBdmcView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setStock(SecurityInfo stock) {
        this.stock = stock;
        // Choosing a stock overwrites any price set earlier with PriceSelector's pick for false,
        // and the single build that follows sees both new values.
        this.price = PriceSelector.pickPrice(stock, false);
        refresher.build();
    }

    public void setCbj(String cbj) {
        this.cbj = cbj;
        refresher.build();
    }

    public void setHandNum(int handNum) {
        this.handNum = handNum;
        refresher.build();
    }

    public void setPrice(int price) {
        this.price = price;
        refresher.build();
    }

    @Override
    public SecurityInfo getStock() {
        return stock;
    }

    @Override
    public void setPolicyData(PolicyChartData policyData) {
        this.policyData = policyData;
        // Label lists are cleared before refilling, so repeated builds replace rather than append;
        // a null argument fails at the first dereference.
        xLabels.clear();
        xLabels.addAll(this.policyData.priceLabels);
        yLabels.clear();
        yLabels.addAll(this.policyData.labels);
        // These four feed drawLines: x maps from minValue..maxValue across plotWidth, a y equal to
        // valueRange lands on the top edge, and scale y units span plotHeight.
        this.maxValue = this.policyData.upperBound;
        this.minValue = this.policyData.lowerBound;
        this.valueRange = this.policyData.tickStep;
        this.scale = this.policyData.axisMax;
        tradeSession.breakEven1 = policyData.breakevenText;
        tradeSession.maxGain = policyData.maxProfit;
        tradeSession.maxLoss = policyData.maxLoss;
        // The same PolicyResult instance is passed on every call. The listener runs before the
        // redraw is requested.
        if (resultListener != null) {
            resultListener.onResult(tradeSession);
        }
        invalidate();
    }

    @Override
    public String getCbj() {
        return cbj;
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.policyData != null) {
            Paint paint = getFillPaint();

            paint.setColor(resources.getColor(R.color.ql_price_down));
            drawLines(canvas, paint, this.policyData.line1);

            paint.setColor(resources.getColor(R.color.ql_price_up));
            drawLines(canvas, paint, this.policyData.line2);
            if (!TextUtils.isEmpty(this.policyData.breakevenText)) {
                // This uses the same x mapping as drawLines and needs maxValue != minValue.
                // Example: with plotWidth 680, paddingLeft 100, min 0, max 100 and breakeven 50,
                // bX = 102 + 340 = 442.
                float bX = paddingLeft + 2 + plotWidth /
                        (maxValue - minValue) * (this.policyData.breakeven - minValue);
                // This is the pixel row of profit 0. Example: paddingTop 20, plotHeight 400, scale
                // 200, valueRange 100 gives bY = 20 + 2 * 100 = 220, so the text baseline sits 8px
                // above at 212.
                float bY = paddingTop + plotHeight /
                        scale * (valueRange + 0);

                paint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                paint.setTextSize(28);
                String s = "盈亏平衡点:" + this.policyData.breakevenText;
                canvas.drawText(s, bX - measureText(paint, s), bY - 8,
                        paint);
            }
        }
    }
}

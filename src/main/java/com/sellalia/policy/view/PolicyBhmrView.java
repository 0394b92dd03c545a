/*
 * Renders a one-stock payoff chart like the cost/breakeven view, but built by CostUnlimitedChart,
 * with the default price taken from PriceSelector using true. Setters store the stock, cost
 * string, lot count or price and rebuild at once. The built PolicyChartData comes back through
 * setPolicyData, which updates axes, labels and the shared PolicyResult, notifies the listener and
 * invalidates. onDraw then fills line1 in the down colour and line2 in the up colour, and adds the
 * breakeven label.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pingan.paqq.R;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.balance.CostUnlimitedChart;
import com.sellalia.policy.balance.PolicyChartData;
import com.sellalia.policy.balance.PriceSelector;

public class PolicyBhmrView extends PolicyView implements CostPolicyView {

    private SecurityInfo stock = null;
    private int price;
    /**
     * Defaults to one lot, so a build triggered by setStock alone already has a lot count.
     */
    private int handNum = 1;
    private String cbj = null;
    private PolicyChartData policyData;
    private CostUnlimitedChart refresher =
            new CostUnlimitedChart(this);

    public PolicyBhmrView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setStock(SecurityInfo stock) {
        this.stock = stock;
        // Any price given earlier through setPrice is replaced here.
        this.price = PriceSelector.pickPrice(stock, true);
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
        // The listener is called synchronously with the shared tradeSession, before the redraw is
        // queued.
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
        if (policyData != null) {
            Paint paint = getFillPaint();

            paint.setColor(resources.getColor(R.color.ql_price_down));
            drawLines(canvas, paint, policyData.line1);

            paint.setColor(resources.getColor(R.color.ql_price_up));
            drawLines(canvas, paint, policyData.line2);
            if (!TextUtils.isEmpty(policyData.breakevenText)) {
                // Same x mapping as drawLines, so it needs maxValue != minValue. Example:
                // paddingLeft 100, plotWidth 680, range 0..200, breakeven 150 gives 102 + 3.4 *
                // 150 = 612.
                float bX = paddingLeft + 2 + plotWidth /
                        (maxValue - minValue) * (policyData.breakeven - minValue);
                float bY = paddingTop + plotHeight /
                        scale * (valueRange + 0);

                paint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                paint.setTextSize(28);
                String s = "盈亏平衡点:" + policyData.breakevenText;
                // Subtracting the text width right-aligns the label so it ends at the breakeven x.
                canvas.drawText(s,bX - measureText(paint, s), bY - 8,
                        paint);
            }
        }
    }
}

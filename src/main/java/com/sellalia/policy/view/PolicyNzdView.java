/*
 * Draws a two-stock payoff chart whose data comes from SingleLegChartBuilder. setStock stores both
 * stocks and a type and picks default prices with PriceSelector, and every setter then rebuilds.
 * The built ChartData returns through setPolicyData, which copies axis bounds, labels and summary
 * texts into PolicyView's fields, notifies the listener and queues a redraw. onDraw fills the two
 * point series and places the breakeven label on the zero line, right- or left-aligned depending
 * on type.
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
import com.sellalia.policy.balance.PriceSelector;
import com.sellalia.policy.balance.SingleLegChartBuilder;

public class PolicyNzdView extends PolicyView implements BalanceView {
    private SingleLegChartBuilder leftRefresher = null;
    private ChartData policyData = null;

    private SecurityInfo leftStock;
    private SecurityInfo rightStock;
    private int type;
    private int handNum = 1;
    private int leftPrice;
    private int rightPrice;

    public PolicyNzdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Built in the constructor, after super has set up resources and label lists, so no setter
        // can run before it exists.
        leftRefresher = new SingleLegChartBuilder(this);
    }

    public void setStock(SecurityInfo leftStock, SecurityInfo rightStock, int type) {
        this.leftStock = leftStock;
        this.rightStock = rightStock;
        this.type = type;
        // Type 12 picks the left price with true and the right with false; every other type does
        // the reverse.
        if (type == 12) {
            leftPrice = PriceSelector.pickPrice(leftStock, true);
            rightPrice = PriceSelector.pickPrice(rightStock, false);
        } else {
            leftPrice = PriceSelector.pickPrice(leftStock, false);
            rightPrice = PriceSelector.pickPrice(rightStock, true);
        }

        // Only leftRefresher exists, so every change, left or right, runs the same builder.
        leftRefresher.build();
    }

    public void setHandNum(int handNum) {
        this.handNum = handNum;
        leftRefresher.build();
    }

    public void setLeftPrice(int price) {
        this.leftPrice = price;
        leftRefresher.build();
    }

    public void setRightPrice(int price) {
        this.rightPrice = price;
        leftRefresher.build();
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
        xLabels.clear();
        // ChartData uses its own field names: maxX/minX bound the x axis, axisTopValue is the y at
        // the top edge and axisUnit is the y span, matching how drawLines maps points.
        xLabels.addAll(this.policyData.priceLabels);
        yLabels.clear();
        yLabels.addAll(this.policyData.profitLabels);
        this.maxValue = this.policyData.maxX;
        this.minValue = this.policyData.minX;
        this.valueRange = this.policyData.axisTopValue;
        this.scale = this.policyData.axisUnit;
        // pivotText becomes the first breakeven, and breakEven2 on the shared result is left as it
        // was.
        tradeSession.breakEven1 = policyData.pivotText;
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
        drawChart(canvas);
    }

    private void drawChart(Canvas canvas) {
        if (policyData == null) {
            return;
        }

        Paint paint = getFillPaint();

        paint.setColor(resources.getColor(R.color.ql_price_down));
        drawLines(canvas, paint, policyData.pointsA);

        paint.setColor(resources.getColor(R.color.ql_price_up));
        drawLines(canvas, paint, policyData.pointsB);
        if (!TextUtils.isEmpty(policyData.pivotText)) {
            // This reads policyData's own range, which setPolicyData also copied into the base
            // fields, so both agree. Example: plotWidth 680, min 0, max 100, pivot 25 gives
            // bX = 100 + 2 + 170 = 272.
            float bX = paddingLeft + 2 + plotWidth /
                    (policyData.maxX - policyData.minX) * (policyData.pivot - policyData.minX);
            // This is the zero-profit row in pixels, paddingTop + axisTopValue * plotHeight /
            // axisUnit. Example: 20 + 100 * 400 / 200 = 220.
            float bY = paddingTop + plotHeight /
                    policyData.axisUnit * (policyData.axisTopValue + 0);

            paint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            paint.setTextSize(28);
            String s = "盈亏平衡点:" + policyData.pivotText;
            // Type 12 ends the label at the pivot so it extends leftwards; other types start it
            // there and extend rightwards.
            if (type == 12) {
                canvas.drawText(s, bX - measureText(paint, s), bY - 8,
                        paint);
            } else {
                canvas.drawText(s, bX, bY - 8,
                        paint);
            }
        }

    }
}

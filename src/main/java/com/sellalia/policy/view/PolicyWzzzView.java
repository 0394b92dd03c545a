/*
 * Holds two SecurityInfo objects, handNum and two prices, and draws the profit-and-loss chart
 * produced from them. Every setter stores its input and then calls calculate on a
 * ProfitBalancePoints object built with this view, which can read the inputs through the
 * BalanceView getters. setPolicyData takes a ChartData, copies chartMaxX, chartMinX, yTop, yRange
 * and labels into fields inherited from PolicyView, and hands the balance-point and extreme values
 * to the result listener before invalidating. onDraw draws the loss and profit lines, then places
 * each balance-point label by testing whether the other point is zero.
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
import com.sellalia.policy.balance.ProfitBalancePoints;
import com.sellalia.utils.LogUtils;

public class PolicyWzzzView extends PolicyView implements BalanceView {
	private SecurityInfo leftStock = null;
	private SecurityInfo rightStock = null;
	private ChartData policyData = null;

	private int handNum = 1; // 手数
	private int leftPrice, rightPrice;

	/**
	 * Each setter calls calculate only after assigning, so the calculation sees the new value.
	 */
	private ProfitBalancePoints updater = new ProfitBalancePoints(this);

	public PolicyWzzzView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStock(SecurityInfo leftStock, SecurityInfo rightStock) {
		this.leftStock = leftStock;
		this.rightStock = rightStock;
		// Both prices are re-picked from the new stocks, overwriting earlier setLeftPrice or
		// setRightPrice calls. The left stock passes true and the right stock passes false.
		leftPrice = PriceSelector.pickPrice(leftStock, true);
		rightPrice = PriceSelector.pickPrice(rightStock, false);
		updater.calculate();
	}

	public void setHandNum(int handNum) {
		this.handNum = handNum;
		updater.calculate();
	}

	public void setLeftPrice(int leftPrice) {
		this.leftPrice = leftPrice;
		updater.calculate();
	}

	public void setRightPrice(int rightPrice) {
		this.rightPrice = rightPrice;
		updater.calculate();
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
		return 0;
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
	public void setPolicyData(ChartData policyData) {
		this.policyData = policyData;
		// Cleared before refilling so no earlier labels remain. policyData must be non-null here.
		xLabels.clear();
		xLabels.addAll(policyData.xLabels);
		yLabels.clear();
		yLabels.addAll(policyData.yLabels);
		maxValue = this.policyData.chartMaxX;
		minValue = this.policyData.chartMinX;
		valueRange = this.policyData.yTop;
		scale = this.policyData.yRange;

		// tradeSession.maxGain and maxLoss take ChartData's maxValue and minValue. These differ
		// from the view's own maxValue and minValue fields, which were set from chartMaxX and
		// chartMinX just above.
		tradeSession.breakEven1 = policyData.balancePoint1Text;
		tradeSession.breakEven2 = policyData.balancePoint2Text;
		tradeSession.maxGain = policyData.maxValue;
		tradeSession.maxLoss = policyData.minValue;
		// The texts are set first so onResult reports this data. A null listener only skips the
		// notice.
		if (resultListener != null) {
			resultListener.onResult(tradeSession);
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (policyData != null) {
			drawFrame(canvas);
		}
	}

	/* 画盈亏走势图 */
	private void drawFrame(Canvas canvas) {
		Paint linePaint = getFillPaint();
		String profitBalancePrice = "";
		float textX = 0f, textY = 0f;

		/* 绘图 */
		linePaint.setColor(resources.getColor(R.color.ql_price_down)); // 亏损
		// Loss points are drawn first and profit points over them.
		drawLines(canvas, linePaint, policyData.lossPoints);

		linePaint.setColor(resources.getColor(R.color.ql_price_up)); // 盈利
		drawLines(canvas, linePaint, policyData.profitPoints);

		if (!TextUtils.isEmpty(policyData.balancePoint1Text)) {
			profitBalancePrice = "盈亏平衡点:" + policyData.balancePoint1Text;
			linePaint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
			linePaint.setTextSize(28);
			// A balancePoint2 of 0 means only point 1 exists. Its label then ends at the point and
			// is lifted 8 px. Otherwise it ends at the chart's right edge, one text height lower.
			if (policyData.balancePoint2 == 0) {
				LogUtils.info("---------只有盈亏平衡点1---------");
				// Assumes maxValue > minValue. For example, width 600, min 10, max 40 and value 25
				// put the point 300 px right of paddingLeft + 2, and the text ends there.
				textX = paddingLeft + 2 + plotWidth / (maxValue - minValue) * (policyData.balancePoint1 - minValue)
						- measureText(linePaint, profitBalancePrice);
				textY = (plotHeight / scale * (this.valueRange)) + this.paddingTop - 8;
			} else {
				// For example, plotWidth 500 and a text 120 px wide start the label at paddingLeft
				// + 382.
				textX = paddingLeft + 2 + plotWidth - measureText(linePaint, profitBalancePrice);
				textY = (plotHeight / scale * (this.valueRange)) + this.paddingTop
						+ getTextHeight(linePaint);
			}
			canvas.drawText(profitBalancePrice, textX, textY, linePaint);
		}

		if (!TextUtils.isEmpty(policyData.balancePoint2Text)) {
			profitBalancePrice = "盈亏平衡点:" + policyData.balancePoint2Text;
			linePaint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
			linePaint.setTextSize(28);
			// A balancePoint1 of 0 means only point 2 exists, and its label ends at the point.
			// Otherwise it starts at the point and runs to the right.
			if (policyData.balancePoint1 == 0) {
				LogUtils.info("---------只有盈亏平衡点2---------");
				textX = paddingLeft + 2 + plotWidth / (maxValue - minValue) * (policyData.balancePoint2 - minValue)
						- measureText(linePaint, profitBalancePrice);
				// Label 2 stays on the baseline row in both branches, with no 8 px lift.
				textY = (plotHeight / scale * (this.valueRange)) + this.paddingTop;
			} else {
				// For example, width 400, min 0, max 100 and balancePoint2 75 start the label at
				// paddingLeft + 302.
				textX = paddingLeft + 2 + plotWidth / (maxValue - minValue) * (policyData.balancePoint2 - minValue);
				textY = (plotHeight / scale * (this.valueRange)) + this.paddingTop;
			}
			canvas.drawText(profitBalancePrice, textX, textY, linePaint);
		}
	}
}

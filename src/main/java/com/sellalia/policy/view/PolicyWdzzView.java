/*
 * Holds two SecurityInfo objects, handNum and two prices, and draws the profit-and-loss chart
 * computed from them. Every setter stores its value and then calls calculate on a
 * ProfitBalanceCalculator that was given this view and can read the inputs through the BalanceView
 * getters. setPolicyData takes a ChartData and copies its virtual x bounds, zeroY, yRange and
 * labels into fields inherited from PolicyView. It then passes the break-even and profit texts on
 * to the result listener and invalidates. onDraw draws the loss and profit lines, then places each
 * break-even label according to which break-even value is zero.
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
import com.sellalia.policy.balance.ProfitBalanceCalculator;
import com.sellalia.utils.LogUtils;

public class PolicyWdzzView extends PolicyView implements BalanceView {
	/**
	 * These are null until setStock runs, and the getters return them unchanged.
	 */
	private SecurityInfo leftStock = null;
	private SecurityInfo rightStock = null;
	private ChartData policyData = null;

	private int handNum = 1;
	private int leftPrice, rightPrice;

	/**
	 * Built with this view. Each setter calls calculate after storing its value, so the calculator
	 * sees the current inputs.
	 */
	private ProfitBalanceCalculator updater = new ProfitBalanceCalculator(this);

	public PolicyWdzzView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStock(SecurityInfo leftStock, SecurityInfo rightStock) {
		this.leftStock = leftStock;
		this.rightStock = rightStock;
		// Resets both prices from the new stocks, overwriting earlier setLeftPrice or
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
		// Clearing first keeps labels from earlier data out of the chart. policyData is
		// dereferenced directly, so it must be non-null.
		xLabels.clear();
		xLabels.addAll(policyData.xLabels);
		yLabels.clear();
		yLabels.addAll(policyData.yLabels);
		maxValue = this.policyData.virtualMaxX;
		minValue = this.policyData.virtualMinX;
		// drawFrame combines these into the baseline row: plotHeight / scale * valueRange +
		// paddingTop.
		valueRange = this.policyData.zeroY;
		scale = this.policyData.yRange;

		tradeSession.breakEven1 = policyData.breakEven1Text;
		tradeSession.breakEven2 = policyData.breakEven2Text;
		tradeSession.maxGain = policyData.maxProfitText;
		tradeSession.maxLoss = policyData.minProfitText;
		// tradeSession is filled before the listener call, so onResult gets this data's texts.
		// With a null listener only the redraw happens.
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
		float w = 0f, h = 0f;
		float x = 0f, y = 0f;
		/* 绘图 */
		linePaint.setColor(resources.getColor(R.color.ql_price_down)); // 亏损
		// The loss points are drawn first and the profit points over them.
		drawLines(canvas, linePaint, policyData.lossPoints);

		linePaint.setColor(resources.getColor(R.color.ql_price_up)); // 盈利
		drawLines(canvas, linePaint, policyData.profitPoints);

		if (!TextUtils.isEmpty(policyData.breakEven1Text)) {
			profitBalancePrice = "盈亏平衡点:" + policyData.breakEven1Text;
			linePaint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
			linePaint.setTextSize(28);
			// A breakEven2 of 0 means only point 1 exists, so its label starts at point 1's x.
			// Otherwise it is pinned to the left edge and point 2's label takes the right side.
			if (policyData.breakEven2 == 0) {
				LogUtils.info("---------只有盈亏平衡点1---------");
				w = paddingLeft + 2;
				// For example, width 500, min 0, max 100 and breakEven1 40 give h = 200, so the
				// label starts at paddingLeft + 202.
				h = plotWidth / (maxValue - minValue) * (policyData.breakEven1 - minValue);
				x = w + h;
			} else {
				x = paddingLeft + 2;
			}
			// Label 1 sits on the baseline row in both branches, with no vertical offset.
			y = (plotHeight / scale * (this.valueRange)) + this.paddingTop;
			
			canvas.drawText(profitBalancePrice, x, y, linePaint);
		}
		
		if (!TextUtils.isEmpty(policyData.breakEven2Text)) {
			profitBalancePrice = "盈亏平衡点:" + policyData.breakEven2Text;
			linePaint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
			linePaint.setTextSize(28);
			// A breakEven1 of 0 means only point 2 exists, so its label starts at point 2's own
			// x.
			if (policyData.breakEven1 == 0) {
				LogUtils.info("---------只有盈亏平衡点2---------");
				w = paddingLeft + 2;
				h = plotWidth / (maxValue - minValue) * (policyData.breakEven2 - minValue);
				x = w + h;
				y = (plotHeight / scale * (this.valueRange)) + this.paddingTop;
			} else {
				// With both points, label 2 ends at the chart's right edge and drops one text
				// height, so it stays clear of label 1 at the left. For example, plotWidth 600 and
				// a text 150 px wide start it at paddingLeft + 452.
				x = paddingLeft + 2 + plotWidth - measureText(linePaint, profitBalancePrice);
				y = (plotHeight / scale * (this.valueRange)) + this.paddingTop+ getTextHeight(linePaint);
			}
			canvas.drawText(profitBalancePrice, x, y, linePaint);
		}
	}
}

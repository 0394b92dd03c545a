/*
 * Stores the inputs for a two-security profit-and-loss chart: two SecurityInfo objects, handNum
 * and two prices. After storing each input, the setters call updateChart on a
 * ProfitChartController built with this view, which can read them back through the BalanceView
 * getters. setPolicyData takes a ChartData and copies maxX, minX, sectionValue, stepValue and
 * labels into fields inherited from PolicyView. It then reports the break-even and extreme texts
 * to the result listener and invalidates. onDraw then draws three point lists and up to two
 * break-even labels.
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
import com.sellalia.policy.balance.ProfitChartController;

public class PolicyWzView extends PolicyView implements BalanceView {
	private SecurityInfo leftStock = null;
	private SecurityInfo rightStock = null;
	private ChartData policyData = null;

	private int handNum = 1; // 手数
	private int leftPrice, rightPrice;

	/**
	 * Each setter calls updateChart after its assignment, never before, so the controller works
	 * from current inputs.
	 */
	private ProfitChartController updater = new ProfitChartController(this);

	public PolicyWzView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStock(SecurityInfo leftStock, SecurityInfo rightStock) {
		this.leftStock = leftStock;
		this.rightStock = rightStock;
		// Replaces both prices with the ones picked from the new stocks, discarding earlier
		// setLeftPrice or setRightPrice values. The left stock passes true and the right stock
		// passes false.
		leftPrice = PriceSelector.pickPrice(leftStock, true);
		rightPrice = PriceSelector.pickPrice(rightStock, false);
		updater.updateChart();
	}

	public void setHandNum(int handNum) {
		this.handNum = handNum;
		updater.updateChart();
	}

	public void setLeftPrice(int leftPrice) {
		this.leftPrice = leftPrice;
		updater.updateChart();
	}

	public void setRightPrice(int rightPrice) {
		this.rightPrice = rightPrice;
		updater.updateChart();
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
		// The lists are emptied first so earlier labels are dropped. policyData is read without a
		// null check.
		xLabels.clear();
		xLabels.addAll(policyData.xLabels);
		yLabels.clear();
		yLabels.addAll(policyData.labels);
		maxValue = this.policyData.maxX;
		minValue = this.policyData.minX;
		// drawFrame uses these for the baseline row: plotHeight / stepValue * sectionValue +
		// paddingTop.
		valueRange = this.policyData.sectionValue;
		scale = this.policyData.stepValue;

		tradeSession.breakEven1 = policyData.ykphText;
		tradeSession.breakEven2 = policyData.ykphText2;
		tradeSession.maxGain = policyData.maxText;
		tradeSession.maxLoss = policyData.minText;
		// The session texts are set before onResult runs, so the listener sees this data.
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
		// pointsB is drawn in the loss colour, pointsA in the profit colour, then pointsC in the
		// loss colour again, each over the last.
		drawLines(canvas, linePaint, policyData.pointsB);

		linePaint.setColor(resources.getColor(R.color.ql_price_up)); // 盈利
		drawLines(canvas, linePaint, policyData.pointsA);

		linePaint.setColor(resources.getColor(R.color.ql_price_down));
		drawLines(canvas, linePaint, policyData.pointsC);

		if (!TextUtils.isEmpty(policyData.ykphText)) {
			profitBalancePrice = "盈亏平衡点:" + policyData.ykphText;
			linePaint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
			linePaint.setTextSize(28);
			w = paddingLeft + 2;
			// With pointsC empty, the label ends at ykph's x. For example, width 300, min 0, max
			// 60 and ykph 30 give h = 150. Otherwise the label starts at the left edge.
			if (policyData.pointsC.size() == 0) {
				h = plotWidth / (maxValue - minValue) * (policyData.ykph - minValue);
				x = w + h - measureText(linePaint, profitBalancePrice);
			} else {
				x = w;
			}
			// Subtracting 0 leaves valueRange unchanged. Label 1 sits on the baseline row and is
			// lifted 8 px when drawn.
			y = (plotHeight / scale * (this.valueRange - 0)) + this.paddingTop;
			canvas.drawText(profitBalancePrice, x, y - 8, linePaint);
		}

		if (!TextUtils.isEmpty(policyData.ykphText2)) {
			profitBalancePrice = "盈亏平衡点:" + policyData.ykphText2;
			linePaint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
			linePaint.setTextSize(28);
			w = paddingLeft + 2;
			h = plotWidth / (maxValue - minValue) * (policyData.ykph2 - minValue);
			x = w + h;
			y = (plotHeight / scale * (this.valueRange - 0)) + this.paddingTop
					+ getTextHeight(linePaint);
			// Label 2 ends 10 px left of ykph2's x and sits one text height below the baseline
			// row.
			x = x - measureText(linePaint, profitBalancePrice) - 10;
			canvas.drawText(profitBalancePrice, x, y, linePaint);
		}
	}
}

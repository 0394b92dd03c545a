/*
 * Computes nothing itself: it holds the inputs for a profit-and-loss chart of two securities and
 * draws the result. The inputs are two SecurityInfo objects, handNum, and a left and a right
 * price. Each setter stores its value and then calls calculate on a ProfitLossPresenter built with
 * this view, which can read the inputs back through the public BalanceView getters. setPolicyData
 * takes a ChartData, copies its axis bounds and labels into fields inherited from PolicyView,
 * passes its break-even and extreme texts to the result listener, and invalidates. onDraw draws
 * the curves and break-even labels only after data has arrived.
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
import com.sellalia.policy.balance.ProfitLossPresenter;

public class PolicyWdView extends PolicyView implements BalanceView {
	private static final String TAG = PolicyWdView.class.getSimpleName();

	/**
	 * Both stay null until setStock runs, so getLeftStock and getRightStock return null before
	 * then.
	 */
	private SecurityInfo leftStock = null;
	private SecurityInfo rightStock = null;
	private ChartData policyData = null;

	private int handNum = 1;
	private int leftPrice, rightPrice;

	/**
	 * Each setter below calls calculate after storing its value, so the field is already current
	 * when the presenter runs.
	 */
	private ProfitLossPresenter updater = new ProfitLossPresenter(this);

	public PolicyWdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStock(SecurityInfo leftStock, SecurityInfo rightStock) {
		this.leftStock = leftStock;
		this.rightStock = rightStock;
		// The stocks' picked prices overwrite any prices set earlier with setLeftPrice or
		// setRightPrice. The left stock passes true and the right stock passes false.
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
		// The lists are cleared before refilling so labels from earlier data do not pile up.
		// policyData must be non-null, because its fields are read without a check.
		xLabels.clear();
		xLabels.addAll(policyData.xLabels);
		yLabels.clear();
		yLabels.addAll(policyData.labels);
		maxValue = this.policyData.maxXValue;
		minValue = this.policyData.minXValue;
		valueRange = this.policyData.unitStep;
		scale = this.policyData.yRange;

		// tradeSession is filled before the listener is told, so onResult sees this data's texts.
		// With no listener the notice is skipped and only the redraw happens.
		tradeSession.breakEven1 = policyData.ykphText;
		tradeSession.breakEven2 = policyData.ykphText2;
		tradeSession.maxGain = policyData.maxText;
		tradeSession.maxLoss = policyData.minText;
		if (resultListener != null) {
			resultListener.onResult(tradeSession);
		}
		// Schedules a redraw, so onDraw draws the new policyData.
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
		// Each set is drawn over the last: lower lines in the loss colour, upper lines in the
		// profit colour, then the hatch lines in the loss colour again.
		drawLines(canvas, linePaint, policyData.lowerLines);

		linePaint.setColor(resources.getColor(R.color.ql_price_up)); // 盈利
		drawLines(canvas, linePaint, policyData.upperLines);

		linePaint.setColor(resources.getColor(R.color.ql_price_down));
		drawLines(canvas, linePaint, policyData.hatchLines);

		if (!TextUtils.isEmpty(policyData.ykphText)) {
			profitBalancePrice = "盈亏平衡点:" + policyData.ykphText;
			linePaint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
			linePaint.setTextSize(28);
			w = paddingLeft + 2;
			// h is a horizontal offset: the value's share of the x range times plotWidth. For
			// example, width 400, min 0, max 80 and ykphValue 20 give h = 100, which puts the
			// point at paddingLeft + 102.
			h = plotWidth / (maxValue - minValue) * (policyData.ykphValue - minValue);
			// With no hatch lines the label starts at the point. Otherwise it ends at the point
			// and drops one text height. Both cases are lifted 8 px when drawn.
			if (policyData.hatchLines.size() == 0) {
				x = w + h;
				// Baseline row, valueRange steps of plotHeight/scale below paddingTop. For example,
				// height 400, scale 8 and valueRange 4 give paddingTop + 200.
				y = (plotHeight / scale * (this.valueRange)) + this.paddingTop;
			} else {
				x = w + h - measureText(linePaint, profitBalancePrice);
				y = (plotHeight / scale * (this.valueRange)) + this.paddingTop
						+ getTextHeight(linePaint);
			}
			canvas.drawText(profitBalancePrice, x, y - 8, linePaint);
		}

		if (!TextUtils.isEmpty(policyData.ykphText2)) {
			profitBalancePrice = "盈亏平衡点:" + policyData.ykphText2;
			linePaint.setColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
			linePaint.setTextSize(28);
			// The second label always starts at the left edge, 10 px above the baseline row,
			// whatever ykphValue2 is.
			w = paddingLeft + 2;
			x = w;
			y = (plotHeight / scale * (this.valueRange)) + this.paddingTop;
			canvas.drawText(profitBalancePrice, x, y-10, linePaint);
		}
	}
}

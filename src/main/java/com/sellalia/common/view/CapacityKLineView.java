/*
 * Stacks a translucent info popup over a full-size KLineView and fills it with the figures of the
 * bar under the user's finger. KLineView's move listener passes in the touched bar, the touch x,
 * the chart's centre x and a vertical offset. refreshPopup then shows or hides the popup, moves it
 * to the half of the view away from the finger, and rebuilds its label/value rows. Price rows use
 * priceTimes and a base price that is either the bar's open or its previous close. setMarket
 * chooses between two sets of rows. setPirceTimes and setMarket take effect at the next refresh,
 * so they should be called before the user touches the chart.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.bean.KLine;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.utils.ClickFilter;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class CapacityKLineView extends FrameLayout {

    public static String TAG = CapacityKLineView.class.getSimpleName();

    private Context context;
    private KLineView kLineView;
    private LinearLayout popupLayout;
    private CommonListAdapter<PopupRow> popupAdapter;
    private List<PopupRow> popupRows = new ArrayList<>();
    private FrameLayout.LayoutParams popupParams;
    private KLine stockData;
    private float touchX;
    private float chartCenterX;
    /**
     * Used as the popup's top margin, so the popup follows the finger vertically.
     */
    private float touchOffsetY;
    /**
     * True for markets 1 and 2. It swaps the change and open-interest rows for an amount row.
     */
    private boolean isIndexMarket;
    public boolean isShowing;
    /**
     * Defaults to 0 until setPirceTimes is called, and is passed to every price-formatting call.
     */
    public int priceTimes;
    /**
     * Divides open interest only. Volume and amount are shown without it.
     */
    public int volumeDivisor = 1;

    public CapacityKLineView(Context context) {
        super(context);
        init(context);
    }

    public CapacityKLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CapacityKLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public KLineView getKLineView() {
        return kLineView;
    }

    /**
     * Called by every constructor. The chart is added before the popup, so FrameLayout draws the
     * popup above it.
     */
    public void init(Context context) {
        this.context = context;

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        kLineView = new KLineView(context);
        kLineView.setTag("KLineView");
        addView(kLineView, layoutParams);

        setupPopup();

        kLineView.setOnMoveListener(new KLineView.OnMoveListener() {
            @Override
            public void onMove(boolean isShow, KLine data, float x, float centerX, float offsetY) {
                isShowing = isShow;
                // Also copies the visibility into a static app-wide flag that code outside this
                // view can read.
                QlMobileApp.isShow = isShow;
                stockData = data;
                touchX = x;
                chartCenterX = centerX;
                touchOffsetY = offsetY;

                // The touch state is stored first because refreshPopup reads only these fields.
                refreshPopup();
            }
        });
    }

    private void setupPopup() {
        popupLayout = new LinearLayout(context);
        popupLayout.removeAllViews();
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        // The popup's fixed width comes from the kline_popupinfo_width dimension; its height wraps
        // the rows.
        int leftPadding = (int) context.getResources().getDimension(R.dimen.kline_popupinfo_width);
        popupParams = new LayoutParams(leftPadding, LayoutParams.WRAP_CONTENT);
        popupLayout.setLayoutParams(popupParams);

        ListView listView = new ListView(context);
        listView.setDividerHeight(0);
        listView.setEnabled(false); // 手指点击的时候子条目不出现点击效果。
        popupAdapter = new CommonListAdapter<PopupRow>(context, R.layout.ql_view_trend_popup) {
            @Override
            protected void convert(ViewHolder viewHolder, PopupRow item) {
                viewHolder.setText(R.id.tv_key, item.key);

                TextView valueTextView = (TextView) viewHolder.getView(R.id.tv_value);
                valueTextView.setText(item.value.text);
                valueTextView.setTextColor(item.value.textColor);
            }
        };
        listView.setAdapter(popupAdapter);
        popupLayout.addView(listView);
        popupLayout.setBackgroundColor(Color.BLACK);
        // An alpha of 180 out of 255 leaves the black background partly see-through.
        popupLayout.getBackground().setAlpha(180);
        // Stays hidden until the first move callback reports that it should be shown.
        popupLayout.setVisibility(View.GONE);
        addView(popupLayout);
    }

    /**
     * Does nothing while no bar has been reported, so the popup stays in its previous state.
     */
    public void refreshPopup() {
        if (stockData != null) {
            LogUtils.error("isShow==" + isShowing);
            popupLayout.setVisibility(isShowing ? View.VISIBLE : View.GONE);

            // 需要设置一下手指的偏移
            popupParams.setMargins(0, (int) touchOffsetY, 0, 0);
            // Example: with the centre at 540 and a touch at 700, the popup moves to the left
            // edge. A touch at 540 or less puts it on the right.
            if (touchX > chartCenterX) {
                popupParams.gravity = Gravity.LEFT;
            } else {
                popupParams.gravity = Gravity.RIGHT;
            }
            popupLayout.setLayoutParams(popupParams);
            popupRows.clear();
            ColoredText dateText = new ColoredText(DateUtils.formatDateOrTime(stockData.date), Color.WHITE);
            // Every change and quote item is measured against the same base: the bar's open when
            // useOpenAsBase is set, otherwise its previous close.
            ColoredText rangeText = StockUtils.makeOpenCloseItem(context, stockData.close, stockData.useOpenAsBase ? stockData.open : stockData.preClose);
            ColoredText changeText = StockUtils.makeChangeItem(context, stockData.close, stockData.useOpenAsBase ? stockData.open : stockData.preClose, priceTimes, priceTimes);
            ColoredText open = StockUtils.makeQuoteItem(context, stockData.open, (stockData.useOpenAsBase ? stockData.open : stockData.preClose), priceTimes, priceTimes);
            ColoredText close = StockUtils.makeQuoteItem(context, stockData.close, (stockData.useOpenAsBase ? stockData.open : stockData.preClose), priceTimes, priceTimes);
            ColoredText high = StockUtils.makeQuoteItem(context, stockData.high, (stockData.useOpenAsBase ? stockData.open : stockData.preClose), priceTimes, priceTimes);
            ColoredText low = StockUtils.makeQuoteItem(context, stockData.low, (stockData.useOpenAsBase ? stockData.open : stockData.preClose), priceTimes, priceTimes);
            // Example: open interest 5000 with a volumeDivisor of 2 is formatted as 2500.
            ColoredText wc_num = new ColoredText(ClickFilter.formatVolume(stockData.openInterest / volumeDivisor, 1), Color.YELLOW);
            ColoredText volume = new ColoredText(ClickFilter.formatVolume(stockData.volume, 1), Color.YELLOW);
            ColoredText amount = new ColoredText(ClickFilter.formatVolume(stockData.amount, 1), Color.WHITE);

            popupRows.add(new PopupRow("日期", dateText));
            popupRows.add(new PopupRow("开盘", open));
            popupRows.add(new PopupRow("最高", high));
            popupRows.add(new PopupRow("最低", low));
            popupRows.add(new PopupRow("收盘", close));
            // Other markets get nine rows (date, open, high, low, close, change, range, volume,
            // open interest). Index markets get eight, with amount in place of change and open
            // interest.
            if (!isIndexMarket) {
                popupRows.add(new PopupRow("涨跌", changeText));
                popupRows.add(new PopupRow("幅度", rangeText));
                popupRows.add(new PopupRow("总量", volume));
                popupRows.add(new PopupRow("持仓", wc_num));
            } else {
                popupRows.add(new PopupRow("幅度", rangeText));
                popupRows.add(new PopupRow("总量", volume));
                popupRows.add(new PopupRow("金额", amount));
            }
            // The same list instance is cleared and refilled on each refresh before it is handed
            // back to the adapter.
            popupAdapter.setData(popupRows);
            popupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when no JSON is stored under "hyinfo"; otherwise returns it parsed as
     * ZxStockInfo.
     */
    public ZxStockInfo getCurStockInfo() {
        String json = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, ZxStockInfo.class);
    }

    public void setPirceTimes(int priceTimes, int volumeDivisor) {
        this.priceTimes = priceTimes;
        this.volumeDivisor = volumeDivisor;
    }

    public void setMarket(int market) {
        isIndexMarket = market == 1 || market == 2;
    }

    /**
     * Writes straight into the chart's indicatorType field.
     */
    public void setType(int type) {
        kLineView.indicatorType = type;
    }

    /**
     * One label and its coloured value in the popup list.
     */
    class PopupRow {
        public String key;
        public ColoredText value;

        public PopupRow(String key, ColoredText value) {
            this.key = key;
            this.value = value;
        }
    }

}

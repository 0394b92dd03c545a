/*
 * Lays a translucent info box over a TrendView and fills it with the values of the minute bar
 * under the user's drag. Each drag step arrives through OnMoveListener, which stores the
 * visibility flag, pointer x, horizontal midpoint and top offset. refreshPopup then places the box
 * on the side away from the pointer and rebuilds its rows. setRealStock supplies the base price,
 * decimal count and unit divisor that the rows are formatted with, and it also forwards the quote
 * to the chart. Only the two-argument constructor builds the chart and the box.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.bean.MinuteBar;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.TrendSeries;
import com.sellalia.utils.ClickFilter;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class TrendLayout extends FrameLayout {

    private Context context;
    private TrendView trendView;
    /**
     * Reference price for the popup rows. setRealStock picks stock.digits for index-like data and
     * stock.listedDate otherwise.
     */
    private int basePrice;
    private int priceScale; // 价格小数点有效位

    private boolean isIndex;
    /**
     * Divisor applied to openInterest before display. It starts at 1 so refreshPopup can divide
     * before any quote has arrived.
     */
    private int unitScale = 1;

    private MinuteBar selectedPoint;
    private float pointerX = 0;     // 指针位置
    private int popupX;             // 弹出框水平位置
    private int popupY;             // 弹出框垂直位置
    private boolean popupVisible = false;  // 弹出框是否可见

    private LinearLayout popupContainer;
    private FrameLayout.LayoutParams popupParams;
    private List<PopupItem> popupItems = new ArrayList<PopupItem>();
    private CommonListAdapter<PopupItem> popupAdapter;

    /**
     * One popup row: a fixed label and a value that carries its own text colour.
     */
    public class PopupItem {
        public String label;
        public ColoredText value;

        public PopupItem(String label, ColoredText value) {
            this.label = label;
            this.value = value;
        }
    }

    public TrendLayout(Context context) {
        super(context);
        this.context = context;
    }

    public TrendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        trendView = new TrendView(context);
        addView(trendView);

        popupContainer = new LinearLayout(context);
        popupContainer.removeAllViews();
        popupContainer.setOrientation(LinearLayout.VERTICAL);
        // The box has a fixed width from resources and wraps its height to the rows. refreshPopup
        // later changes the margin and gravity on this same params object.
        int width = (int)context.getResources().getDimension(R.dimen.popupinfo_width);
        popupParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        popupContainer.setLayoutParams(popupParams);

        ListView listView = new ListView(context);
        listView.setDividerHeight(0);
        // Disabled so its rows cannot be clicked or selected; the list only displays values.
        listView.setEnabled(false);
        popupAdapter = new CommonListAdapter<PopupItem>(context, R.layout.ql_view_trend_popup) {
            @Override
            protected void convert(ViewHolder holder, PopupItem item) {
                holder.setText(R.id.tv_key, item.label);
                TextView tvVale = (TextView)holder.getView(R.id.tv_value);
                tvVale.setText(item.value.text);
                tvVale.setTextColor(item.value.textColor);
            }
        };
        listView.setAdapter(popupAdapter);
        popupContainer.addView(listView);
        popupContainer.setBackgroundColor(Color.BLACK);
        // An alpha of 200 out of 255 keeps the chart faintly visible through the black box.
        popupContainer.getBackground().setAlpha(200);
        // Stays hidden until a drag reports showLine as true.
        popupContainer.setVisibility(View.GONE);
        addView(popupContainer);

        // 监听拖动
        trendView.setOnMoveListener(new TrendView.OnMoveListener() {
            @Override
            public void onMove(boolean showLine, MinuteBar selectedPoint, float x, float leftPad, float topPad) {
                // The leftPad argument receives the chart's midX. popupX is therefore the
                // horizontal midpoint used to choose a side, not a padding.
                popupVisible = showLine;
                TrendLayout.this.selectedPoint = selectedPoint;
                pointerX = x;
                popupX = (int)leftPad;
                popupY = (int)topPad;
                refreshPopup();
            }
        });
    }

    public void setTrendData(TrendSeries trend, int yesterdayClose) {
        if (trendView != null) {
            trendView.setTrendData(trend, yesterdayClose);
        }
    }

    public void setRealStock(SecurityInfo stock) {
        if (trendView != null && stock != null) {
            // dataType 1 or 2 takes the index branch. That branch uses a different base field, and
            // in the popup it shows an amount row instead of the change and open-interest rows.
            isIndex = stock.dataType == 1 || stock.dataType == 2;
            basePrice = isIndex ? stock.digits : stock.listedDate;
            priceScale = stock.state;
            // flags is narrowed to short. refreshPopup divides openInterest by it.
            unitScale = stock.flags.shortValue();
            trendView.setRealStock(stock);
        }
    }

    public void refreshPopup() {
        // Nothing happens until a drag has selected a bar. After that, every call also applies
        // popupVisible, which is how lifting the finger hides the box.
        if (trendView != null && selectedPoint != null) {
            // 调整信息框位置
            popupContainer.setVisibility(popupVisible ? View.VISIBLE : View.GONE);
            popupParams.setMargins(0, popupY, 0, 0);
            // The box goes to the side away from the pointer. With midX 400, a pointer at 520
            // places it on the left and a pointer at 300 places it on the right.
            if (pointerX > popupX) {
                popupParams.gravity = Gravity.LEFT;
            } else {
                popupParams.gravity = Gravity.RIGHT;
            }
            popupContainer.setLayoutParams(popupParams);

            // 更新信息框内容
            popupItems.clear();
            // Row values are read from the chart's own selectedPoint, which is the same bar the
            // listener just passed in.
            ColoredText time = new ColoredText(trendView.selectedPoint.time, Color.WHITE);
            ColoredText nowPrice = StockUtils.makeQuoteItem(context, trendView.selectedPoint.price, basePrice, priceScale, priceScale);
            // The average price is formatted with 4 as its source scale, while the latest price
            // uses priceScale. This matches TrendView, which divides avgPrice by 10^(4 −
            // decimals).
            ColoredText avgPrice = StockUtils.makeQuoteItem(context, trendView.selectedPoint.avgPrice, basePrice, 4, priceScale);
            ColoredText vol = new ColoredText(ClickFilter.formatVolume(trendView.selectedPoint.volume, 1), Color.YELLOW);
            ColoredText range = StockUtils.makeOpenCloseItem(context, trendView.selectedPoint.price, basePrice);
            ColoredText vary = StockUtils.makeChangeItem(context, trendView.selectedPoint.price, basePrice, priceScale, priceScale);
            popupItems.add(new PopupItem("时间", time));
            popupItems.add(new PopupItem("最新", nowPrice));
            popupItems.add(new PopupItem("均价", avgPrice));
            if (isIndex) {
                // For index data, the money row shows amount passed to formatVolume with 100, and
                // no change row is added.
                ColoredText amt = new ColoredText(ClickFilter.formatVolume(trendView.selectedPoint.amount, 100), Color.YELLOW);
                popupItems.add(new PopupItem("幅度", range));
                popupItems.add(new PopupItem("总量", vol));
                popupItems.add(new PopupItem("金额", amt));
            } else {
                // Non-index data shows openInterest divided by unitScale instead of amount.
                // Integer division drops the remainder: 1234 with unitScale 10 shows 123.
                ColoredText amt = new ColoredText(ClickFilter.formatVolume(trendView.selectedPoint.openInterest / unitScale, 1), Color.YELLOW);
                popupItems.add(new PopupItem("涨跌", vary));
                popupItems.add(new PopupItem("幅度", range));
                popupItems.add(new PopupItem("总量", vol));
                popupItems.add(new PopupItem("持仓", amt));
            }
            // Rows are rebuilt from scratch on each refresh after the clear above. That gives six
            // rows for index data and seven otherwise.
            popupAdapter.setData(popupItems);
        }
    }
}

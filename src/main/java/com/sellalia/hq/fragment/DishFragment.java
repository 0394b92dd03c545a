/*
 * Shows a ten-row price ladder for the instrument saved as JSON under "hyinfo". initData fills the
 * rows with empty placeholders. onResume, setUserVisibleHint and onHiddenChanged call
 * requestQuote, which routes app.mHqNet's replies to this fragment's handler and sends the code
 * query. handleUiMessage passes matching quotes to updateLevels, which rebuilds the rows and the
 * price, change and change-rate views. The host must be SubMainActivity, because several callbacks
 * cast to it.
 */
package com.sellalia.hq.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.bean.FiveLevelItem;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.ClickFilter;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 五档: the five-level book of the instrument stored under "hyinfo", from the quote reply
 * [145,10] and its pushes. The sell levels run 卖5 to 卖1 above the buy levels 买1 to 买5. Tapping a
 * level switches SubMainActivity to its trade page with that level's price.
 */
public class DishFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = DishFragment.class.getSimpleName();

    /**
     * Index i names row i in both initData and updateLevels; 卖1 is index 4, the row after which
     * the divider is drawn.
     */
    private static final String[] LEVEL_NAMES = {"卖5", "卖4", "卖3", "卖2", "卖1", "买1", "买2", "买3", "买4", "买5"};

    private TextView nowPriceView;
    private TextView changeView;
    private TextView changeRateView;
    private ListView listView;

    /**
     * Backs the adapter. updateLevels clears and refills it, and onItemClick reads it by list
     * position.
     */
    private List<FiveLevelItem> levels = new ArrayList<>();
    private CommonListAdapter<FiveLevelItem> levelAdapter;

    public static DishFragment initFragment() {
        return new DishFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_dish;
    }

    @Override
    public void initViews() {
        nowPriceView = (TextView) rootView.findViewById(R.id.tv_nowPrice);
        changeView = (TextView) rootView.findViewById(R.id.tv_zd);
        changeRateView = (TextView) rootView.findViewById(R.id.tv_fd);
        listView = (ListView) rootView.findViewById(R.id.lv_dish);
    }

    @Override
    public void initData() {
        // Empty levels until the first quote arrives.
        for (String name : LEVEL_NAMES) {
            // A null price and an empty volume make convert show "- - - -" in both columns.
            levels.add(new FiveLevelItem(name, null, ""));
        }
        levelAdapter = new CommonListAdapter<FiveLevelItem>(context, R.layout.ql_item_listview_five_disc, levels) {
            @Override
            protected void convert(ViewHolder holder, FiveLevelItem item) {
                holder.setText(R.id.tv_name, item.name);
                TextView priceView = (TextView) holder.getView(R.id.tv_price);
                priceView.setText(item.price == null ? "- - - -" : item.price.text);
                if (item.price != null) {
                    priceView.setTextColor(item.price.textColor);
                }
                holder.setText(R.id.tv_num, TextUtils.isEmpty(item.volume) ? "- - - -" : item.volume);
                // Row 4 is 卖1, the last sell level; the divider parts sells from buys.
                holder.getView(R.id.divider_line).setVisibility(holder.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };
        listView.setAdapter(levelAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This cast has no check, so only SubMainActivity may host this fragment.
        SubMainActivity activity = (SubMainActivity) getActivity();
        // Requests only while tab 1 is checked, the drawer is closed and this page is not hidden.
        if (activity.checkedId == 1 && !activity.drawerOpen && !isHidden()) {
            requestQuote();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint can arrive before the fragment is attached; the null check skips the request
        // then. The same three conditions as in onResume apply.
        if (isVisibleToUser && getActivity() != null) {
            SubMainActivity activity = (SubMainActivity) getActivity();
            if (activity.checkedId == 1 && !activity.drawerOpen && !isHidden()) {
                requestQuote();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing the page again always requests, without the tab or drawer checks.
            requestQuote();
        }
    }

    private void requestQuote() {
        ZxStockInfo hyInfo = getHyInfo();
        // Without a saved instrument no request is sent, and the rows stay as they are.
        if (hyInfo == null) {
            return;
        }
        // Pointing the shared connection at this handler makes its replies land in
        // handleUiMessage.
        app.mHqNet.setHandler(handler);
        QuoteRequests.sendCodeNameQuery10(app.mHqNet, hyInfo.market, hyInfo.code);
    }

    @Override
    public void handleUiMessage(Message msg) {
        LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // The reply (100) and the pushes (101) carry the same quote.
        if ((msg.what == 100 || msg.what == 101) && msg.arg1 == 10 && msg.obj instanceof SecurityInfo) {
            updateLevels((SecurityInfo) msg.obj);
        }
    }

    private void updateLevels(SecurityInfo security) {
        // A reply can arrive after the fragment is detached. Without an activity there is no
        // context to format with, so the reply is dropped.
        if (getActivity() == null) {
            return;
        }
        ZxStockInfo hyInfo = getHyInfo();
        // Market 1 is assumed when no instrument is saved.
        byte market = hyInfo == null ? 1 : hyInfo.market;
        // Stocks are coloured against the previous close, other markets against the previous
        // settlement, as on the trend page.
        int base = (market == 1 || market == 2) ? security.digits : security.preSettle;
        int decimals = security.state;
        short unit = security.flags.shortValue();

        // A level without a price (0) stays empty.
        levels.clear();
        // Sells are added in reverse: i = 4 gives 卖5 with askPrices[4], and i = 0 gives 卖1 with
        // askPrices[0], so askPrices[0] lands on row 4 beside the divider.
        for (int i = 4; i >= 0; i--) {
            levels.add(new FiveLevelItem(LEVEL_NAMES[4 - i],
                    security.askPrices[i] == 0 ? null : StockUtils.makeSignedItem(context, security.askPrices[i], base, decimals, decimals),
                    security.askPrices[i] == 0 ? "" : ClickFilter.formatVolume(security.askVolumes[i], unit)));
        }
        // Buys keep array order: bidPrices[0] becomes 买1 on row 5, just under the divider.
        for (int i = 0; i < 5; i++) {
            levels.add(new FiveLevelItem(LEVEL_NAMES[5 + i],
                    security.bidPrices[i] == 0 ? null : StockUtils.makeSignedItem(context, security.bidPrices[i], base, decimals, decimals),
                    security.bidPrices[i] == 0 ? "" : ClickFilter.formatVolume(security.bidVolumes[i], unit)));
        }
        levelAdapter.setData(levels);

        ColoredText now = StockUtils.makeQuoteItem(context, security.tradeDate, base, decimals, decimals);
        nowPriceView.setText(now.text);
        nowPriceView.setTextColor(now.textColor);
        ColoredText change = StockUtils.makeColoredItem(context, security.change, decimals, decimals, true);
        changeView.setText(change.text);
        changeView.setTextColor(change.textColor);
        // The change rate always gets two decimals and an appended percent sign.
        ColoredText rate = StockUtils.makeColoredItem(context, security.changeRate, 2, 2, true);
        changeRateView.setText(rate.text + "%");
        changeRateView.setTextColor(rate.textColor);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes levels directly, with rows 0 to 9 matching LEVEL_NAMES.
        FiveLevelItem item = levels.get(position);
        // An empty level has no price to take over.
        if (item.price != null) {
            ((SubMainActivity) getActivity()).showDishPrice(item.price.text);
        }
    }

    /**
     * A null or empty "hyinfo" value returns null.
     */
    public ZxStockInfo getHyInfo() {
        String hyinfo = app.spUtils.getString("hyinfo");
        // Parsed from JSON on each call, so a changed "hyinfo" takes effect at the next request or
        // update.
        return TextUtils.isEmpty(hyinfo) ? null : new Gson().fromJson(hyinfo, ZxStockInfo.class);
    }
}

/*
 * Shows up to 50 detail records for the instrument whose JSON is stored under "hyinfo", then
 * appends rows as pushed updates arrive. Showing the fragment (resume, visible hint, un-hide)
 * calls requestDetailPage, which sends query 14. That reply stores the records and sends query 10,
 * whose reply makes applyInitialData turn the delta-coded records into absolute values and bind
 * the adapter. Later pushes go to appendPushData, which adds a row only when the total has changed
 * since the previous message. Markets 1 and 2 switch the columns to a different set.
 */
package com.sellalia.hq.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountBean;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.bean.DetailRecord;
import com.sellalia.common.bean.ListResponse;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.ClickFilter;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.List;

public class DetailFragment extends BaseFragment {
    private static final String TAG8 = DetailFragment.class.getSimpleName();

    /**
     * Filled from the query-14 reply, then changed in place: applyInitialData rebuilds its values
     * and appendPushData adds and drops rows.
     */
    private List<DetailRecord> details;
    // Whether the running sums have already been applied to the current details list.
    private boolean detailsRebuilt = false;
    private CommonListAdapter<DetailRecord> detailAdapter;
    private boolean isFutures = false;

    private ListView listView;
    private TextView labelXl, labelCangcha, labelXz;

    /**
     * Colour for unchanged values, read once in initViews for R.color.ql_text_main.
     */
    private int defaultTextColor;

    /**
     * Totals from the last SecurityInfo seen. Each push is diffed against them, and they are reset
     * from the query-10 reply. lastHolding has no initialiser and starts at the default 0.
     */
    public long lastHolding, lastTotalVolume = 0;

    public static DetailFragment initFragment() {
        return new DetailFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_detail;
    }

    @Override
    public void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_detail);

        labelXl = (TextView) rootView.findViewById(R.id.tv_xl);
        labelCangcha = (TextView) rootView.findViewById(R.id.tv_cangcha);
        labelXz = (TextView) rootView.findViewById(R.id.tv_xz);

        defaultTextColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
    }

    @Override
    public void initData() {
        ZxStockInfo hyInfo = getHyInfo();
        // A missing "hyinfo" counts as not futures. For futures the first two headers are
        // relabelled and the third column is hidden, matching what convert fills in.
        isFutures = hyInfo != null && (hyInfo.market == 1 || hyInfo.market == 2);
        if (isFutures) {
            labelXl.setText("涨跌");
            labelCangcha.setText("手数");
            labelXz.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is SubMainActivity; data is requested only when checkedId is 0, the
        // drawer is closed and the fragment is not hidden.
        SubMainActivity activity = (SubMainActivity) getActivity();
        LogUtils.debug(TAG8, "checkId:" + activity.checkedId);
        if (activity.checkedId == 0 && !activity.drawerOpen && !isHidden()) {
            requestDetailPage(getHyInfo());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // The hint can arrive before the fragment is attached, when there is no activity to
            // check, so nothing is requested then.
            if (getActivity() == null) return;
            SubMainActivity activity = (SubMainActivity) getActivity();
            LogUtils.debug(TAG8, "setUserVisibleHint=checkId:" + activity.checkedId);
            if (activity.checkedId == 0 && !activity.drawerOpen && !isHidden()) {
                requestDetailPage(getHyInfo());
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void handleUiMessage(Message msg) {
        LogUtils.info(TAG8, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // The record list is kept and detailsRebuilt is cleared, so the query-10 reply
                // that follows rebuilds these new records.
                if (msg.arg1 == 14) {
                    if (msg.obj instanceof ListResponse) {
                        ListResponse mStockListAck = (ListResponse) msg.obj;
                        details = mStockListAck.records;
                        detailsRebuilt = false;
                        requestDetailData(getHyInfo());
                    }
                } else if (msg.arg1 == 10) {
                    // Records have to be present before this reply is useful; applyInitialData
                    // returns at once if details is null or empty.
                    SecurityInfo info = (SecurityInfo) msg.obj;
                    applyInitialData(info);
                }
                break;
            case 101:
                if (msg.arg1 == 10 && msg.obj instanceof SecurityInfo) {
                    SecurityInfo stockInfo = (SecurityInfo) msg.obj;
                    appendPushData(stockInfo);
                }
                break;
        }
    }

    private void requestDetailData(ZxStockInfo info) {
        byte market = info.market;
        String stockCode = info.code;

        // Points the shared connection at this fragment's handler before each request, so the
        // reply comes here.
        app.mHqNet.setHandler(handler);
        QuoteRequests.sendCodeNameQuery10(app.mHqNet, market, stockCode);
    }

    private void requestDetailPage(ZxStockInfo info) {
        if (info == null) {
            return;
        }
        app.mHqNet.setHandler(handler);
        AccountBean bean = new AccountBean();
        bean.code = info.code;
        bean.market = info.market;
        // Asks for 50 records, the same cap appendPushData keeps when it drops the oldest row.
        bean.count = 50;
        QuoteRequests.sendStockListQuery14(app.mHqNet, bean);
    }

    private void applyInitialData(final SecurityInfo info) {
        // Nothing to rebuild or show without records, so no adapter is created in that case.
        if (details == null || details.size() == 0) return;
        lastTotalVolume = info.sessionStart;
        lastHolding = info.totalAmount;
        // records carry differences to the previous one; rebuild absolute time and price
        int preTime = 0, preLots = 0;
        for (DetailRecord detail : details) {
            if (detailsRebuilt) break;
            preTime += detail.time;
            preLots += detail.price;
            detail.time = preTime;
            detail.price = preLots;
            detail.holdingDelta = detail.price - info.digits;
            // Integer division, so info.flags must not be 0. Example: volume 250 with flags 100
            // gives lots 2.
            detail.lots = detail.volume / info.flags;
        }
        detailsRebuilt = true;
        detailAdapter = new CommonListAdapter<DetailRecord>(context, R.layout.ql_item_listview_qq_detail, details) {
            @Override
            public void convert(ViewHolder holder, DetailRecord detailRecord) {
                // Pushed rows show their time with formatCompactTime and rebuilt rows with
                // formatDuration, because the two kinds of record hold time in different forms.
                holder.setText(R.id.tv_time, detailRecord.pushed ?
                        DateUtils.formatCompactTime(detailRecord.time) : DateUtils.formatDuration(detailRecord.time));
                TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                holder.setText(R.id.tv_price, DecimalUtils.divideFloatByPow10((float) detailRecord.price, (int) info.state, (int) info.state));
                TextView price = (TextView) holder.getView(R.id.tv_price);
                // Price colour compares against digits for futures and against listedDate
                // otherwise. Above the base is up colour, below is down colour, equal keeps the
                // default.
                int baseValue = isFutures ? info.digits : info.listedDate;
                if (detailRecord.price > baseValue) {
                    price.setTextColor(getResources().getColor(R.color.ql_price_up));
                } else if (detailRecord.price < baseValue) {
                    price.setTextColor(getResources().getColor(R.color.ql_price_down));
                } else {
                    price.setTextColor(defaultTextColor);
                }
                if (isFutures) {
                    TextView tv_xl = (TextView) holder.getView(R.id.tv_xl);
                    // For futures, tv_xl shows holdingDelta coloured by makeColoredItem and
                    // tv_cangcha shows the computed lots.
                    ColoredText item = StockUtils.makeColoredItem(DetailFragment.this.context, detailRecord.holdingDelta, info.state, info.state, true);
                    tv_xl.setText(item.text);
                    tv_xl.setTextColor(item.textColor);
                    holder.setText(R.id.tv_cangcha, String.valueOf(detailRecord.lots));
                    holder.getView(R.id.tv_xz).setVisibility(View.GONE);
                } else {
                    holder.setText(R.id.tv_xl, ClickFilter.formatVolume(detailRecord.volume, info.flags));
                    TextView tv_xl = (TextView) holder.getView(R.id.tv_xl);
                    holder.setText(R.id.tv_cangcha, ClickFilter.formatVolume(detailRecord.holdingChange, info.flags));
                    TextView tv_cangcha = (TextView) holder.getView(R.id.tv_cangcha);
                    // For the other markets, the sign of holdingChange picks the colour of
                    // tv_cangcha, and side 0 or 1 colours volume and direction up or down.
                    if (detailRecord.holdingChange == 0) {
                        tv_cangcha.setTextColor(defaultTextColor);
                    } else if (detailRecord.holdingChange > 0) {
                        tv_cangcha.setTextColor(getResources().getColor(R.color.ql_price_up));
                    } else {
                        tv_cangcha.setTextColor(getResources().getColor(R.color.ql_price_down));
                    }
                    holder.setText(R.id.tv_xz, getDirectionText(detailRecord.direction));
                    TextView tv_xz = (TextView) holder.getView(R.id.tv_xz);
                    if (detailRecord.side == 0) {
                        tv_xl.setTextColor(getResources().getColor(R.color.ql_price_up));
                        tv_xz.setTextColor(getResources().getColor(R.color.ql_price_up));
                    } else if (detailRecord.side == 1) {
                        tv_xl.setTextColor(getResources().getColor(R.color.ql_price_down));
                        tv_xz.setTextColor(getResources().getColor(R.color.ql_price_down));
                    } else {
                        tv_xl.setTextColor(defaultTextColor);
                        tv_xz.setTextColor(defaultTextColor);
                    }
                }
            }
        };

        listView.setAdapter(detailAdapter);
        // Scrolls to the last row, the newest one; any exception from setSelection is ignored.
        try {
            listView.setSelection(details.size() - 1);
        } catch (Exception e) {
        }
    }

    private void appendPushData(SecurityInfo info) {
        // Pushes are ignored until applyInitialData has bound an adapter to a rebuilt, non-empty
        // list.
        if (details == null || details.size() == 0 || detailAdapter == null || !detailsRebuilt) return;
        LogUtils.info(TAG8, "价格：" + info.tradeDate + "现量：" + info.sequenceNo + "性质：" + info.suspendFlag + "内外盘标志：" +
                info.currency + "时间：" + info.bidPrice1 + info.askPrice1 + "总量：" + info.sessionStart);
        // A row is added only when the total moved. Example: with lastTotalVolume 1000, a push
        // with 1000 adds nothing, while a push with 1030 adds a row.
        if (info.sessionStart - lastTotalVolume != 0) {
            LogUtils.info(TAG8, "移除第一条,当前推送数据加入到最后");
            // Keeps at most 50 rows by dropping the oldest before adding the new one at the end.
            if (details.size() >= 50) {
                details.remove(0);
            }
            DetailRecord pushRecord = new DetailRecord();
            pushRecord.price = info.tradeDate;
            pushRecord.volume = info.sequenceNo;
            pushRecord.time = info.askPrice1;
            // Change in the holding since the last message. Example: totalAmount 5200 against
            // lastHolding 5000 gives 200.
            pushRecord.holdingChange = (int) (info.totalAmount - lastHolding);
            pushRecord.direction = info.suspendFlag;
            pushRecord.side = info.currency;
            pushRecord.holdingDelta = info.subGroup;
            pushRecord.lots = info.sequenceNo / info.flags;
            pushRecord.pushed = true;
            details.add(pushRecord);
            detailAdapter.setData(details);
        }

        // The totals are updated even when no row was added, so the next push is diffed against
        // the latest values.
        lastTotalVolume = info.sessionStart;
        lastHolding = info.totalAmount;
    }

    /**
     * Maps direction codes 1 to 11 to labels, with 5 and 9 sharing a label; any other value gives
     * the fallback text.
     */
    private String getDirectionText(byte direction) {
        String text;
        switch (direction) {
            case 1:
                text = "多换";
                break;
            case 2:
                text = "多开";
                break;
            case 3:
                text = "多平";
                break;
            case 4:
                text = "换手";
                break;
            case 5:
                text = "开仓";
                break;
            case 6:
                text = "空换";
                break;
            case 7:
                text = "空开";
                break;
            case 8:
                text = "空平";
                break;
            case 9:
                text = "开仓";
                break;
            case 10:
                text = "双开";
                break;
            case 11:
                text = "双平";
                break;
            default:
                text = "未知";
                break;
        }
        return text;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Requests again whenever the fragment is shown. Unlike onResume, this path does not check
        // checkedId or the drawer.
        if (!hidden) {
            requestDetailPage(getHyInfo());
        }
    }

    public ZxStockInfo getHyInfo() {
        // Parses a new object from the stored JSON on every call and returns null when the value
        // is missing or empty.
        String hyinfo = app.spUtils.getString("hyinfo");
        return TextUtils.isEmpty(hyinfo) ? null
                : new Gson().fromJson(hyinfo, ZxStockInfo.class);
    }
}

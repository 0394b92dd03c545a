/*
 * Lists combined option positions for a type chosen in a side list, in a table whose first column
 * is fixed and whose other columns scroll horizontally. Headers and field ids come from the trade
 * config section "opt_组合持仓". The type list shows names from one resource array and queries with
 * the code at the same index in a parallel array. queryByCode sends a query whose reply (arg1 114,
 * arg2 16) fills the DepositAdapter. A detail tap opens a SeparateDialog whose confirm goes
 * through sendOrder; the reply to that (arg1 113, arg2 16) shows field 193 and re-queries the
 * current type.
 */
package com.sellalia.options.fragment;

import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.DepositAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.CombineOrderInfo;
import com.sellalia.common.bean.OrderRequest;
import com.sellalia.common.protocol.ResponsePacket;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.SeparateDialog;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SeparateFragment extends BaseFragment implements LinkageHScrollView.OnScrollListener {

    private static final String TAG34 = SeparateFragment.class.getSimpleName();
    private DepositAdapter recordAdapter;
    private TextView nameText;
    private LinearLayout linearTitle;
    private LinkageHScrollView linkageScroll;
    private ListView recordListView, typeListView;
    private CommonListAdapter<String> typeAdapter;
    private RelativeLayout bufferLayout;
    private int dividerColor, keyId;
    /**
     * Field ids for the columns after the first, in config order, and shared with recordAdapter.
     * The first column's id goes to keyId instead.
     */
    private List<Integer> columnKeys = new ArrayList<>();
    /**
     * Every bound horizontal scroller; onScrollChanged moves all of them except the one scrolled
     * to the same offset.
     */
    private List<LinkageHScrollView> scrollViews = new ArrayList<>();
    /**
     * Index into typeCodes for queries and into the type list for the highlighted row.
     */
    private int selectedIndex = 0;
    private List<String> typeNames = new ArrayList<>();
    private List<String> typeCodes = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_separate;
    }

    @Override
    public void initViews() {
        dividerColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_divider);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        nameText.setBackgroundColor(dividerColor);
        linkageScroll = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        bindScrollView(linkageScroll);
        // 标题栏
        linearTitle = (LinearLayout) rootView.findViewById(R.id.ll_group);
        recordListView = (ListView) rootView.findViewById(R.id.lv_query);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        typeListView = (ListView) rootView.findViewById(R.id.lv_type);
    }

    @Override
    public void initData() {
        loadColumns("opt_组合持仓");
        // Names and codes are parallel arrays, so position i in the list queries typeCodes.get(i).
        typeNames = Arrays.asList(getResources().getStringArray(R.array.group_deposit_type_name));
        typeCodes = Arrays.asList(getResources().getStringArray(R.array.group_deposit_type_code));
        typeAdapter = new CommonListAdapter<String>(context, R.layout.ql_item_deposit_type) {
            @Override
            protected void convert(ViewHolder holder, String item) {
                holder.setText(R.id.tv_type, item);
                // Only the row at selectedIndex gets the highlight color; all other rows are
                // transparent, so a redraw after a selection change moves the highlight.
                holder.getView(R.id.ll_group).setBackgroundColor(selectedIndex == holder.getPosition() ? SeparateFragment.this.getResources().getColor(R.color.ql_yellow) : Color.TRANSPARENT);
            }
        };
        recordAdapter = new DepositAdapter(getActivity(), screenWidth, columnKeys, this);
        typeListView.setAdapter(typeAdapter);
        recordListView.setAdapter(recordAdapter);
        // The last name is left out, so only positions 0..size-2 can be chosen. If the array is
        // empty, subList(0, -1) throws.
        typeAdapter.setData(typeNames.subList(0, typeNames.size() - 1));
        typeListView.setOnItemClickListener(typeClickListener);
        recordAdapter.setOnDetailClickListener(new DepositAdapter.OnDetailClickListener() {
            @Override
            public void onDetailClick(CombineOrderInfo info) {
                showDetailDialog(info);
            }
        });
    }

    /**
     * Column 0 sets nameText and keyId; every later column adds a header cell one fifth of the
     * screen wide and adds its id to columnKeys. A "cn" of 0 yields no columns. The comma and
     * colon field layout is the same as in the other query screens.
     */
    private void loadColumns(String key) {
        tradeConfig = app.getTradeCfg();
        int columnCount = tradeConfig.getInt(key, "cn", 0);
        for (int i = 0; i < columnCount; i++) {
            String column = "c" + (i + 1);
            String str = tradeConfig.getValue(key, column, "");
            String titleKey = StockUtils.extractFieldByIndex(str, 1, ',');
            String filedKey = StockUtils.extractFieldByIndex(str, 3, ',');
            int id = StockUtils.extractIntByIndex(filedKey, 1, ':');
            LogUtils.info(TAG34, "filedKey:" + id);
            if (i != 0) {
                TextView mTextView = new TextView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT);
                mTextView.setLayoutParams(lp);
                mTextView.setGravity(Gravity.CENTER);
                mTextView.setText(titleKey);
                mTextView.setTextColor(getResources().getColor(R.color.text_gray));
                mTextView.setTextSize(14);
                mTextView.setBackgroundColor(dividerColor);
                linearTitle.addView(mTextView);
                columnKeys.add(id);
            } else {
                keyId = id;
                nameText.setText(titleKey);
            }
        }
    }

    /**
     * Queries positions for one type code, with the market field fixed at "0". The handler is set
     * first so the reply reaches handleUiMessage.
     */
    private void queryByCode(String code) {
        OrderRequest request = new OrderRequest();
        request.field148 = app.qqAccountInfo.account.fundAccount;
        request.field2 = app.qqAccountInfo.account.password;
        request.field22 = "0";
        request.field1695 = code;
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendConfigC114(request);
        LogUtils.info(request.toString());
    }

    /**
     * Builds the order from the info returned by the dialog: market and quantity are sent as
     * strings, field219 is fixed at "46", and price, status, time, flag and direction are copied
     * as they are.
     */
    private void sendOrder(CombineOrderInfo info) {
        OrderRequest request = new OrderRequest();
        request.field148 = app.qqAccountInfo.account.fundAccount;
        request.field2 = app.qqAccountInfo.account.password;
        request.field22 = String.valueOf(info.market);
        request.field1695 = info.code;
        request.field360 = String.valueOf(info.quantity);
        request.field219 = "46";
        request.price = info.price;
        request.status = info.status;
        request.time = info.time;
        request.flag = info.flag;
        request.direction = info.direction;
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendConfigB113(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The query runs only when logged in to trading and the fragment is not hidden.
        // onHiddenChanged and onEvent apply the same check before re-querying.
        if (app.isTradeLogin && !isHidden()) {
            queryByCode(typeCodes.get(selectedIndex));
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        LogUtils.info(TAG34, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100: {
                // This branch casts obj without checking its type, unlike the branch below. After
                // showing field 193, the current type is queried again.
                if (msg.arg1 == 113 && msg.arg2 == 16) {
                    showError2("委托编号:" + ((ResponsePacket) msg.obj).getString(193));
                    queryByCode(typeCodes.get(selectedIndex));
                } else if (msg.arg1 == 114 && msg.arg2 == 16) {
                    bufferLayout.setVisibility(View.GONE);
                    recordListView.setVisibility(View.VISIBLE);
                    if (msg.obj instanceof ResponsePacket) {
                        fillRecords((ResponsePacket) msg.obj);
                    }
                }
            }
            break;
            // Code 102 only ends the loading state and leaves the list as it was.
            case 102: {
                bufferLayout.setVisibility(View.GONE);
                recordListView.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    public void bindScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        scrollViews.add(scrollView);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy) {
        for (LinkageHScrollView other : scrollViews) {
            if (scrollView != other) {
                other.scrollTo(x, y);
            }
        }
    }

    /**
     * Builds a fresh list for each reply and hands it to the adapter, replacing the earlier
     * records. Field 1696 is read twice, as the text amount and as the integer quantity, and each
     * column value is trimmed.
     */
    private void fillRecords(ResponsePacket packet) {
        List<CombineOrderInfo> infoList = new ArrayList<>();
        int rows = packet.getRowCount();
        for (int i = 0; i < rows; i++) {
            packet.seek(i);
            CombineOrderInfo info = new CombineOrderInfo();
            info.name = packet.getString(397);
            info.market = packet.getInt(22);
            info.code = packet.getString(1695);
            info.price = packet.getString(1697);
            info.status = packet.getInt(1727);
            info.time = packet.getString(1699);
            info.flag = packet.getInt(1732);
            info.direction = packet.getInt(212);
            info.amount = packet.getString(1696);
            info.quantity = packet.getInt(1696);
            for (int v : columnKeys) {
                info.values.put(v, packet.getString(v).trim());
            }
            infoList.add(info);
        }
        recordAdapter.setData(infoList);
    }

    private ListView.OnItemClickListener typeClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the row that is already selected does nothing. Otherwise the table is
            // cleared before the new query so old records are not shown under the new type.
            if (selectedIndex != position) {
                selectedIndex = position;
                recordAdapter.clear();
                queryByCode(typeCodes.get(selectedIndex));
                typeAdapter.notifyDataSetChanged();
            }
        }
    };

    private ListView.OnItemClickListener recordClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object obj = parent.getAdapter().getItem(position);
            if (!(obj instanceof CombineOrderInfo)) {
                return;
            }
            CombineOrderInfo info = (CombineOrderInfo) parent.getAdapter().getItem(position);
            showDetailDialog(info);
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (app.isTradeLogin && !isHidden()) {
            queryByCode(typeCodes.get(selectedIndex));
        }
    }

    @Override
    public void onEvent(PayloadHolder busEvent) {
        super.onEvent(busEvent);
        switch (busEvent.getCode()) {
            case 3: {
                if (busEvent.getPayload() instanceof String) {
                    if (TextUtils.equals("DisconnectQQSucceed", (CharSequence) busEvent.getPayload())) {
                        // The query also requires isResumed, so a paused fragment does not query
                        // on this event.
                        if (app.isTradeLogin && !isHidden() && isResumed) {
                            queryByCode(typeCodes.get(selectedIndex));
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog's listener sends whatever info the dialog passes back, which then goes to
     * sendOrder.
     */
    public void showDetailDialog(CombineOrderInfo info) {
        SeparateDialog sd = SeparateDialog.newInstance(info);
        sd.setListener(new SeparateDialog.OnSeparateListener() {
            @Override
            public void onSeparate(CombineOrderInfo info) {
                sendOrder(info);
            }
        });
        sd.show(getFragmentManager(), "SeparateDialog");
    }

}

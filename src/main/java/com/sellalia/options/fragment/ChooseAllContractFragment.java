/*
 * Shows the full list of option contracts for one underlying, filtered by call or put, by expiry
 * bucket and by underlying, and returns the tapped contract to the host activity. The underlying
 * menu is built once in initData: an "all" entry first, then any cached menu items. Every filter
 * change (the tab clicks, the underlying popup, the date popup) updates one of the fields
 * contractType, dateType and selectedMenu, then calls requestContracts. That method sends query 28
 * and routes the reply to handleUiMessage, which fills the adapter. initViews must run before
 * initData, because initData writes to the text views.
 */
package com.sellalia.options.fragment;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.HybjRequest;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.OrderCache;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.StockListResponse;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.view.DatePopup;
import com.sellalia.common.view.StockPopup;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockFieldUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：期权合约界面
 */
public class ChooseAllContractFragment extends BaseFragment {
    private static final String TAG = ChooseAllContractFragment.class.getSimpleName();

    private LinearLayout llRoot;
    private TextView marketText;
    private TextView stockText;
    private TextView dateText;
    private TextView subscribeText;
    private TextView putText;
    private ListView listView;
    private CommonListAdapter<SecurityInfo> adapter;

    private List<MenuItem> menuList = new ArrayList<>();
    private MenuItem selectedMenu;

    /**
     * Sent as request.direction; the subscribe and put tabs set it to 0 or 1.
     */
    private byte contractType = 0;// 认购认沽 0认购 1认沽
    /**
     * Sent as request.date and mapped to a label in initData; the default 0 shows "当月".
     */
    private byte dateType = 0;// 期权 年月选择

    public static ChooseAllContractFragment initFragment() {
        return new ChooseAllContractFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_choose_all_contract;
    }

    @Override
    public void initViews() {
        llRoot = (LinearLayout) rootView.findViewById(R.id.ll_root);
        rootView.findViewById(R.id.rl_market).setOnClickListener(tabClickListener);
        rootView.findViewById(R.id.rl_stock).setOnClickListener(tabClickListener);
        rootView.findViewById(R.id.rl_date).setOnClickListener(tabClickListener);

        marketText = (TextView) rootView.findViewById(R.id.tv_market);
        stockText = (TextView) rootView.findViewById(R.id.tv_stock);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);

        subscribeText = (TextView) rootView.findViewById(R.id.tv_subscribe);
        subscribeText.setSelected(true);
        subscribeText.setOnClickListener(tabClickListener);
        putText = (TextView) rootView.findViewById(R.id.tv_put);
        putText.setOnClickListener(tabClickListener);

        listView = (ListView) rootView.findViewById(R.id.listview);
    }

    @Override
    public void initData() {
        // Both popups are flagged before the menu list they will show is rebuilt below.
        StockPopup.setNeedRefresh(true);
        DatePopup.setNeedRefresh(true);
        // The saved "txbj_menu" JSON is read only when the in-memory menu is missing or empty. It
        // replaces the in-memory menu only if it holds at least one entry. The loop below reads
        // app.mTMenu.pendingOrders only when app.mTMenu is non-null.
        if(app.mTMenu == null || app.mTMenu.pendingOrders.size() == 0) {
            OrderCache orderCache = new Gson().fromJson(app.spUtils.getString("txbj_menu"), OrderCache.class);
            if(orderCache != null && orderCache.pendingOrders.size()>0){
                app.mTMenu = orderCache;
            }
        }
        // The list is rebuilt from scratch, so calling initData again does not duplicate entries.
        menuList.clear();
        //获取全部品种
        MenuItem itemAll = new MenuItem();
        itemAll.name = "全部";
        itemAll.code = "";
        itemAll.market = 0;
        menuList.add(itemAll);
        selectedMenu = itemAll;
        // Cached items are appended after the "all" entry, in the cache's own order.
        if (app.mTMenu != null) for (MenuItem menuItem : app.mTMenu.pendingOrders) {
            menuList.add(menuItem);
        }

        stockText.setText(selectedMenu.name);

        String date = "";
        // Values -1 to 3 have labels. Any other dateType leaves the date text empty.
        switch (dateType) {
            case -1: date = "全部"; break;
            case 0: date = "当月"; break;
            case 1: date = "下月"; break;
            case 2: date = "下季"; break;
            case 3: date = "隔季"; break;
            default:break;
        }
        dateText.setText(date);

        // The adapter must exist before the first request, because its reply is written straight
        // into the adapter.
        initListView();
        requestContracts();
    }


    private void initListView() {
        adapter = new CommonListAdapter<SecurityInfo>(getActivity(), R.layout.ql_item_textview) {
            @Override
            protected void convert(ViewHolder holder, SecurityInfo security) {
                holder.setText(R.id.tvContent, security.fullName);
            }

        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 100:
                switch (msg.arg1){
                    case 28:
                        if (msg.obj instanceof StockListResponse) {
                            StockListResponse response = (StockListResponse) msg.obj;
                            // Only a reply with what 100, arg1 28 and a StockListResponse payload
                            // replaces the list. Every other message is ignored.
                            adapter.setData(response.stocks);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 选择品种
     */
    private void SelectStock() {
        // Guards against use before initData has filled the menu, which always leaves at least one
        // entry.
        if(menuList.size() == 0) return;
        StockPopup.reset();
        StockPopup popup = StockPopup.getInstance(getActivity(), menuList);
        // The current choice is passed by name, so the popup can mark it.
        popup.setSelected(selectedMenu.name);
        popup.setOnStockSelectListener(new StockPopup.OnStockSelectListener() {
            @Override
            public void onSelect(MenuItem menuItem) {
                selectedMenu = menuItem;
                // A null selection shows empty text.
                stockText.setText(menuItem == null ? "" : menuItem.name);
                requestContracts();
            }
        });
        popup.show(llRoot);
    }

    /**
     * 选择时间
     */
    private void showDatePicker() {
        DatePopup.reset();
        DatePopup popup = DatePopup.getInstance(getActivity());
        // The popup position is dateType plus one, so the default 0 opens at position 1.
        popup.setSelectedIndex(dateType+1);
        popup.setOnDateSelectListener(new DatePopup.OnDateSelectListener() {
            @Override
            public void onDateSelected(String date, int index) {
                // The chosen position is stored in dateType as it stands and used by the next
                // query.
                dateType = (byte) index;
                dateText.setText(date);
                requestContracts();
            }
        });
        popup.show(llRoot);
    }

    /**
     * 获取所有期权合约
     */
    private void requestContracts() {
        HybjRequest request = new HybjRequest();
        // Only direction, date, market and code change with the screen state; the other fields
        // are the same in every query.
        request.optionTypeFilter = -1;
        request.xsd = -1;
        // The sort type comes from StockFieldUtils for field 188 with the boolean set to true.
        request.sortType = (byte) StockFieldUtils.getSortType(188, true);
        request.queryType = (byte) 1;
        request.quoteFlag = (byte) 0;
        request.hyd = -1;

        // Direction, date, market and code come from the current filter state. With the "all"
        // entry selected, the query is sent with market 0 and an empty code.
        request.direction = contractType;// 认购认沽
        request.date = dateType;// 年月选择
        request.market = selectedMenu.market;
        request.code = selectedMenu.code;
        LogUtils.info(TAG, request.toString());
        // The shared quote connection is pointed at this fragment's handler before sending, so the
        // reply reaches handleUiMessage here.
        app.mHqNet.setHandler(handler);
        QuoteRequests.sendMarketQuery28(app.mHqNet, request, new ArrayList<>());
    }

    /**
     * 点击事件监听
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The two direction tabs are exclusive: each click selects one, clears the other
                // and re-queries.
                case R.id.tv_subscribe: {// 认购
                    contractType = 0;
                    subscribeText.setSelected(true);
                    putText.setSelected(false);
                    requestContracts();
                    break;
                }
                case R.id.tv_put: {// 认沽
                    contractType = 1;
                    subscribeText.setSelected(false);
                    putText.setSelected(true);
                    requestContracts();
                    break;
                }

                case R.id.rl_stock: {// 品种选择
                    SelectStock();
                    break;
                }
                case R.id.rl_date: {// 年月选择
                    showDatePicker();
                    break;
                }

                // Clicks on the market tab are caught but do nothing.
                case R.id.rl_market: {

                    break;
                }

                default:break;
            }

        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The tapped row is rebuilt as a ZxStockInfo from the adapter's data, not from the
            // view.
            SecurityInfo item = (SecurityInfo) adapter.getItem(i);
            ZxStockInfo hyInfo = new ZxStockInfo();
            hyInfo.name = item.fullName;
            hyInfo.market = item.dataType;
            hyInfo.code = item.securityName;
            // Version 0 is stored as "C". Any other version, such as 1, is stored as "P".
            hyInfo.callPut = item.version == 0 ? "C" : "P";
            // The choice goes back to the caller through the "hyinfo" preference and result code
            // 989, and then the activity closes.
            PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(hyInfo));
            getActivity().setResult(989);
            getActivity().finish();
        }
    };

}

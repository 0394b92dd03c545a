/*
 * Shows the results of one trade query as a table whose header comes from the trade config section
 * chosen by the "query_child_type" argument. The first configured column becomes a fixed name
 * column keyed by fileKey, and the rest become header cells whose field keys are kept in
 * fieldKeys. addColumns uses nameText, groupLayout and dividerColor, so initViews must run before
 * initData. When logged in and visible, onResume, onHiddenChanged or a reconnect event sends the
 * matching request with handler attached. handleUiMessage then hides the buffer bar and turns the
 * reply into rows for a new QueryAdapter. Scroll views registered through bindScrollView are kept
 * at one horizontal offset.
 */
package com.sellalia.options.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.QueryAdapter;
import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountParams;
import com.sellalia.common.bean.OrderParams;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.protocol.ResponsePacket;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能：查询委托，成交
 */

public class OrderQueryFragment extends BaseFragment implements LinkageHScrollView.OnScrollListener {

    private static final String TAG = OrderQueryFragment.class.getSimpleName();
    private LinearLayout groupLayout;//显示查询物品名字的listView的ll
    private RelativeLayout bufferLayout;//缓冲条
    private TextView nameText;

    protected ProgressBar progressBar;
    protected TextView resultText;

    private ListView listView;
    /**
     * Field key of the first configured column; each row's title is read with it instead of going
     * into the value map.
     */
    private int fileKey;//返回消息queryRow的key值
    private int dividerColor;

    /**
     * Keys of the second and later columns in header order; the same list goes to QueryAdapter so
     * row cells line up with header cells.
     */
    private List<Integer> fieldKeys = new ArrayList<>();//表中所有数据的key
    /**
     * Set from the arguments in initData. It picks both the config section for the header and
     * which request the refresh paths send.
     */
    private int queryChildType;//动态全局变量，标记查询类型

    /**
     * Holds the header scroll view plus every other view passed to bindScrollView; onScrollChanged
     * moves all of them together.
     */
    protected List<LinkageHScrollView> scrollViews = new ArrayList<>();
    private LinkageHScrollView headerScrollView;





    /**
     * The bundle must carry "query_child_type", and for type 225 also "startdate" and "enddate",
     * which are read again on every refresh.
     */
    public static OrderQueryFragment newInstance(Bundle bundle){
        OrderQueryFragment fragment = new OrderQueryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_order_query;
    }

    @Override
    public void initViews() {
        // Used as the background of the fixed name header and of every header cell that addColumns
        // adds.
        dividerColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_divider);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);//得到第一行
        nameText.setBackgroundColor(dividerColor);
        headerScrollView = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        // Registering the header lets a drag on the header scroll the rows, and a drag on a row
        // scroll the header.
        bindScrollView(headerScrollView);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);//得到动态添加表头的容器
        listView = (ListView) rootView.findViewById(R.id.lv_query);//得到listview
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);//得到缓冲条
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);//得到loading
        resultText = (TextView) rootView.findViewById(R.id.tv_result);

    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // getInt gives 0 when the key is absent, and 0 matches no case, so the header stays empty
        // and fieldKeys stays empty.
        queryChildType = getArguments().getInt("query_child_type");
        //动态添加物品抬头名
        switch (queryChildType) {
            case 10:
                addColumns("f_10");
                break;
            case 224:
                addColumns("f_224");
                break;
            case 225:
                addColumns("f_225");
                break;
        }
    }

    /**
     * 动态添加物品抬头
     */
    private void addColumns(String id) {
        tradeConfig = app.getTradeCfg();
        //动态添加物品的抬头
        int columns = tradeConfig.getInt(id, "cn", 0);//表头列
        for (int i = 0; i < columns; i++) {
            // Entries are numbered from 1, so loop index 0 reads "c1" and index 2 reads "c3".
            String key = "c" + (i + 1);//得到key值
            String value = tradeConfig.getValue(id, key, "");
            // Each entry is split on commas: field 1 is the header text and field 3 is split again
            // on colons, and its field 1 is parsed as the record key.
            String name = StockUtils.extractFieldByIndex(value, 1, ',');//得到字段的name值
            String st = StockUtils.extractFieldByIndex(value, 3, ',');//得到st字符串
            int key1 = StockUtils.extractIntByIndex(st, 1, ':');//得到字段的key值
            LogUtils.info(TAG, "filedKey:" + key1);
            // Only columns after the first go into the scrolling header and fieldKeys; the first
            // fills the fixed name cell.
            if (i != 0) {
                TextView textView = new TextView(context);
                // Each added column gets a fifth of the screen width; on a 1080-pixel-wide screen
                // that is 216 pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);//得到布局参数
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setText(name);//设置标题名字
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setTextSize(14);
                textView.setBackgroundColor(dividerColor);
                groupLayout.addView(textView);
                fieldKeys.add(key1);//将key加入集合
            } else {//第一个数据，不加入集合，单独显示
                fileKey = key1;
                nameText.setText(name);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is sent while not logged in or while hidden, so the list keeps whatever it
        // showed before.
        if (app.isTradeLogin && !this.isHidden()) {
            // Type 10 is sent inline with the same paged call that queryByType uses for 10; every
            // other type that is not 225 goes through queryByType.
            if (queryChildType == 225) {
                queryByDate(getArguments().getString("startdate"),
                        getArguments().getString("enddate"));
            } else if (queryChildType == 10) {
                bufferLayout.setVisibility(View.VISIBLE);//设置缓冲条可见
                listView.setVisibility(View.GONE);//listView不可见
                // The handler is set before sending so the reply is delivered to this fragment's
                // handleUiMessage.
                app.mTradeqqNet.setHandler(handler);
                AccountParams params = new AccountParams();
                params.fundAccount = app.qqAccountInfo.account.fundAccount;
                params.password = app.qqAccountInfo.account.password;
                app.mTradeqqNet.sendQueryPaged(params, 16, 10);
            } else {
                queryByType(queryChildType);
            }
        }
    }

    /**
     * 处理查询返回的消息
     */
    @Override
    public void handleUiMessage(Message msg) {
        // what 100 carries a reply whose arg1 names the query; what 102 only swaps the buffer bar
        // for the list and shows the progress bar.
        LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // Replies to 224 and 225 are bound as RecordSet, and replies to 10 as
                // ResponsePacket. Another object type still hides the buffer bar but leaves the
                // rows unchanged.
                if (msg.arg1 == 224 ||
                        msg.arg1 == 225) {
                    bufferLayout.setVisibility(View.GONE);//隐藏缓冲条
                    listView.setVisibility(View.VISIBLE);//显示列表
                    if (msg.obj instanceof RecordSet) {
                        bindTradeData((RecordSet) msg.obj);
                    }
                }
                if (msg.arg1 == 10) {
                    bufferLayout.setVisibility(View.GONE);//隐藏缓冲条
                    listView.setVisibility(View.VISIBLE);//显示列表
                    if (msg.obj instanceof ResponsePacket) {
                        bindTradeData((ResponsePacket) msg.obj);//显示查询的数据
                    }
                }
                break;
            case 102:
                bufferLayout.setVisibility(View.GONE);//隐藏缓冲条
                listView.setVisibility(View.VISIBLE);//显示列表
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * 保持所有列表项同步滑动
     */
    public void bindScrollView(LinkageHScrollView scrollView) {
        // The listener is set before the view is added, so its first scroll already reaches every
        // registered view.
        scrollView.setOnScrollViewListener(this);
        scrollViews.add(scrollView);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int l, int t, int oldl,
                                int oldt) {
        // The view that scrolled is skipped; every other registered view is moved to its x and y
        // offset.
        for (LinkageHScrollView scrollView_item : scrollViews) {
            if (scrollView != scrollView_item) {
                scrollView_item.scrollTo(l, t);
            }
        }
    }


    /**
     * 按查询类型查询
     */
    public void queryByType(int type) {
        bufferLayout.setVisibility(View.VISIBLE);//设置缓冲条可见
        listView.setVisibility(View.GONE);//listView不可见
        app.mTradeqqNet.setHandler(handler);
        AccountParams params = new AccountParams();
        params.fundAccount = app.qqAccountInfo.account.fundAccount;
        params.password = app.qqAccountInfo.account.password;
        // Type 10 uses the paged request with the arguments 16 and 10; any other type is sent by
        // its own number.
        if (type == 10) {
            app.mTradeqqNet.sendQueryPaged(params, 16, 10);
        } else {
            app.mTradeqqNet.sendQueryWithType(params, type);
        }
    }

    /**
     * 通过日期查询
     */
    public void queryByDate(String bDate, String eDate) {
        bufferLayout.setVisibility(View.VISIBLE);//设置缓冲条可见
        listView.setVisibility(View.GONE);//listView不可见
        LogUtils.info(TAG, "startDate:" + bDate + " endDate:" + eDate);
        app.mTradeqqNet.setHandler(handler);
        OrderParams params1 = new OrderParams();
        params1.fundAccount = app.qqAccountInfo.account.fundAccount;
        params1.password = app.qqAccountInfo.account.password;
        params1.startDate = bDate;
        params1.endDate = eDate;
        // The dates are passed exactly as read from the arguments, and a missing date key gives
        // null fields.
        app.mTradeqqNet.sendQuery225(params1);
    }

    /**
     * 绑定和显示recordSet类型的trade数据
     */
    private void bindTradeData(RecordSet recordSet) {
        // If the fragment is detached, the reply is dropped instead of building an adapter without
        // a context.
        if (getActivity() == null) {
            return;
        }
        List<QueryRow> queryRows = new ArrayList<>();
        int rowCount = recordSet.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            // The record cursor is moved before each row's fields are read, because getString
            // reads from the current row.
            recordSet.seek(i);//移动标记
            QueryRow row = new QueryRow();
            row.title = recordSet.getString(fileKey);
            for (Iterator<Integer> iterator = fieldKeys.iterator(); iterator.hasNext(); ) {//遍历所有key
                int key = iterator.next();
                row.values.put(key, recordSet.getString(key).trim());
            }
            queryRows.add(row);
        }
        // A new adapter per reply replaces the previous rows rather than appending to them.
        QueryAdapter adapter = new QueryAdapter(getActivity(), screenWidth, fieldKeys, this);
        listView.setAdapter(adapter);
        adapter.setData(queryRows);
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hiding, isHidden is already true, so only becoming visible starts a fresh query.
        if (app.isTradeLogin && !this.isHidden()) {
            if (queryChildType == 225) {
                queryByDate(getArguments().getString("startdate"),
                        getArguments().getString("enddate"));
            } else if (queryChildType == 10) {
                bufferLayout.setVisibility(View.VISIBLE);//设置缓冲条可见
                listView.setVisibility(View.GONE);//listView不可见
                app.mTradeqqNet.setHandler(handler);
                AccountParams params = new AccountParams();
                params.fundAccount = app.qqAccountInfo.account.fundAccount;
                params.password = app.qqAccountInfo.account.password;
                app.mTradeqqNet.sendQueryPaged(params, 16, 10);
            } else {
                queryByType(queryChildType);
            }
        }
    }

    @Override
    public void onEvent(PayloadHolder eventCenter) {
        super.onEvent(eventCenter);
        switch (eventCenter.getCode()) {
            // Event code 3 with the string "DisconnectQQSucceed" re-runs the query, but only if
            // the fragment is logged in, visible and resumed.
            case 3:
                if (eventCenter.getPayload() instanceof String) {
                    String str = (String) eventCenter.getPayload();
                    if (TextUtils.equals("DisconnectQQSucceed", str)) {
                        if (app.isTradeLogin && !this.isHidden() && this.isResumed) {
                            if (queryChildType == 225) {
                                queryByDate(getArguments().getString("startdate"),
                                        getArguments().getString("enddate"));
                            } else if (queryChildType == 10) {
                                bufferLayout.setVisibility(View.VISIBLE);//设置缓冲条可见
                                listView.setVisibility(View.GONE);//listView不可见
                                app.mTradeqqNet.setHandler(handler);
                                AccountParams params = new AccountParams();
                                params.fundAccount = app.qqAccountInfo.account.fundAccount;
                                params.password = app.qqAccountInfo.account.password;
                                app.mTradeqqNet.sendQueryPaged(params, 16, 10);
                            } else {
                                queryByType(queryChildType);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * 绑定和显示responsePacket类型的trade数据
     */
    private void bindTradeData(ResponsePacket responsePacket) {
        // This overload mirrors the RecordSet version, reading titles with fileKey and cell values
        // with fieldKeys from each seeked row.
        if (getActivity() == null) {
            return;
        }
        List<QueryRow> queryRows = new ArrayList<>();
        int rowCount = responsePacket.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            responsePacket.seek(i);//移动标记
            QueryRow row = new QueryRow();
            row.title = responsePacket.getString(fileKey);
            for (Iterator<Integer> iterator = fieldKeys.iterator(); iterator.hasNext(); ) {//遍历所有key
                int key = iterator.next();
                row.values.put(key, responsePacket.getString(key).trim());
            }
            queryRows.add(row);
        }
        QueryAdapter adapter = new QueryAdapter(getActivity(), screenWidth, fieldKeys, this);
        listView.setAdapter(adapter);
        adapter.setData(queryRows);
    }


}

/*
 * Lists the account's orders in a horizontally scrolling table and lets the user cancel one.
 * initData builds a header cell for each column id and calls initFragment, which sends a query.
 * The reply reaches handleUiMessage as what 100 with arg1 7, and bindRecords turns each record row
 * into a QueryRow and hands the list to a new EntrustGridAdapter that also receives this fragment.
 * confirmCancel, showCancelDialog and cancelOrder form the cancel path: a confirmation dialog,
 * then a request whose arg1 28 reply shows a toast, closes the dialog and queries again. Each
 * request first sets this fragment's handler on the shared trade connection.
 */
package com.sellalia.stock.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.EntrustGridAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.AccountOrderInfo;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockFieldUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 委托撤单界面
 * 表格可左右联动滑动
 */
public class StockWithdrawFragment extends BaseFragment implements LinkageHScrollView.OnScrollListener {
    private static final String TAG = StockWithdrawFragment.class.getSimpleName();

    /**
     * Column ids in left-to-right display order; the same list is given to the adapter that builds
     * the rows.
     */
    private List<Integer> columnIds = new ArrayList<>();

    /**
     * Horizontal scroll views kept in step by onScrollChanged; the header is registered in
     * initViews.
     */
    protected List<LinkageHScrollView> scrollViews = new ArrayList<LinkageHScrollView>();
    /**
     * Rebuilt from scratch by bindRecords on every query reply.
     */
    private List<QueryRow> entrustList = new ArrayList<>();

    private LinearLayout groupLayout;
    private LinkageHScrollView headerScrollView;
    private ListView stockListView;
    private int dividerColor;
    private int textColor;

    public static StockWithdrawFragment newInstance(Bundle bundle) {
        StockWithdrawFragment f = new StockWithdrawFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void handleUiMessage(Message msg) {
        // Every message is logged at error level, whatever its kind.
        LogUtils.error(TAG,"what:"+msg.what+" arg1:"+msg.arg1);
        switch (msg.what) {
            // -100 and 102 both show msg.obj as an error text; 102 checks that it is a String
            // first, while -100 casts it directly.
            case -100:
                showError2((String) msg.obj);
                break;
            case 100:
                // Replies are told apart by arg1, and an arg1 7 reply whose obj is not a RecordSet
                // leaves the list as it was.
                if (msg.arg1 == 7) {
                    if (msg.obj instanceof RecordSet) {
                        bindRecords((RecordSet) msg.obj);
                    }
                } else if (msg.arg1 == 28) {
                    if (msg.obj instanceof RecordSet) {
                        RecordSet records = (RecordSet) msg.obj;
                    }
                    // After a cancel succeeds, the confirm dialog is closed and the list is
                    // queried again 1000 ms later, if the screen is still there. The new reply
                    // refreshes the rows through the arg1 7 branch.
                    Toast.makeText(context, "撤单成功", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                initFragment();
                            }

                        }
                    }, 1000);
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    showError2((String) msg.obj);
                }
                break;
        }
    }
	
    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_withdraw;
    }

    @Override
    public void initViews() {
        dividerColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_divider);
        textColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
        rootView.findViewById(R.id.tv_name).setBackgroundColor(dividerColor);
        headerScrollView = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        // Registering the header lets it both drive and follow every other registered view.
        addScrollView(headerScrollView);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        stockListView = (ListView) rootView.findViewById(R.id.lv_stock_grid);
    }

    @Override
    public void initData() {
        // Eleven ids, appended again on each initData call; titles come from
        // StockFieldUtils.getColumnTitle, so this order is the header's order.
        columnIds.add(20);
        columnIds.add(39); //委托价格
        columnIds.add(38); //委托数量
        columnIds.add(22);
        columnIds.add(42);
        columnIds.add(40);
        columnIds.add(35);
        columnIds.add(36);
        columnIds.add(10); //委托编号
        columnIds.add(5); //股东账号
        columnIds.add(7);

        for (Integer columnId : columnIds) {
            TextView tv = new TextView(context);
            // Each cell is a fifth of the screen width, so about five columns show at once and the
            // rest are reached by scrolling; on a 1080 px screen each cell is 216 px and the 11
            // cells make 2376 px.
            tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            tv.setGravity(Gravity.CENTER);
            String title = StockFieldUtils.getColumnTitle(columnId);
            tv.setText(title);
            tv.setTextColor(textColor);
            tv.setPadding(0, 15, 0, 15);
            tv.setBackgroundColor(dividerColor);
            groupLayout.addView(tv);
        }
        // The query goes out only once the header cells are in place.
        initFragment();

    }

    public void addScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        scrollViews.add(scrollView);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy) {
        for (LinkageHScrollView sv : scrollViews) {
            // The view that moved is skipped, and every other registered view is smooth-scrolled
            // to its x and y.
            if (scrollView != sv) {
                sv.smoothScrollTo(x, y);
            }
        }
    }

    private void initFragment() {
        // Set before every send, so the reply comes to this fragment rather than to whichever
        // screen set the handler last.
        app.mTradegpNet.setHandler(handler);
        // Only the fund account and password are filled; 7 is the same number the handler tests in
        // arg1 before calling bindRecords.
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.fundAccount = app.gpAccountInfo.account.fundAccount;
        accountInfo.password = app.gpAccountInfo.account.password;
        app.mTradegpNet.sendBean(accountInfo, 7);
    }


    public void cancelOrder(QueryRow queryRow) {
        LogUtils.info(TAG, "[146,10] 查询股票持仓");
        app.mTradegpNet.setHandler(handler);
        // The order is identified by values copied from the row bindRecords built: shareholder
        // account, field 7, order number and field 35.
        AccountOrderInfo info = new AccountOrderInfo();
        info.password = app.gpAccountInfo.account.password;
        info.fundAccount = app.gpAccountInfo.account.fundAccount;
        info.shareholderAccount = queryRow.shareholderAccount;
        info.market2 = queryRow.field7;
        info.contractName = queryRow.entrustNo;
        info.contractType = queryRow.field35;
        // The handler's arg1 28 branch shows the success toast and queries the list again.
        app.mTradegpNet.sendSubtype28(info);
    }

    public void bindRecords(RecordSet records) {
        // Cleared first so a refresh after a cancel replaces the rows instead of appending to
        // them.
        entrustList.clear();
        int rowCount = records.getRowCount();
        for (int j = 0; j < rowCount; j++) {
            // seek moves to row j, and every get below reads that row by field number.
            records.seek(j);
            // 按字段号读取当前行
            QueryRow queryRow = new QueryRow();
            queryRow.field26 = records.getInt(26);
            queryRow.field33 = records.getString(33);
            queryRow.entrustPrice = records.getString(39);
            queryRow.entrustQuantity = records.getString(38);
            queryRow.field36 = records.getString(36);
            queryRow.field46 = records.getString(46);
            queryRow.field43 = records.getString(43);
            queryRow.field42 = records.getString(42);
            queryRow.field69 = records.getString(69);
            queryRow.field25 = records.getString(25);
            queryRow.field23 = records.getString(23);
            queryRow.field24 = records.getString(24);
            queryRow.field35 = records.getString(35);
            queryRow.entrustStatus = records.getString(41);
            queryRow.field22 = records.getString(22);
            queryRow.entrustType = records.getString(21);

            queryRow.shareholderAccount = records.getString(5);
            queryRow.field7 = records.getInt(7);
            queryRow.entrustNo = records.getString(10);
            queryRow.stockCode = records.getString(8);
            queryRow.stockName = records.getString(9);

            // Field 35 is stored twice, in field35 and in column35.
            queryRow.column35 = records.getString(35);

            queryRow.field17 = records.getString(17);
            entrustList.add(queryRow);
        }
        // A new adapter is made on each reply with the same columnIds and screenWidth used for the
        // header cells.
        EntrustGridAdapter gridAdapter = new EntrustGridAdapter(getActivity(), screenWidth, columnIds, this);
        stockListView.setAdapter(gridAdapter);
        gridAdapter.setData(entrustList);
    }

    public void confirmCancel(final QueryRow queryRow) {
        // Dialog lines in display order; the fund account comes from the logged-in account and the
        // rest from the row.
        ArrayList<String> msgList = new ArrayList<>();
        msgList.add("资金账号：" + app.gpAccountInfo.account.fundAccount);
        msgList.add("股东账号：" + queryRow.shareholderAccount);
        msgList.add("委托编号：" + queryRow.entrustNo);
        msgList.add("委托状态：" + queryRow.entrustStatus);
        msgList.add("证券代码：" + queryRow.stockCode);
        msgList.add("证券名称：" + queryRow.stockName);
        msgList.add("委托类别：" + queryRow.entrustType);
        msgList.add("委托价格：" + queryRow.entrustPrice);
        msgList.add("委托数量：" + queryRow.entrustQuantity);
        showCancelDialog("委托撤单", "您确定要撤单吗？", msgList, queryRow);
    }


    public void showCancelDialog(String title, String message, ArrayList<String> msgList, final QueryRow queryRow) {
        // A confirmation still showing is closed and dropped first, so a new one replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }
        dialog = new DialogUtils(context, title, message, msgList, false);
        dialog.show();
        // OK only sends the cancel request, and the dialog is closed by the arg1 28 branch once
        // the reply arrives; Cancel just dismisses it.
        dialog.setonClick(new IClickCallBack() {
            @Override
            public void onClickOk() {
                cancelOrder(queryRow);
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }
        });
    }

}

/*
 * Lists the user's open option orders and sends cancel requests for one order, a group of orders,
 * or all of them. initFragment sends a paged query through app.mTradeqqNet, and the reply reaches
 * handleUiMessage, which parses it into items for the adapter and bindItem. Tapping a row's action
 * icon stores the order and opens a confirm dialog. confirmListener then calls cancelOrder, which
 * fills the shared cancelRequest and sends it, and a cancel reply schedules a reload.
 * cancelRequest is shared state: parseOrderListV2 writes each row into it, bindItem reads from it,
 * and cancelOrder overwrites part of it. When getQSIDFromMIniFile returns 31 and directCancel is
 * false, rows with the same account key, price and contract are merged into one.
 */
package com.sellalia.options.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.paqq.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.bean.AccountParams;
import com.sellalia.common.bean.CancelRequest;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.protocol.ResponsePacket;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderCancelFragment extends BaseOrderQueryFragment {

    /**
     * Set by CancelOrderClickListener before the dialog opens, and read by confirmListener on
     * confirm.
     */
    private QueryRow selectedOrder;
    /**
     * 选中的item下标
     */
    private int selectedPosition = -1;
    /**
     * 第一列（合约名称）的字段号
     */
    private int keyColumn;
    /**
     * "是否全部撤单"的标志
     */
    private boolean cancelAll = false;
    /**
     * 撤单时把同一合约相同价格的委托合并
     * 第一层是账户key，第二层是委托价格，第三层是合约代码
     */
    private Map<String, Map<String, Map<String, List<QueryRow>>>> groupedOrders = new LinkedHashMap<>();

    /**
     * 判断是否对每一笔委托进行撤单(true为每一笔委托单独撤单，false为撤选中委托所在合约相同价格的所有委托)
     */
    public  boolean directCancel = true;

    /**
     * initColumns adds header views and columnIndexes entries without clearing them first, so each
     * call adds another set.
     */
    @Override
    public void initData() {
        super.initData();

        initColumns();
    }

    /**
     * Reads section f_11. Its cn entry gives the column count, and entries c1 to cn each hold a
     * comma-separated spec. The spec field at index 1 is the header text, and the colon-split part
     * of field 3 is the record field number. For example, with cn = 3, c1 sets keyColumn and the
     * title, while c2 and c3 become header cells and columnIndexes entries in that order.
     */
    private void initColumns() {
        tradeConfig = app.getTradeCfg();
        int columnCount = tradeConfig.getInt("f_11", "cn", 0);
        for (int i = 0; i < columnCount; i++) {
            String key = "c" + (i + 1);
            String content = tradeConfig.getValue("f_11", key, "");

            String columnText = StockUtils.extractFieldByIndex(content, 1, ',');
            String extractField = StockUtils.extractFieldByIndex(content, 3, ',');
            int filedKey = StockUtils.extractIntByIndex(extractField, 1, ':');
            LogUtils.info("OrderCancelFragment","filedKey:" + filedKey);
            if (i != 0) {// 第一列合约名称单独填充
                TextView textView = new TextView(context);
                // Each column is a fifth of the screen wide, the same width bindItem gives each
                // value cell, so headers line up with values.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setText(columnText);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setTextSize(14);
                groupLayout.addView(textView);

                columnIndexes.add(filedKey);
            } else {// 第一列是合约名称
                keyColumn = filedKey;
                titleView.setText(columnText);
            }
        }
    }

    /**
     * Reloads only when the user is trade-logged-in and the fragment is visible. Hidden fragments
     * reload in onHiddenChanged instead.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (app.isTradeLogin && !isHidden()) {
            initFragment();
        }
    }

    /**
     * The holder's views are reused, so the cells are removed and rebuilt on every bind. One cell
     * is created per configured field, in columnIndexes order.
     */
    @Override
    public void bindItem(final ViewHolder holder, final QueryRow item) {
        LinearLayout groupLayout = (LinearLayout) holder.findView(R.id.ll_group);
        groupLayout.removeAllViews();
        LinkageHScrollView scrollView = (LinkageHScrollView) holder.findView(R.id.lhsv);
        addScrollView(scrollView);
        for (int i : columnIndexes) {
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            textView.setText(item.columnValues.get(i));
            groupLayout.addView(textView);
            // Field 238 shows item.time instead of its raw value. parseOrderListV2 stores the raw
            // value as HHmmss and the time as, for example, 09:30:15.
            if (TextUtils.equals("238", i + "")) {
                textView.setText(item.time);
            }
        }
        // These lines change the QueryRow while it is bound. shareholderAccount falls back to
        // cancelRequest, and marketAccount is always overwritten from cancelRequest.
        if (TextUtils.isEmpty(item.shareholderAccount)) {
            item.shareholderAccount = cancelRequest.shareholderAccount;
        }
        item.marketAccount = cancelRequest.priceText;
        item.remark = "";
        if (TextUtils.isEmpty(item.accountKey)) {
            item.accountKey = item.contractName;
        }
        if (TextUtils.isEmpty(item.stockCode)) {
            item.stockCode = item.direction;
        }
        // Both listeners capture the holder position rather than the item, so they look up items
        // at click time.
        holder.findView(R.id.tv_name).setOnClickListener(new OrderRowClickListener(holder.getPosition()));
        groupLayout.setOnClickListener(new OrderRowClickListener(holder.getPosition()));

        View actionView = holder.findView(R.id.iv_right);
        actionView.setOnClickListener(new CancelOrderClickListener(item));
    }

    /**
     * For example, with selectedPosition at -1, tapping row 2 selects it. Tapping row 2 again
     * clears it, yet selectedPosition stays 2. Tapping row 4 then clears row 2 and selects row 4.
     */
    private class OrderRowClickListener implements View.OnClickListener {
        private int rowIndex;

        public OrderRowClickListener(int rowIndex) {
            this.rowIndex = rowIndex;
            cancelAll = false;
        }

        @Override
        public void onClick(View v) {
            QueryRow order = items.get(rowIndex);
            if (selectedPosition == rowIndex) {
                order.selected = !order.selected;
            } else {
                order.selected = true;
                if (selectedPosition != -1) {
                    items.get(selectedPosition).selected = false;
                }
            }
            selectedPosition = rowIndex;
            // Passes the same list back so the changed selected flags are redrawn.
            adapter.setData(items);
        }
    }


    /**
     * 监听对话框的确认对话框
     */
    private OrderConfirmDialog.OnConfirmListener confirmListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            // Without a stored order, confirming does nothing.
            if(selectedOrder != null){
                if (app.getQSIDFromMIniFile() == 31) {
                    //支持单笔委托撤单或是选中委托所在合约的所有委托撤单
                    if(directCancel){
                        cancelOrder(selectedOrder);
                    }else{
                        // If a level of groupedOrders is missing, the lookup throws inside this
                        // try. That ends in the log entry and the toast, and any cancels not yet
                        // sent are skipped.
                        try{
                            String AccountKey = selectedOrder.accountKey;
                            String HeKey = selectedOrder.midKey;
                            String HyKey = selectedOrder.innerKey;
                            if (!TextUtils.isEmpty(AccountKey)) {
                                Map<String, Map<String, List<QueryRow>>> accountMap = groupedOrders.get(AccountKey);
                                if (!TextUtils.isEmpty(HeKey) && accountMap.containsKey(HeKey)) {
                                    Map<String, List<QueryRow>> canOrders = accountMap.get(HeKey);
                                    if (!TextUtils.isEmpty(HyKey) && canOrders.containsKey(HyKey)) {
                                        List<QueryRow> hydms = canOrders.get(HyKey);
                                        // Each grouped order gets its own request, and each reply
                                        // goes through handleUiMessage separately.
                                        for (QueryRow bean : hydms) {
                                            cancelOrder(bean);
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){
                            Log.d("OrderCancelFragment", "orderConfirm: 撤单出现空指针异常" + e.getLocalizedMessage());
                            Toast.makeText(getActivity(),"撤单出现问题",Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    cancelOrder(selectedOrder);
                }
            }
        }
    };

    /**
     * Holds the QueryRow itself rather than its position, so the dialog and cancel use this exact
     * row object.
     */
    private class CancelOrderClickListener implements View.OnClickListener {
        private QueryRow order;

        public CancelOrderClickListener(QueryRow order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            // Stored before the dialog opens, because confirmListener reads selectedOrder when the
            // user confirms; cancelOrder is given this row. A single cancel ends cancel-all mode.
            cancelAll = false;
            selectedOrder = order;
            selectedPosition = items.indexOf(order);
            ArrayList<String> order_content = new ArrayList<String>();
            Bundle bundle = new Bundle();
            bundle.putString("order_name", "撤单");
            // Reads the account through app.qqAccountInfo.account, so account info must already be
            // loaded.
            order_content.add("资金账号：" + app.qqAccountInfo.account.fundAccount);
            order_content.add("股东账号：" + order.shareholderAccount);
            order_content.add("委托编号：" + order.entrustNo);
            order_content.add("委托状态：" + order.entrustStatus);
            order_content.add("合约代码：" + order.contractCode);
            order_content.add("合约名称：" + order.contractName);
            order_content.add("标的代码：" + order.stockCode);
            // midKey holds the entrust price that the parsers read.
            order_content.add("委托价格：" + order.midKey);
            order_content.add("委托数量：" + order.quantity);
            bundle.putStringArrayList("order_content", order_content);
            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
            dialog.setOnConfirmListener(confirmListener);
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        }
    }

    /**
     * Code 100 carries an order list when arg1 is 222 or 11, and a cancel reply when arg1 is 214
     * or 4. Code 102 carries an error string.
     */
    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        LogUtils.info("OrderCancelFragment","what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 222 && msg.obj instanceof RecordSet) {
                    bufferLayout.setVisibility(View.GONE);
                    queryList.setVisibility(View.VISIBLE);
                    parseOrderList((RecordSet) msg.obj);
                } else if (msg.arg1 == 214 && msg.obj instanceof RecordSet) {
                    ((RecordSet) msg.obj).getString(20);
                    // In cancel-all mode this branch shows no toast and does not reload.
                    // confirmCancelAll shows its own message.
                    if (!cancelAll) {
                        try {
                            showError2("委托已发送");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // By the time the delayed run fires, the fragment may be
                                    // detached, so the reload runs only while it is still added.
                                    if (isAdded()) {
                                        initFragment();
                                    }
                                }
                            }, 2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                } else if (msg.arg1 == 11 && msg.obj instanceof ResponsePacket) {
                    bufferLayout.setVisibility(View.GONE);
                    queryList.setVisibility(View.VISIBLE);

                    parseOrderListV2((ResponsePacket) msg.obj);

                } else if (msg.arg1 == 4 && msg.obj instanceof ResponsePacket) {
                    String gth = ((ResponsePacket) msg.obj).getString(193);
                    if (TextUtils.isEmpty(gth)) {

                    }
                    LogUtils.info("OrderCancelFragment","委托编号：" + gth);
                    if (!cancelAll) {
                        try {
                            // The missing braces mean this condition guards only the toast. The
                            // 500 ms reload is scheduled either way.
                            if (!TextUtils.isEmpty(gth))
                            showError2("委托已发送！");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        initFragment();
                                    }
                                }
                            }, 500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;
            case 102:
                queryList.setVisibility(View.VISIBLE);
                bufferLayout.setVisibility(View.GONE);
                if (msg.obj instanceof String) {
                    String errorMsg = (String) msg.obj;
                    LogUtils.info("OrderCancelFragment","error" + errorMsg);
                    // Only the no-records error clears the list, so stale orders disappear. Other
                    // errors leave the current rows as they are.
                    if (errorMsg.contains("结果集没有记录") && adapter != null) {
                        items.clear();
                        adapter.setData(items);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading layout and hides the list until a reply arrives. The handler is set before
     * each send so replies come back to this fragment. cancelOrder does the same.
     */
    public void initFragment() {
        bufferLayout.setVisibility(View.VISIBLE);
        queryList.setVisibility(View.GONE);
        app.mTradeqqNet.setHandler(handler);
        AccountParams bean = new AccountParams();
        bean.fundAccount = app.qqAccountInfo.account.fundAccount;
        bean.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQueryPaged(bean, 16, 11);
    }

    /**
     * Uses fixed field numbers for the RecordSet layout. Every configured column value is trimmed
     * as it is read.
     */
    private void parseOrderList(RecordSet rs) {
        items.clear();
        selectedPosition = -1;
        int maxLines = rs.getRowCount();
        LogUtils.info("OrderCancelFragment","期权撤单 num:" + maxLines);
        for (int i = 0; i < maxLines; i++) {
            rs.seek(i);
            QueryRow order = new QueryRow();
            for (int column : columnIndexes) {
                order.columnValues.put(column, rs.getString(column).trim());
            }
            order.contractName = rs.getString(keyColumn);
            order.innerKey = rs.getString(30);// 合约代码
            order.midKey = rs.getString(39);// 委托价格
            order.quantity = rs.getString(38);// 委托数量
            order.flag = rs.getInt(7);
            order.marketAccount = rs.getString(20);
            order.time = rs.getString(21);// 委托时间
            order.amountText = rs.getString(23);
            order.status = rs.getString(46);
            order.orderStatus = rs.getString(62);
            order.cancelledQty = rs.getString(63);
            order.businessCode = rs.getString(5);
            order.stockCode = rs.getString(27);// 标的代码
            order.remark = rs.getString(42);
            order.accountKey = rs.getString(24);// 账户KEY
            items.add(order);
        }
        // groupedOrders is filled here and in parseOrderListV2. The group cancel in confirmListener
        // depends on it.
        if (app.getQSIDFromMIniFile() == 31 && !directCancel ) {
            groupOrders();
        }
        adapter.setData(items);
    }

    /**
     * Example: A, B and D share one account key and contract C. A has price 1.0 and quantity 2, B
     * has price 1.0 and quantity 3, and D has price 1.1 and quantity 1. This gives {1.0:{C:[A,B]},
     * 1.1:{C:[D]}}, and items becomes A with quantity 5 followed by D with quantity 1. Each
     * group's first row stands in for the group and is changed in place.
     */
    private void groupOrders() {
        try{
            groupedOrders.clear();
          // An empty list skips grouping and keeps groupedOrders empty.
          if (items.size()>=1){
              for (QueryRow item : items) {
                  /** 根据账户key进行分组 */
                  String accountKey = item.accountKey;
                  Map<String, List<QueryRow>> canOrders;
                  if (groupedOrders.containsKey(accountKey)) {//已存在该账户
                      Map<String, Map<String, List<QueryRow>>> stringMapMap = groupedOrders.get(accountKey);
                      String hekey = item.midKey;
                      String hydmkey = item.innerKey;
                      if (stringMapMap.containsKey(hekey)) {//已存在该价格
                          canOrders = stringMapMap.get(hekey);
                          if (canOrders.containsKey(hydmkey)) {//已存在该合约
                              List<QueryRow> order = canOrders.get(hydmkey);
                              order.add(item);
                          } else {//不存在该合约
                              List<QueryRow> order = new ArrayList<>();
                              order.add(item);
                              canOrders.put(hydmkey, order);
                          }
                      } else {//不存在该价格
                          canOrders = new LinkedHashMap<>();
                          List<QueryRow> order = new ArrayList<>();
                          order.add(item);
                          canOrders.put(hydmkey, order);
                          stringMapMap.put(hekey, canOrders);
                      }

                  } else {//不存在该账户
                      Map<String, Map<String, List<QueryRow>>> hyGroup = new LinkedHashMap<>();
                      canOrders = new LinkedHashMap<>();
                      List<QueryRow> order = new ArrayList<>();
                      order.add(item);
                      canOrders.put(item.innerKey, order);
                      hyGroup.put(item.midKey, canOrders);
                      groupedOrders.put(accountKey, hyGroup);
                  }
              }

              // items is cleared before the quantities are summed. If a quantity is not an
              // integer, the exception is logged and items keeps only the rows added before it.
              items.clear();
              for (Map.Entry<String, Map<String, Map<String, List<QueryRow>>>> entry : groupedOrders.entrySet()) {
                  Map<String, Map<String, List<QueryRow>>> vBeanMap = entry.getValue();
                  Set<Map.Entry<String, Map<String, List<QueryRow>>>> entrySet = vBeanMap.entrySet();
                  for (Map.Entry<String, Map<String, List<QueryRow>>> ptBeanMap1 : entrySet) {
                      Set<Map.Entry<String, List<QueryRow>>> entries = ptBeanMap1.getValue().entrySet();
                      for (Map.Entry<String, List<QueryRow>> entry1 : entries) {
                          List<QueryRow> List = entry1.getValue();
                          int jhzl = 0;
                          for (QueryRow item : List) {
                              jhzl += Integer.valueOf(item.quantity);
                          }
                          QueryRow order = List.get(0);
                          /** 叠加委托数量 */
                          order.columnValues.put(38, String.valueOf(jhzl));
                          order.quantity=String.valueOf(jhzl);
                          items.add(order);
                      }
                  }
              }

          }
        }catch (Exception e){
            Log.d("OrderCancelFragment", "filterSameHydmItem: 过滤相同和合约和相同的价格失败" + e.getLocalizedMessage());
        }

    }

    /**
     * Copies the order's cancel fields into the shared cancelRequest and sends it. Fields not
     * assigned here, such as exchangeType, exchangeId and orderType, keep the values from the last
     * row that parseOrderListV2 parsed.
     */
    private void cancelOrder(QueryRow order) {
        // Outside cancel-all mode a missing argument is replaced by the row at selectedPosition, so
        // that position must then be a valid index.
        if (!cancelAll && order == null) {
            order = items.get(selectedPosition);
        }
        app.mTradeqqNet.setHandler(handler);
        cancelRequest.fundAccount = app.qqAccountInfo.account.fundAccount;
        cancelRequest.password = app.qqAccountInfo.account.password;
        cancelRequest.accountNo = order.accountNo;
        // Cancel-all sends a single request with no entrust number, taking every other field from
        // the given row.
        if (cancelAll) {
            cancelRequest.entrustNo = null;
        } else {
            cancelRequest.entrustNo = order.entrustNo;
        }
        cancelRequest.shareholderAccount = order.shareholderAccount;
        cancelRequest.contractCode = order.contractCode;
        cancelRequest.direction = order.direction;
        cancelRequest.offsetFlag = order.offsetFlag;
        cancelRequest.midKey = order.midKey;
        cancelRequest.cancelFlag = order.cancelFlag;
        LogUtils.error("bean.gdzh" + cancelRequest.shareholderAccount);
        cancelRequest.remainingQty = order.remainingQty;
        cancelRequest.entrustSeq = order.entrustSeq;
        app.mTradeqqNet.sendRequestWithArgs(cancelRequest, 16, 4);
    }

    /**
     * 全部撤单
     */
    public void confirmCancelAll() {

        // A null or empty list shows a message and opens no dialog.
        if (items == null || items.size() == 0) {
            showError2("无单可撤!");
            return;
        }
        showDialog("提示", "您确定撤销所有?", false);
        dialog.setonClick(new IClickCallBack() {
            @Override
            public void onClickOk() {
                // cancelAll must be set before cancelOrder so the entrust number is cleared. It
                // stays true until a row is bound or its action icon is tapped.
                cancelAll = true;
                cancelOrder(items.get(0));
                showError2("全部撤单已发送!");
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }
        });


    }

    /**
     * 撤单请求的bean实例
     */
    CancelRequest cancelRequest = new CancelRequest();

    /**
     * Reloads each time the fragment is shown again, under the same login and visibility check as
     * onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (app.isTradeLogin && !isHidden()) {
            initFragment();
        }
    }

    @Override
    public void onEvent(PayloadHolder payloadHolder) {
        super.onEvent(payloadHolder);

        // Only event code 3 with the payload DisconnectQQSucceed triggers a reload, and only when
        // the user is logged in, the fragment is visible and isResumed is set.
        if (payloadHolder.getCode() == 3
                && payloadHolder.getPayload() instanceof String
                && TextUtils.equals("DisconnectQQSucceed", (String) payloadHolder.getPayload())) {

            if (app.isTradeLogin && !isHidden() && isResumed) {
                initFragment();
            }
        }
    }

    /**
     * 解析委托列表应答
     */
    private void parseOrderListV2(ResponsePacket rs) {
        // A reply arriving after the fragment is detached is ignored, so items is left as it was.
        if (getActivity() != null) {
            items.clear();
            selectedPosition = -1;
            int maxLines = rs.getRowCount();
            for (int i = 0; i < maxLines; i++) {
                rs.seek(i);
                QueryRow order = new QueryRow();
                order.contractName = rs.getString(keyColumn).trim();
                order.columnValues.clear();
                for (int column : columnIndexes) {
                    order.columnValues.put(column, rs.getString(column).trim());
                }
                // the row's first cell shows name (BaseOrderQueryFragment)
                order.name = order.contractName = rs.getString(737);
                String passRules = rs.getString(238);//委托时间
                // The time field needs at least four characters, or substring throws. For example,
                // 093015 becomes 09:30:15.
                String hour = passRules.substring(0, 2);
                String min = passRules.substring(2, 4);
                String se = passRules.substring(4);
                String time = hour + ":" + min + ":" + se;
                order.time = time;
                order.quantity = rs.getString(360);//委托数量
                order.selectedFlag = rs.getInt(757);
                order.midKey = rs.getString(185);//委托价格
                order.priceText = rs.getString(220);
                order.entrustNo = rs.getString(193);//委托编号
                order.accountNo = rs.getString(22);
                order.shareholderAccount = rs.getString(190);//股东账号
                order.orderType = rs.getString(237);
                order.entrustSeq = rs.getString(1833);
                order.exchangeType = rs.getString(1534);
                order.exchangeId = rs.getString(1694);
                order.contractCode = rs.getString(736);//合约代码
                // innerKey mirrors the contract code, and midKey holds the price, so groupOrders
                // merges orders by contract and price.
                order.innerKey = order.contractCode;
                order.accountKey = rs.getString(737);
                order.direction = rs.getString(183);
                order.offsetFlag = rs.getString(219);
                order.secondaryCode = rs.getString(185);
                order.remainingQty = rs.getString(715);
                order.cancelFlag = rs.getString(241);
                order.entrustStatus = rs.getString(242);//委托状态
                // cancelRequest is rewritten for every row, so after the loop it holds the last
                // row's values. bindItem and cancelOrder then read from it.
                cancelRequest.exchangeName = rs.getString(737);
                rs.getString(238);
                cancelRequest.time = time;
                cancelRequest.quantity = rs.getString(360);//委托数量
                cancelRequest.marketType = rs.getInt(757);
                cancelRequest.secondaryCode = rs.getString(185);
                cancelRequest.market = rs.getInt(220);
                cancelRequest.entrustNo = rs.getString(193);
                cancelRequest.accountNo = rs.getString(22);
                cancelRequest.shareholderAccount = rs.getString(190);//股东账号
                cancelRequest.orderType = rs.getString(237);
                cancelRequest.entrustSeq = rs.getString(1833);
                cancelRequest.exchangeType = rs.getString(1534);
                cancelRequest.exchangeId = rs.getString(1694);
                cancelRequest.contractCode = rs.getString(736);//合约代码
                cancelRequest.direction = rs.getString(183);
                cancelRequest.offsetFlag = rs.getString(219);
                cancelRequest.midKey = rs.getString(185);
                cancelRequest.remainingQty = rs.getString(715);
                cancelRequest.cancelFlag = rs.getString(241);
                cancelRequest.entrustStatus = rs.getString(242);//委托状态
                items.add(order);
            }
            // Grouping runs before setData so the adapter receives the merged rows.
            if (app.getQSIDFromMIniFile() == 31 && !directCancel ) {
                groupOrders();
            }
            adapter.setData(items);

        }
    }
}

/*
 * Handles the funds query and order placement on the futures trade connection. loadConfig reads
 * the funds field layout from the futures_51 section. queryFunds sends request 51, and
 * parseResults turns the first row of the reply into one string per configured field. placeOrder
 * sends request 30 with the order fields, and parseOrderId reads the returned order number.
 * parseResults clears and returns the same params list on each call, so an earlier result list is
 * overwritten.
 */
package com.sellalia.futures.trade.request;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.futures.trade.params.OrderParams;
import com.sellalia.futures.trade.params.QueryParams;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 集成功能：
 * 1、请求期货资金，以及资金信息解析
 * 2、委托买卖
 */
public class OrderRequest {

    private static final String TAG = OrderRequest.class.getSimpleName();
    private List<String> names = new ArrayList<>();
    private List<Integer> nos = new ArrayList<>();
    private QlMobileApp app = null;
    private List<String> params = new ArrayList<>();

    public OrderRequest() {
        app = QlMobileApp.getInstance();
    }

    /**
     * 加载期货资金查询字段
     */
    public void loadConfig() {
        names.clear();
        nos.clear();
        IniConfig config = app.getFuturesTradeCfg();
        int cn = config.getInt("futures_51", "cn", 0);
        // Each entry yields a display name and a reply field number, kept at the same position in
        // names and nos.
        for (int i = 0; i < cn; i++) {
            String tags = config.getValue("futures_51", ("c" + (i + 1)), "");
            String name = StockUtils.extractFieldByIndex(tags, 1, ',');
            int no = StockUtils.extractIntByIndex(tags, 2, ',');
            names.add(name);
            nos.add(no);
        }
    }

    /**
     * 期货资金查询
     */
    public int queryFunds(QueryParams params) {
        int errorCode = 0;
        // If building or sending the request throws, the stack trace is printed and 0 is returned.
        try {
            LogUtils.info(TAG, "请求资金信息--->[180,51]");

            RecordSet rs = new RecordSet();
            rs.putString(3, params.accountType);
            rs.putString(1, params.account);
            errorCode = app.mTradeqhNet.sendRequest(180, 51, rs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorCode;
    }

    /**
     * 解析资金信息
     */
    public List<String> parseResults(Object resp) {
        params.clear();
        if (resp != null && resp instanceof RecordSet) {
            RecordSet rs = (RecordSet) resp;
            // Only the first row of the reply is read.
            rs.first();
            int index = 0;
            // index walks names in step with nos. If loadConfig has not run, both lists are empty
            // and the result is empty.
            for (Integer no : nos) {
                String md = rs.getString(no);
                // The name is prefixed directly to the value with no separator; for example, name
                // "A" and value "12" give "A12".
                params.add(names.get(index) + md);
                index++;
            }
        }
        return params;
    }

    /**
     * 委托下单
     */
    public int placeOrder(OrderParams params) {
        LogUtils.info(TAG, "请求委托下单--->[180,30]");
        RecordSet rs = new RecordSet();
        rs.putString(3, params.accountType);
        rs.putString(22, params.field22);
        rs.putString(1, params.account);
        rs.putString(29, params.field29);
        rs.putString(20, params.field20);
        rs.putString(21, params.field21);
        rs.putString(26, params.field26);
        rs.putString(27, params.field27);
        rs.putString(28, params.field28);
        rs.putString(30, params.field30);
        rs.putString(31, params.field31);
        rs.putString(32, params.field32);
        rs.putString(34, params.field34);
        rs.putString(35, params.field35);
        rs.putString(36, params.field36);
        rs.putString(38, params.field38);
        rs.putString(39, params.field39);
        return app.mTradeqhNet.sendRequest(180, 30, rs);
    }

    /**
     * 解析委托号
     */
    public String parseOrderId(Object resp) {
        String orderId = "";
        if (resp != null && resp instanceof RecordSet) {
            RecordSet rs = (RecordSet) resp;
            rs.first();
            // Field 70 of the first row holds the order number. A null or non-RecordSet reply
            // leaves the result as "".
            orderId = rs.getString(70).trim();
            LogUtils.info(TAG, "[180,30]--->" + orderId);
        }
        return orderId;
    }
}

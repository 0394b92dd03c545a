/*
 * Serves the cancelled-order, entrust and deal queries. It loads the column layout for one query
 * type from the futures trade config, sends the query, and turns the RecordSet reply into
 * QueryItem rows. loadConfig must run before parseOrders, because parseOrders reads keyId and nos
 * from it. The first configured column becomes each item's name, and the remaining columns become
 * its values. parseOrders clears and returns the same datas list on every call, so a list from an
 * earlier call is overwritten.
 */
package com.sellalia.futures.trade.request;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.futures.trade.bean.QueryItem;
import com.sellalia.futures.trade.params.OrderQueryParams;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:为期货撤单、委托、成交查询服务
 */
public class OrderQueryRequest {

    private static final String TAG = OrderQueryRequest.class.getSimpleName();
    private QlMobileApp app = QlMobileApp.getInstance();
    private List<String> names = new ArrayList<>();
    private List<Integer> nos = new ArrayList<>();
    private String keyName;
    private int keyId;
    private List<QueryItem> datas = new ArrayList<>();

    public void loadConfig(int type) {
        names.clear();
        nos.clear();

        String cellName = "";
        // For a type outside 0 to 2, cellName stays empty.
        switch (type) {
            case 0:// 撤单查询
                cellName = "futures_56";
                break;
            case 1:// 委托查询
                cellName = "futures_52";
                break;
            case 2:// 成交查询
                cellName = "futures_53";
                break;
        }

        IniConfig config = app.getFuturesTradeCfg();
        int cn = config.getInt(cellName, "cn", 0);
        for (int i = 0; i < cn; i++) {
            String tags = config.getValue(cellName, ("c" + (i + 1)), "");
            // Field index 1 of the comma-separated entry gives the display name, and index 2 gives
            // the reply field number.
            String name = StockUtils.extractFieldByIndex(tags, 1, ',');
            int no = StockUtils.extractIntByIndex(tags, 2, ',');
            // For example, with cn = 3, c1 becomes keyName/keyId, and c2 and c3 go into names and
            // nos, so getFieldNames returns two entries.
            if (i != 0) {
                names.add(name);
                nos.add(no);
            } else {
                keyName = name;
                keyId = no;
            }
        }
    }

    public String getKeyName() {
        return keyName;
    }

    public List<String> getFieldNames() {
        return names;
    }

    /**
     * 查询已撤单
     */
    public int queryCancelledOrders(OrderQueryParams params) {
        LogUtils.info(TAG, "查询期货撤单--->[180,56]");
        RecordSet rs = new RecordSet();
        rs.putString(3, params.accountType);
        rs.putString(1, params.account);
        return app.mTradeqhNet.sendRequest(180, 56, rs);
    }

    /**
     * 查询委托
     */
    public int queryEntrusts(OrderQueryParams params) {
        LogUtils.info(TAG, ("查询期货委托--->[180,52]"));
        RecordSet rs = new RecordSet();
        rs.putString(3, params.accountType);
        rs.putString(1, params.account);
        return app.mTradeqhNet.sendRequest(180, 52, rs);
    }

    /**
     * 查询成交
     */
    public int queryDeals(OrderQueryParams params) {
        LogUtils.info(TAG, ("查询期货成交--->[180,53]"));
        RecordSet rs = new RecordSet();
        rs.putString(3, params.accountType);
        rs.putString(1, params.account);
        return app.mTradeqhNet.sendRequest(180, 53, rs);
    }

    public List<QueryItem> parseOrders(Object obj) {
        datas.clear();
        if (obj instanceof RecordSet) {
            RecordSet rs = (RecordSet) obj;
            int count = rs.getRowCount();
            rs.first();

            for (int i = 0; i < count; i++) {
                // Each row is positioned explicitly by index, 0 to count-1, before its fields are
                // read.
                rs.seek(i);
                QueryItem data = new QueryItem();
                data.name = rs.getString(keyId);
                for (Integer no : nos) {
                    String value = rs.getString(no);
                    // A null or empty value is stored as "", so the values list keeps one entry
                    // per name and stays aligned with getFieldNames.
                    data.values.add(TextUtils.isEmpty(value) ? "" : value);
                }
                datas.add(data);
            }
        }
        return datas;
    }
}

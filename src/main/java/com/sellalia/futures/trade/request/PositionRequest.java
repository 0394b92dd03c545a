/*
 * Loads the futures position column layout from the futures_54 config section, sends the position
 * query, and turns each reply row into a QueryItem. loadConfig returns the column names, and
 * getFieldIds exposes the matching field numbers. Unlike the order queries, every configured
 * column, including c1, becomes a value column.
 */
package com.sellalia.futures.trade.request;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.futures.trade.bean.QueryItem;
import com.sellalia.futures.trade.params.QueryParams;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:期货持仓
 */
public class PositionRequest {

    private static final String TAG = PositionRequest.class.getSimpleName();
    private List<String> names = new ArrayList<>();
    private List<Integer> nos = new ArrayList<>();
    private List<QueryItem> datas = new ArrayList<>();
    private QlMobileApp app = null;


    public PositionRequest() {
        app = QlMobileApp.getInstance();
    }

    /**
     * 加载字段
     */
    public List<String> loadConfig() {
        names.clear();
        nos.clear();
        IniConfig config = app.getFuturesTradeCfg();
        int cn = config.getInt("futures_54", "cn", 0);
        for (int i = 0; i < cn; i++) {
            String tags = config.getValue("futures_54", ("c" + (i + 1)), "");
            String name = StockUtils.extractFieldByIndex(tags, 1, ',');
            int no = StockUtils.extractIntByIndex(tags, 2, ',');
            names.add(name);
            nos.add(no);
        }

        // The internal list is returned, so a later loadConfig clears the list the caller holds.
        return names;
    }

    /**
     * 获取字段编号
     */
    public List<Integer> getFieldIds() {
        return nos;
    }

    /**
     * 请求持仓
     */
    public int queryPositions(QueryParams params) {
        LogUtils.info(TAG, "请求期货持仓--->[180,54]");
        RecordSet rs = new RecordSet();
        rs.putString(3, params.accountType);
        rs.putString(1, params.account);
        return app.mTradeqhNet.sendRequest(180, 54, rs);
    }

    /**
     * 解析持仓数据
     */
    public List<QueryItem> parsePositions(Object resp) {
        datas.clear();
        if (resp instanceof RecordSet) {
            RecordSet rs = (RecordSet) resp;
            int count = rs.getRowCount();
            rs.first();

            for (int i = 0; i < count; i++) {
                // Each row is positioned by index before its configured fields are read into
                // values, in config order.
                rs.seek(i);
                QueryItem data = new QueryItem();
                for (Integer no : nos) {
                    String value = rs.getString(no);
                    // A null or empty field becomes "", so values stay aligned with the names from
                    // loadConfig.
                    data.values.add(TextUtils.isEmpty(value) ? "" : value);
                }
                // The item name always comes from reply field 20, not from a configured column.
                data.name = rs.getString(20);
                datas.add(data);
            }
        }
        return datas;
    }
}

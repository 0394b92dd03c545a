/*
 * Reads the order-form fund columns from config, requests the fund record with query 217, and
 * formats a reply row into "label + value" strings. loadRiskConfig must run before computeRiskRow,
 * because it fills labels and fieldKeys in step, appending on every call. computeRiskRow turns
 * risk fractions into percentages. When there are more than three columns, it keeps the first two
 * entries plus the higher of the two risk values.
 */
package com.sellalia.options.qqtrade.data;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BaseTradeBean;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class RiskDataLoader {
    private static final String TAG = RiskDataLoader.class.getSimpleName();

    /**
     * Parallel lists: labels.get(i) names the record column fieldKeys.get(i).
     */
    private List<String> labels = new ArrayList<>();
    private List<Integer> fieldKeys = new ArrayList<>();

    public interface OnRiskLoadedListener {
        void onDataLoaded(List<String> labels);
    }

    public void loadRiskConfig(OnRiskLoadedListener listener) {
        QlMobileApp app = QlMobileApp.getInstance();

        IniConfig config = app.getTradeCfg();
        int cn = config.getInt("opt_期权下单资金", "cn", 0);

        for (int i = 0; i < cn; i++) {
            String value = config.getValue("opt_期权下单资金", "c" + (i + 1), "");
            String label = StockUtils.extractFieldByIndex(value, 1, ',');
            labels.add(label);

            String t = StockUtils.extractFieldByIndex(value, 3, ',');
            int filedKey = StockUtils.extractIntByIndex(t, 1, ':');
            fieldKeys.add(filedKey);
        }

        // The listener is called synchronously, with the live labels list rather than a copy.
        listener.onDataLoaded(labels);
    }

    public void queryFundAccount() {
        QlMobileApp app = QlMobileApp.getInstance();

        BaseTradeBean param = new BaseTradeBean();
        param.fundAccount = app.qqAccountInfo.account.fundAccount;
        param.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQuery217(param);
    }

    public List<String> computeRiskRow(RecordSet records) {
        // 计算风险度
        List<String> temps = new ArrayList<>();
        int key = 0;
        int index1 = 0;
        int index2 = 0;
        for (int fieldKey : fieldKeys) {
            String label = labels.get(key);
            String value = records.getString(fieldKey);
            LogUtils.info(TAG, "key:" + fieldKey + "  " + label + value);
            // index2 takes the last label containing "实时风险度", and index1 the last other "风险度"
            // label. Both stay 0 when no label matches.
            if (label.contains("风险度")) {
                if (label.contains("实时风险度")) {
                    index2 = key;
                } else {
                    index1 = key;
                }
            }
            // A fraction such as "0.25" becomes "25.0%". Values that already contain "%" are kept
            // as they are.
            if (label.contains("风险度") && !value.contains("%")) {
                try {
                    float bili = Float.parseFloat(value);
                    value = bili * 100 + "%";
                } catch (Exception e) {
                    LogUtils.error(TAG, e.toString());
                }
            }
            // An empty value shows as "0.0".
            if (TextUtils.isEmpty(value)) {
                value = "0.0";
            }
            temps.add(value);
            key++;
        }

        List<String> positions = new ArrayList<>();
        // With four or more values, the first two are returned, then the higher of the two risk
        // values. For example, 30.0% at index1 beats 25.0% at index2, and a tie picks index2. If
        // neither risk label matched, both indices are 0 and the third entry repeats the first.
        if (temps.size() > 3) {
            int index = 0;
            for (String str : temps) {
                if (index == 2) {
                    float s1 = parseRiskPercent(temps.get(index1));
                    float s2 = parseRiskPercent(temps.get(index2));
                    if (s1 <= s2) {
                        positions.add(labels.get(index2) + temps.get(index2));
                        return positions;
                    }
                    positions.add(labels.get(index1) + temps.get(index1));
                    return positions;
                } else {
                    positions.add(labels.get(index) + str);
                    index++;
                }
            }
            return positions;
        }

        // With three or fewer values, every column is returned in order.
        int index = 0;
        for (String str : temps) {
            positions.add(labels.get(index) + str);
            index++;
        }
        return positions;
    }

    private static float parseRiskPercent(String text) {
        try {
            // Reads the number before "%", so "25.0%" gives 25.0. Unparsable text gives 0, which
            // loses any comparison against a real value.
            return Float.parseFloat(text.split("%")[0]);
        } catch (NumberFormatException e) {
            LogUtils.error(TAG, e.toString());
            return 0f;
        }
    }
}

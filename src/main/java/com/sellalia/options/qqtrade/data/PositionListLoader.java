/*
 * Turns the option-order holdings list config and a holdings RecordSet into PositionItem rows.
 * loadHeaders must run first, because it fills fieldKeys and the name, price and profit column
 * numbers that the other methods read. parseHoldings rebuilds holdings, marks the row matching the
 * contract saved under "hyinfo", posts an OrderEvent and returns one SecurityInfo per row.
 * fillComputedFields then pairs a quote list with holdings by position and fills columns the
 * server left empty.
 */
package com.sellalia.options.qqtrade.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.PositionItem;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.options.qqtrade.event.OrderEvent;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PositionListLoader {
    private static final String TAG = PositionListLoader.class.getSimpleName();

    /**
     * Holds the record column number of each config column, in config order. loadHeaders appends
     * without clearing, so a second call doubles the list.
     */
    protected List<Integer> fieldKeys = new ArrayList<>();
    private List<PositionItem> holdings = new ArrayList<>();

    /**
     * These are record column numbers found by label in loadHeaders. A field stays 0 when no label
     * matches.
     */
    private int nameField;
    private int lastPriceField;
    private int avgPriceField;
    private int profitField;
    private int directionField;

    /**
     * -1 means no row matched the saved selection.
     */
    private int selectedIndex = -1;
    private ZxStockInfo holdingInfo;

    public List<String> loadHeaders() {
        QlMobileApp app = QlMobileApp.getInstance();

        IniConfig config = app.getTradeCfg();
        int cn = config.getInt("opt_期权下单持仓列表", "cn", 0);
        // ccfx gives the record column that parseHoldings reads as direction.
        directionField = config.getInt("opt_期权下单持仓列表", "ccfx", 0);

        List<String> labels = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < cn; i++) {
            String cnKey = "c" + (i + 1);
            String value = config.getValue("opt_期权下单持仓列表", cnKey, "");
            // Comma field 1 is the label. Comma field 3 holds the column number before its first
            // colon; for example, "20:..." gives key 20.
            String label = StockUtils.extractFieldByIndex(value, 1, ',');

            String t = StockUtils.extractFieldByIndex(value, 3, ',');
            int filedKey = StockUtils.extractIntByIndex(t, 1, ':');
            LogUtils.info(TAG, "filedKey:" + filedKey + " label:" + label);

            if (label.contains("合约名称")) {
                nameField = filedKey;
            }
            if (label.contains("均价")) {
                avgPriceField = filedKey;
            }
            if (label.contains("现价")) {
                lastPriceField = filedKey;
            }
            if (label.contains("盈亏")) {
                profitField = filedKey;
            }

            // Columns 1 and 3 are joined to the next label with "/", so cn 5 yields the headers
            // L0, L1/L2 and L3/L4. A label at index 1 or 3 that comes last is never returned.
            if (i == 1 || i ==3) {
                builder.append(label).append("/");
            } else {
                builder.append(label);
                labels.add(builder.toString());
                builder.delete(0, builder.length());
            }

            // Every column adds a key, joined or not, so fieldKeys has cn entries while labels can
            // have fewer.
            fieldKeys.add(filedKey);
        }
        return labels;
    }

    public List<Integer> getFieldKeys() {
        return fieldKeys;
    }

    public List<SecurityInfo> parseHoldings(RecordSet records) {
        LogUtils.debug(TAG, "开始加载持仓列表");

        // The saved selection is read again on every parse, so a newer save is picked up.
        holdingInfo = readSavedHoldingInfo();
        if (holdingInfo != null) {
            LogUtils.debug(TAG, "选中的market:" + (int) holdingInfo.market + "hydm:" + holdingInfo.code);
        }

        holdings.clear();
        selectedIndex = -1;

        List<SecurityInfo> holdingList = new ArrayList<>();

        // If no row matches, this empty item is what the OrderEvent carries.
        PositionItem selectedItem = new PositionItem();
        int recNum = records.getRowCount();
        LogUtils.info(TAG, "recNum:" + recNum);

        for (int i = 0; i < recNum; i++) {
            records.seek(i);
            PositionItem item = new PositionItem();
            item.columnValues.clear();

            for (int key : fieldKeys) {
                // Values are keyed by record column, so the same key reads them back in
                // fillComputedFields.
                item.columnValues.put(key, records.getString(key).trim());
            }

            item.contractName = records.getString(nameField).trim();
            item.direction = records.getInt(directionField);
            // These columns use fixed record numbers, independent of the config.
            item.shareholderAccount = records.getString(5);
            item.market = records.getInt(7);
            item.quantity = records.getString(31);
            item.contractCode = records.getString(20);
            item.note = records.getString(27);
            item.extraInfo = records.getString(32);
            item.enabled = true;
            item.costPrice = records.getString(34);
            item.availableVolume = records.getString(23);
            item.coveredFlag = records.getInt(28);
            item.coveredText = records.getString(29);
            item.frozenVolume = records.getString(54);
            item.currentPrice = records.getString(40);
            item.marketValue = records.getString(36);
            item.profit = records.getString(33);
            item.costPriceRaw = records.getString(34);
            // call or put (C / P) and the margin held, which the order form reads (OrderEvent)
            item.optionType = records.getString(23);
            item.holdMargin = records.getString(37);
            holdings.add(item);

            // Only the first matching row is selected. A saved market of 0x12 matches item market
            // 1, and any other saved market matches 2. When the saved coveredFlag and direction are
            // both -1, code and market are enough; when both are set, they must also match the
            // row.
            if (holdingInfo != null && TextUtils.equals(holdingInfo.code, item.contractCode)
                    && (holdingInfo.market == 0x12 ? 1 : 2) == item.market
                    && selectedIndex == -1
                    && holdingInfo.coveredFlag == -1 && holdingInfo.direction == -1) {
                item.selected = true;
                selectedIndex = i;
                selectedItem = item;
            } else if (holdingInfo != null && TextUtils.equals(holdingInfo.code, item.contractCode)
                    && (holdingInfo.market == 0x12 ? 1 : 2) == item.market
                    && selectedIndex == -1
                    && holdingInfo.coveredFlag != -1 && holdingInfo.direction != -1
                    && item.coveredFlag == holdingInfo.coveredFlag && item.direction == holdingInfo.direction) {
                item.selected = true;
                selectedIndex = i;
                selectedItem = item;
            }

            SecurityInfo security = new SecurityInfo();
            security.securityName = item.contractCode;
            // Market 1 maps to 0x12 and any other market to 0x13. This is the reverse of the
            // mapping used in the match above.
            security.dataType = (byte) (item.market == 1 ? 0x12 : 0x13);
            holdingList.add(security);
        }

        // The event is posted even when there are no rows, and then it carries the empty item.
        EventBus.getDefault().post(new OrderEvent(0, selectedItem));
        return holdingList;
    }

    public List<PositionItem> getHoldings() {
        return holdings;
    }

    /**
     * Pairs quotes and holdings by position, so stockList must be in the order parseHoldings
     * returned. The loop stops at the shorter list.
     */
    public List<PositionItem> fillComputedFields(List<SecurityInfo> stockList) {
        int index = 0;
        for (SecurityInfo stock : stockList) {
            if (index >= holdings.size()) break;
            PositionItem item = holdings.get(index);

            // Each price is scaled using stock.state, which is passed both as the power and as the
            // scale.
            item.lastPrice = DecimalUtils.divideFloatByPow10((float) stock.tradeDate, (int) stock.state, (int) stock.state);
            // the close prices: fields 72 / 73 asked for (bid 1 / ask 1), which the decoder keeps as jyl / dtsyl
            item.highPrice = DecimalUtils.divideFloatByPow10((float) stock.jyl, (int) stock.state, (int) stock.state);
            item.lowPrice = DecimalUtils.divideFloatByPow10((float) stock.dtsyl, (int) stock.state, (int) stock.state);
            item.listedDate = DecimalUtils.divideFloatByPow10((float) stock.listedDate, (int) stock.state, (int) stock.state);

            // Only empty columns are filled, so server values always take precedence.
            if (TextUtils.isEmpty(item.columnValues.get(lastPriceField))) {
                item.columnValues.put(lastPriceField, item.lastPrice);
            }

            if (TextUtils.isEmpty(item.columnValues.get(avgPriceField))) {
                try {
                    // Average is marketValue / (costPrice × flags). For example, 1000 / (0.5 ×
                    // 10000) at scale 4 gives "0.2000". A zero divisor gives Infinity, which
                    // BigDecimal rejects, so the column falls back to "0.00".
                    float mv = Float.parseFloat(item.marketValue);
                    float cp = Float.parseFloat(item.costPrice);
                    String avg = new BigDecimal(mv / (cp * stock.flags.shortValue()))
                            .setScale(stock.state, BigDecimal.ROUND_HALF_UP).toString();
                    item.columnValues.put(avgPriceField, avg);
                } catch (Exception e) {
                    item.columnValues.put(avgPriceField, "0.00");
                }
            }

            if (TextUtils.isEmpty(item.columnValues.get(profitField))) {
                try {
                    float cp = Float.parseFloat(item.costPrice);
                    float lp = Float.parseFloat(item.lastPrice);
                    float cp2 = Float.parseFloat(item.currentPrice);
                    // Profit is value − flags × costPrice × lastPrice. For example, value 6500,
                    // flags 10000, cost 0.5 and last 0.6 give "3500.0". When marketValue is empty,
                    // value becomes currentPrice × costPrice × flags.
                    float value = TextUtils.isEmpty(item.marketValue) ? cp2 * cp * stock.flags.shortValue()
                            : Float.parseFloat(item.marketValue);
                    String yingkui = String.valueOf(value - stock.flags.shortValue() * cp * lp);
                    item.columnValues.put(profitField, yingkui);
                } catch (Exception e) {
                    item.columnValues.put(profitField, "0.00");
                }
            }

            index++;
        }
        return holdings;
    }

    private ZxStockInfo readSavedHoldingInfo() {
        QlMobileApp app = QlMobileApp.getInstance();
        String jsonData = app.spUtils.getString("hyinfo");
        // Returns null when nothing is saved, which turns off selection in parseHoldings.
        return TextUtils.isEmpty(jsonData) ? null : new Gson().fromJson(jsonData, ZxStockInfo.class);
    }
}

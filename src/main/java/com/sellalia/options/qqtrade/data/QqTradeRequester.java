/*
 * Sends option-account queries and lock/unlock requests through mTradeqqNet, using the account's
 * fund account and password. It turns lockable-holding replies into StockHolding entries kept in
 * cachedItems. Each parse clears and rebuilds the cache, then subscribes quotes for the same
 * contracts in the same order. fillMarketValues later matches the returned quote list to the cache
 * by position. The two parse methods differ only in which of columns 23 and 24 becomes the
 * available volume and which the total.
 */
package com.sellalia.options.qqtrade.data;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BaseTradeBean;
import com.sellalia.common.bean.FundParams;
import com.sellalia.common.bean.LockableQueryRequest;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.StockHolding;
import com.sellalia.common.bean.SubmitOrderRequest;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class QqTradeRequester {
    private static final String TAG = QqTradeRequester.class.getSimpleName();

    // 缓存数据
    private List<StockHolding> cachedItems = new ArrayList<>();

    /**
     * Captured once at construction, so later account changes are read through this same app
     * instance.
     */
    private QlMobileApp app;

    public QqTradeRequester() {
        this.app = QlMobileApp.getInstance();
    }

    public void queryFund() {
        BaseTradeBean param = new BaseTradeBean();
        param.fundAccount = app.qqAccountInfo.account.fundAccount;
        param.password = app.qqAccountInfo.account.password;
        // Fund query 245, carrying only the fund account and password.
        app.mTradeqqNet.sendQuery245(param);
    }

    public void queryPosition() {
        LockableQueryRequest param = new LockableQueryRequest();
        param.fundAccount = app.qqAccountInfo.account.fundAccount;
        param.password = app.qqAccountInfo.account.password;
        // Holdings query 228. Its reply is what parseStockList or parseStockListSwapped reads.
        app.mTradeqqNet.sendQuery228(param);
    }

    public void subscribeQuotes(List<SecurityInfo> stockList) {
        List<Integer> fieldList = new ArrayList<>();
        // Three fixed quote field numbers are requested for every contract.
        fieldList.add(9);
        fieldList.add(10);
        fieldList.add(30);

        QuoteRequests.sendStockCodeListQuery(app.mHqNet, stockList, fieldList);
    }

    /**
     * Does nothing for a null holding. An empty shareholder account on the holding is replaced by
     * the account's one for the same market. isBuy true sends trade type 0x2b (lock) and false
     * 0x2c (unlock); placeOrderWithVolume uses the same pair.
     */
    public void placeOrder(StockHolding holding, boolean isBuy) {
        if (holding == null) return;

        FundParams param = new FundParams();
        param.fundAccount = app.qqAccountInfo.account.fundAccount;
        param.password = app.qqAccountInfo.account.password;
        param.market = holding.marketType;
        param.shareholderAccount = TextUtils.isEmpty(holding.shareholderAccount)
                ? app.qqAccountInfo.findAccountById(holding.marketType)
                : holding.shareholderAccount;
        param.contractCode = holding.securityCode;
        param.side = isBuy ? 0x2b : 0x2c;

        // Request 215 carries no quantity. placeOrderWithVolume sends 216 with one.
        app.mTradeqqNet.sendQuery215(param);
    }

    /**
     * Same as placeOrder, plus a quantity passed through as the caller's string without checks.
     */
    public void placeOrderWithVolume(StockHolding holding, String volume, boolean isBuy) {
        if (holding == null) return;

        SubmitOrderRequest param = new SubmitOrderRequest();
        param.fundAccount = app.qqAccountInfo.account.fundAccount;
        param.password = app.qqAccountInfo.account.password;
        param.market = holding.marketType;
        param.shareholderAccount = TextUtils.isEmpty(holding.shareholderAccount)
                ? app.qqAccountInfo.findAccountById(holding.marketType)
                : holding.shareholderAccount;
        param.contractCode = holding.securityCode;
        param.side = isBuy ? 0x2b : 0x2c;
        param.quantity = volume;

        // The password is masked in the log line. All other fields are logged as sent.
        LogUtils.debug(TAG, "zjzh:" + param.fundAccount + " pwd:***" +
                "market:" + param.market + " gdzh:" + param.shareholderAccount +
                " zqdm:" + param.contractCode + " mmlb" + param.side + " wtsl:" + param.quantity);

        app.mTradeqqNet.sendQuery216(param);
    }

    public void parseStockList(RecordSet records) {
        cachedItems.clear();
        int count = records.getRowCount();

        List<SecurityInfo> holdingList = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            records.seek(i);

            StockHolding holding = new StockHolding();
            holding.availableVolume = records.getString(23);
            holding.totalVolume = records.getString(24);

            // Decimals are cut off, not rounded, so "100.00" becomes "100" and "99.9" becomes
            // "99".
            if (holding.availableVolume.indexOf(".") != -1) {
                holding.availableVolume = holding.availableVolume.substring(0,
                        holding.availableVolume.indexOf("."));
            }
            if (holding.totalVolume.indexOf(".") != -1) {
                holding.totalVolume = holding.totalVolume.substring(0,
                        holding.totalVolume.indexOf("."));
            }

            holding.marketName = records.getString(21);
            holding.securityCode = records.getString(20);
            holding.marketType = records.getInt(7);
            holding.shareholderAccount = records.getString(5);

            cachedItems.add(holding);

            SecurityInfo security = new SecurityInfo();
            security.securityName = holding.securityCode;
            // The raw market number is cast to byte as the quote type, with no remapping.
            security.dataType = (byte) holding.marketType;
            holdingList.add(security);
        }

        // Subscribing after the cache is built keeps the quote list in cache order for
        // fillMarketValues.
        subscribeQuotes(holdingList);
    }

    /**
     * Same as parseStockList, but column 24 is read as available volume and column 23 as total.
     */
    public void parseStockListSwapped(RecordSet records) {
        cachedItems.clear();
        int count = records.getRowCount();

        List<SecurityInfo> holdingList = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            records.seek(i);

            StockHolding holding = new StockHolding();
            holding.availableVolume = records.getString(24);
            holding.totalVolume = records.getString(23);

            if (holding.availableVolume.indexOf(".") != -1) {
                holding.availableVolume = holding.availableVolume.substring(0,
                        holding.availableVolume.indexOf("."));
            }
            if (holding.totalVolume.indexOf(".") != -1) {
                holding.totalVolume = holding.totalVolume.substring(0,
                        holding.totalVolume.indexOf("."));
            }

            holding.marketName = records.getString(21);
            holding.securityCode = records.getString(20);
            holding.marketType = records.getInt(7);
            holding.shareholderAccount = records.getString(5);

            cachedItems.add(holding);

            SecurityInfo security = new SecurityInfo();
            security.securityName = holding.securityCode;
            security.dataType = (byte) holding.marketType;
            holdingList.add(security);
        }

        subscribeQuotes(holdingList);
    }

    public List<StockHolding> fillMarketValues(List<SecurityInfo> stockList) {
        // Only a null list returns the cache unchanged, since a size is never negative.
        if (stockList == null || stockList.size() < 0) {
            return cachedItems;
        }

        int index = 0;
        for (SecurityInfo stock : stockList) {
            if (index >= cachedItems.size()) break;
            StockHolding holding = cachedItems.get(index);
            // The quote's securityCode is used only when the holding has no market name. Existing
            // names are kept.
            if (TextUtils.isEmpty(holding.marketName)) {
                holding.marketName = stock.securityCode;
            }
            index++;
        }
        return cachedItems;
    }

    public List<StockHolding> getCachedItems() {
        return cachedItems;
    }
}

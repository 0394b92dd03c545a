/*
 * Builds an AccountOrderInfo from the logged-in option account and a held position, then sends it
 * through mTradeqqNet. Both methods map direction 0 to side 0x02 and any other direction to 0x01,
 * and both use price type 1. sendOrder fixes openClose at 0x02, while sendOrderWithType takes it
 * from the caller.
 */
package com.sellalia.options.qqtrade.data;

import android.os.Handler;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountOrderInfo;
import com.sellalia.common.bean.PositionItem;

public class OrderSender {

    public void sendOrder(PositionItem item, String side) {
        QlMobileApp app = QlMobileApp.getInstance();

        app.mTradeqqNet.setHandler((Handler) null);

        AccountOrderInfo param = new AccountOrderInfo();
        param.fundAccount = app.qqAccountInfo.account.fundAccount;
        param.password = app.qqAccountInfo.account.password;
        param.shareholderAccount = item.shareholderAccount;
        param.optionCode = item.contractCode;
        param.market2 = item.market;
        param.openClose = 0x02;
        param.side = item.direction != 0 ? 0x01 : 0x02;
        // The parameter named side carries the price string.
        param.price = side;
        param.priceType = 1;

        // A decimal quantity is truncated, so "3.0" becomes 3. A non-numeric string throws
        // NumberFormatException to the caller.
        if (item.quantity.contains(".")) {
            param.quantity = (int) Float.parseFloat(item.quantity);
        } else {
            int quantity = Integer.parseInt(item.quantity);
            param.quantity = quantity;
        }

        app.mTradeqqNet.sendOrder(param);
    }

    /**
     * Same request as sendOrder, except that openClose comes from the caller instead of being
     * fixed.
     */
    public void sendOrderWithType(PositionItem item, String price, int openClose) {
        QlMobileApp app = QlMobileApp.getInstance();

        app.mTradeqqNet.setHandler((Handler) null);

        AccountOrderInfo param = new AccountOrderInfo();
        param.fundAccount = app.qqAccountInfo.account.fundAccount;
        param.password = app.qqAccountInfo.account.password;
        param.shareholderAccount = item.shareholderAccount;
        param.optionCode = item.contractCode;
        param.market2 = item.market;
        param.openClose = openClose;
        param.side = (item.direction == 0) ? 0x02 : 0x01;
        param.price = price;
        param.priceType = 1;

        if (item.quantity.contains(".")) {
            param.quantity = (int) Float.parseFloat(item.quantity);
        } else {
            int quantity = Integer.parseInt(item.quantity);
            param.quantity = quantity;
        }

        app.mTradeqqNet.sendOrder(param);
    }
}

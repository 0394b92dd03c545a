/*
 * Entrust order bean on top of the shared trade fields. side and openClose start at 1 and remark
 * at an empty string unless set.
 */
package com.sellalia.common.bean;

public class EntrustOrderInfo extends BaseTradeBean {

    /**
     * 合约代码
     */
    public String contractCode;
    /**
     * 交易市场
     */
    public int market3;

    /**
     * 委托价格
     */
    public String price;

    public int volume;

    /**
     * 买卖类别
     */
    public int side = 1;


    /**
     * 价格类别
     */
    public int priceType;

    public int openClose = 1;

    /**
     * 股东账号
     */
    public String shareholderAccount;

    public int status;
    public int entrustFlag;

    public String remark = "";

    /**
     * Only contract, market3, fund account, shareholder account, price, side and price type are
     * printed.
     */
    @Override
    public String toString() {
        return "合约代码:" + contractCode + "交易市场:" + market3 + "资金账号:" + fundAccount + "股东账号:" + shareholderAccount
                + "委托价格:" + price + "买卖类别:" + side + "价格类别：" + priceType;
    }
}

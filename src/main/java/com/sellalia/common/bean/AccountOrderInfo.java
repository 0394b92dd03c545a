/*
 * Holds one option order on top of the shared trade fields. toString joins the main order fields,
 * including the fund account and password, into one labelled string for logging.
 */
package com.sellalia.common.bean;

/**
 * 描述：期权下单实体
 */
public class AccountOrderInfo extends BaseTradeBean {

    /**
     * orderType starts at 0, securityType at "" and dummy at 27; the other fields start at null or
     * 0.
     */
    public int orderType=0;
    /**
     * 股东账户
     */
    public String shareholderAccount;

    /**
     * 合约编码
     */
    public String optionCode;

    /**
     * 市场
     */
    public int market2;

    /**
     * 买入or 卖出
     */
    public int side;

    /**
     * 开平标志
     */
    public int openClose;

    /**
     * 委托价格
     */
    public String price;

    /**
     * 委托数量
     */
    public int quantity;

    /**
     * 价格类别
     */
    public int priceType;

    public String contractType;

    public String securityType="";

    public String contractName;

    public int fokFlag;

    /**
     * 备注 (行权时为期权类别)
     */
    public String note;

    /**
     * 证券类型
     */
    public int dummy=27;

    /**
     * orderType, contractType, securityType, contractName and note do not appear in this string.
     */
    @Override
    public String toString() {
        return "资金账户：" + fundAccount + "交易密码：" + password + "股东账号：" + shareholderAccount + "期权合约代码："
                + optionCode + "交易市场：" + market2 + "买卖类别：" + side + "开平仓标志：" + openClose + "委托价格：" + price + "委托数量："
                + quantity + "价格类别：" + priceType + "FOK标识：" + fokFlag + "证券类型：" + dummy;
    }
}

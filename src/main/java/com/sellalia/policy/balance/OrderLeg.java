package com.sellalia.policy.balance;

/**
 * One contract of a strategy order, sent as one [146,213] open order.
 */
public class OrderLeg {
    /** 合约名称 */
    public String contractName;
    /** 合约代码 */
    public String contractCode;
    /** 价格小数位数 */
    public int precision;
    /** 市场类型 (18 = 沪市, else 深市) */
    public int dataType;
    /** Price as a scaled integer (price * 10^precision). */
    public int price;
    /** Price as shown in the price field and sent with the order. */
    public String priceText;
    /** 1 买 2 卖 */
    public int buySellType;
    /** "C" 认购 / "P" 认沽 */
    public String optionType;
    /** 1 备兑 */
    public int coveredFlag;
    /** 单位保证金 from the [146,252] reply. */
    public String margin;
}

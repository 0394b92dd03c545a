package com.sellalia.futures.trade.params;

/**
 * 期货委托下单参数：[180,30]。code、price、quantity 供下单前校验，
 * fieldNN 按同号字段原样发送。
 */
public class OrderParams {
    public String code;// 合约代码
    public String price;// 委托价格
    public String quantity;// 委托数量

    public String accountType;// 账号类别
    public String account;// 期货资金账号
    public String field20;// 合约代码
    public String field21;// 买卖方向
    public String field22;// 交易所
    public String field26;// 开平标志
    public String field27;// 委托价格
    public String field28;// 委托数量
    public String field29;// 价格类型
    public String field30;
    public String field31;
    public String field32;
    public String field34;
    public String field35;
    public String field36;
    public String field38;
    public String field39;
}

/*
 * Account and branch fields for futures fund and holding queries.
 */
package com.sellalia.futures.trade.params;

/**
 * 期货资金、持仓查询参数：[180,51]、[180,54]
 */
public class QueryParams {
    public String accountType;// 账号类别
    public String account;// 期货资金账号
    public String branchNo;// 营业部代码
}

/*
 * Holds, as plain public fields, a stock account query request (paging, dates, keys) and the
 * holding and fund rows of its replies; nothing here checks or links them. Every field is a String
 * or an int, so Java serialization handles the whole object without needing any other Serializable
 * type.
 */
package com.sellalia.common.bean;

import java.io.Serializable;

/**
 * 股票账户查询请求与持仓/资金行 (stock trade [146,2/7/10])
 */
public class AccountInfo implements Serializable {

    /**
     * Money amounts are Strings kept as text, so sums or comparisons need parsing first.
     */
    public String availableFunds;
    public String code;
    public String column1;
    public String column23;
    public String endDate;
    public String floatProfit;
    public String floatProfitExtra;
    public String floatingProfit;
    public String fundAccount;
    public String holder;
    public int market;
    public String marketValue;
    public String moneyType;
    public String name;
    public String nameExtra;
    public String nameSubText;
    public String nameText;
    public int pageNo;
    public int pageSize;
    public String password;
    public String profitLoss;
    public String profitSubText;
    public String profitText;
    public String queryType;
    public String startDate;
    public String startKey;
    public String startSeq;
    public String stockCode;
    public String totalAssets;
    public String type;
    public String typeExtra;
    public String typeSubText;
    public String typeText;
    public int usable;
    public int usableExtra;
    public int useAmount;
    public int useSubAmount;
    public String withdrawableFunds;
}

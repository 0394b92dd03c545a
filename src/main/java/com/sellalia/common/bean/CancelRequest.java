/*
 * Carries the fields of a cancel request and of one order row as plain public fields. Quantities,
 * prices and times are Strings, while market, paging and flag values are ints that read 0 until
 * set.
 */
package com.sellalia.common.bean;

/**
 * 期权撤单请求与委托行 ([16,4]/[16,11])
 */
public class CancelRequest {

    public String accountNo;
    public int bizFlag;
    public String cancelFlag;
    public String contractCode;
    public String direction;
    public String entrustNo;
    public String entrustSeq;
    public String entrustStatus;
    public String exchangeId;
    public String exchangeName;
    public String exchangeType;
    public String ext1;
    public String ext2;
    public String extraFlag;
    public String extraParam;
    public String fundAccount;
    public int fundFlag;
    public int market;
    public int marketType;
    public String midKey;
    public String offsetFlag;
    public String orderType;
    /**
     * pageFlag, pageIndex, pageSize and pageToken hold the paging state; nothing here keeps them
     * consistent with each other.
     */
    public int pageFlag;
    public int pageIndex;
    public int pageSize;
    public String pageToken;
    public String password;
    public String priceText;
    public String quantity;
    public String remainingQty;
    public String remark;
    public String requestNo;
    public String secondaryCode;
    public String shareholderAccount;
    public int sortFlag;
    public String time;
}

/*
 * Holds a combination order request as plain public fields. The two legs are firstCode with
 * firstDirection and secondCode with secondDirection, and field2 through field1700 are extra
 * String values.
 */
package com.sellalia.common.bean;

/**
 * 组合申报/拆分请求 ([16,112]/[16,113])
 */
public class OrderRequest {

    public String amount;
    public String clientCode;
    public String code;
    public int count;
    public int direction;
    public String field148;
    public String field1695;
    public String field1696;
    public String field1697;
    public String field1698;
    public String field1699;
    public String field1700;
    public String field2;
    public String field219;
    public String field22;
    public String field360;
    public String firstCode;
    public int firstDirection;
    public int flag;
    /**
     * funcId, flag, orderFlag and status are ints that read 0 until set.
     */
    public int funcId;
    public String fundAccount;
    public int market;
    public int orderFlag;
    public String password;
    public String price;
    public String remark;
    public String secondCode;
    public int secondDirection;
    public int status;
    public String strategyCode;
    public String time;
}

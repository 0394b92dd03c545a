/*
 * Implements the empty Query225Params interface; the date range is kept as two Strings.
 */
package com.sellalia.common.bean;

/**
 * 按日期区间的查询请求 ([146,225]/[146,240])
 */
public class OrderParams implements Query225Params {

    public String endDate;
    public String fundAccount;
    public String password;
    public String startDate;
}

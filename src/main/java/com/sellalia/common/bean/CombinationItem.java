package com.sellalia.common.bean;

/**
 * 组合策略申报项: a spread built from one or two position legs, with per-lot margin and the
 * lockable count.
 */
public class CombinationItem {

    public String title;

    /**
     * 组合策略代码 and name (e.g. CNSJC 认购牛市价差)
     */
    public String strategyCode;

    public String strategyName;

    /**
     * 45 builds a combination, any other value converts to covered
     */
    public int orderFlag;

    public String underlyingName;

    /**
     * The legs; second is null for a single-leg item
     */
    public PositionItem first;

    public PositionItem second;

    /**
     * 每手保证金, 每手价差 and their total over maxCount lots
     */
    public String unitValue;

    public String offsetValue;

    public String totalValue;

    /**
     * 可报数量
     */
    public String maxCount;
}

package com.sellalia.common.bean;

/**
 * 自选/当前合约 (watch list entry, the contract a page shows); saved with Gson
 */
public class ZxStockInfo {

    public String accountCode;
    public String callPut;
    public byte category;
    public String code;
    public String contractCode;
    public String contractName;
    public String contractType;
    public int coveredFlag;
    /** -1: any (a contract chosen from a list carries no side); PositionsFragment matches it so */
    public int coveredType = -1;
    public byte dataType;
    public int direction;
    public String fullName;
    public byte market;
    public String name;
    public String optionType;
    public String preClose;
    public boolean remind;
    public String securityName;
    public int side = -1;
    public String stockCode;
    public int type;
}

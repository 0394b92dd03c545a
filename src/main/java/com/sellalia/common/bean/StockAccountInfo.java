/*
 * Stock account request bean on top of the shared trade fields, also implementing Query231Params;
 * securityCode defaults to an empty string.
 */
package com.sellalia.common.bean;

public class StockAccountInfo extends BaseTradeBean implements Query231Params {

    public String shareholderAccount;
    public int zqType;
    public int clType;
    public int settingWay;
    public int controlSwitch;
    public String branch;
    public String sector;
    public String hyType;
    public String remark;
    public int market4;
    public String extraA;
    public String extraB;

    public String securityCode = "";

    /**
     * Prints the base class's market, not market4, and leaves out branch, remark, extraA and
     * extraB.
     */
    @Override
    public String toString() {
        return "zjzh:" + fundAccount + ",gdzh:" + shareholderAccount + ",zqdm:" + securityCode + ",zqType:" + zqType + ",hydm:" + sector + ",hyType:" + hyType + ",clType:" + clType + ",market:" + market +
                ",controlSwitch:" + controlSwitch + ",settingWay:" + settingWay;
    }
}

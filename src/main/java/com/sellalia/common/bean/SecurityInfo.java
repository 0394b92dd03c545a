package com.sellalia.common.bean;

/**
 * Prices and volumes are kept as integers, so any decimal scaling happens outside this class.
 */
public class SecurityInfo {

    /**
     * 证券代码
     */
    public String securityCode;

    public char marketType;

    public char tradeFlag;

    public byte state;

    /**
     * Boxed, unlike the other numeric fields, so it stays null until set.
     */
    public Short packetNo;

    public int preClose;

    public int openPrice;
    public int highPrice;
    public int lowPrice;
    public long lastPrice;

    public long totalVolume;
    public long totalAmount;

    public int tradeCount;

    public byte suspendFlag;

    public byte limitFlag;

    /**
     * Five levels per side. These arrays are allocated on construction, so a new instance never
     * has them null.
     */
    public int[] bidPrices = new int[5];

    public long[] bidVolumes = new long[5];
    public int[] askPrices = new int[5];
    public long[] askVolumes = new long[5];

    public byte currency;

    public int sortKey;

    public int groupCode;

    public int subGroup;

    public int typeCode;

    public int extType;

    public int precision;

    /**
     * These single fields repeat the level data held in the arrays, and nothing in this class
     * keeps the two forms in step.
     */
    public int bidVolume1;
    public int bidVolume2;
    public int bidVolume3;
    public int bidVolume4;
    public int bidVolume5;

    public int unitSize;
    public int decimalMode;

    public int tradeDate;

    public long sessionStart;
    public long sessionEnd;

    public long sequenceNo;

    public byte dataType;

    /**
     * 证券名称
     */
    public String securityName;

    public byte exchangeKind;

    public int version;

    public String spellCode;

    public String fullName;

    public byte countryCode;

    public byte category;


    public int industryCode;
    public int areaCode;

    public byte subCategory;

    public byte listingFlag;

    public int spreadFlag;

    public long weightedAvg;

    public int upperLimit;
    public int lowerLimit;

    public int reserved1;
    public int reserved2;
    public int reserved3;
    public int reserved4;

    public long bookValue;
    public long netAsset;
    public long totalShares;
    public long circulatingShares;
    public long eps;
    public long bidVolume;
    public long askVolume;

    public int bidPrice1;

    public int askPrice1;
    public int bidPrice2;
    public int askPrice2;
    public int bidPrice3;
    public int askPrice3;
    public int bidPrice4;
    public int askPrice4;
    public int bidPrice5;
    public int askPrice5;

    public long totalOut;

    public int listedDate;

    public byte MessageStatus;


    public double ratio;
    public double ratioExt = 0;

    public int extFlag;

    public int extValue1;
    public int extValue2;
    public int extValue3;


    @Override
    public String toString() {
        return "证券代码:" + securityCode + "证券名称:" + securityName;
    }

}

/*
 * Plain quote record for one security: code and name plus many price, volume, flag and quote
 * fields, all public. The only logic is toString. The five-level book is held twice: in the
 * length-5 arrays and in separate scalar fields such as bidPrice1 and bidVolume1. Setting one form
 * never updates the other, so readers and writers must agree on which one they use.
 */
package com.sellalia.common.bean;

public class SecurityInfo {

    /**
     * 证券代码
     */
    public String securityCode;

    public char marketType;

    public char tradeFlag;

    /**
     * A byte field holds -128 to 127, so a source value above 127 reads back negative unless
     * masked with & 0xFF.
     */
    public byte state;

    /**
     * A boxed Short starts as null, not 0, so unboxing packetNo before it is set throws
     * NullPointerException.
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
     * Each array is allocated with length 5, indexes 0 to 4, in every new instance; writing a
     * sixth level throws ArrayIndexOutOfBoundsException.
     */
    public int[] bidPrices = new int[5];

    /**
     * Book volumes are long while book prices are int.
     */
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
     * Separate from bidVolumes; writing bidVolume1 leaves bidVolumes[0] unchanged.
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

    /**
     * Scalar book prices, independent of the bidPrices and askPrices arrays.
     */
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


    /**
     * 昨收 (scaled like the prices) and the 每手 volume unit
     */
    public int digits;

    /**
     * Boxed like packetNo, so it is null until assigned and cannot be unboxed before then.
     */
    public Short flags;

    /**
     * Quote fields of the [145,x] replies, filled by PacketDecoder.parseQuote under its tag names
     */
    public long amount;
    public long currentVolume;
    public int openPrice2_3;
    public int sellPrice2_3;
    public int avgBuyPrice;
    public int avgPrice;
    public int avgSellPrice;
    public int volumeRatio;
    public int orderRatio;
    public byte setcode;
    public byte setcodeData;
    public byte volOffset;
    public byte gegu;
    public short nmc;
    public byte flagBit0;
    public byte flagBit1;
    public byte flagBit2;
    public byte flagBit3;
    public int totalSellVolume;
    public int totalBuyVolume;
    public int weekVolume;
    public int cjje;
    public byte invalidFlag;
    public byte quoteFlag;
    public String extendedCode;
    public int m1;
    public int m2;
    public int curOffset;
    public int zsf;
    public int jjjz;
    public long pccl;
    public long sz;
    public int jzc;
    public int ltsz;
    public int jyl;
    public int dtsyl;
    public long oje;
    public long dealAmount;
    public long cjl;
    public long lb;
    public long spj;
    public long originalBuyPrice;
    public int originalBuyCount;
    public long originalBuyAmount;
    public byte originalBuyFlag;
    public long nowBuy;
    public long nowCount;
    public int fieldA3;
    public double fieldAaRate;
    public double fieldAaValue;
    public int fieldAd;
    public int fieldAe;
    public int fieldAf;
    public int fieldB0;
    public int fieldB1;
    public int fieldB2;
    public int fieldB3;
    public int fieldB4;
    public int fieldB5;
    public int fieldB6;
    public int fieldB7;
    public int fieldBc;
    public int fieldBd;
    public String fieldBe;

    /**
     * Quote fields the quote screens read
     */
    public int buyPrice;
    public int sellPrice;
    public int preClosePrice;
    public int preSettle;
    public int preSettlePrice;
    public int change;
    public int changeRate;
    public int diffValue;
    public int diffPercent;
    public int priceValue;
    public int rateValue;
    public int priceField3;
    public int priceField4;
    public int ratioField16;
    public int ratioField26;
    public long volumeField7;
    public long amountField8;
    public int amountUnit;
    public long volumeField62;
    public long volumeField75;
    public long volumeField80;
    public long volumeField84;
    public long volumeField85;
    /**
     * Only four ask volume scalars exist here; a fifth level is held only in askVolumes.
     */
    public int askVolume1;
    public int askVolume2;
    public int askVolume3;
    public int askVolume4;
    public int theoreticalPrice;
    public int intrinsicValue;
    public int timeValue;
    public int premium;
    public int leverage;
    public int moneyness;
    public int impliedVolatility;
    /**
     * Boxed Short, null until assigned; arithmetic on it before then throws NullPointerException.
     */
    public Short multiplier;
    public int expireDate;
    public int tradeItem;
    public long lastTradeVolume;
    public long floatShares;
    public int turnover;
    public int turnoverRate;
    public int totalMarketValue;
    public int tradeTime;
    public byte direction;
    public byte tradeDirection;
    public String tradeStatus;
    public int levelFlag;

    /**
     * Prints only code and name; a field not yet set prints as "null".
     */
    @Override
    public String toString() {
        return "证券代码:" + securityCode + "证券名称:" + securityName;
    }

}

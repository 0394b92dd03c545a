/*
 * Builds the outgoing request records for a trading, quote and news protocol. Each static method
 * copies fields from one parameter bean, or from plain arguments, into a new RecordSet or
 * ResponsePacket under fixed integer keys and returns it without sending anything. No method reads
 * state set by another; the only shared member is the log tag, and packIntPair is a pure helper.
 * ResponsePacket builders put the fund account at key 148 and the password at key 2, while
 * RecordSet builders that carry a fund account put it at key 1. A few builders add keys only when
 * optional inputs are present, and where a log line mentions a password it prints a fixed mask
 * instead.
 */
package com.sellalia.common.protocol;

import android.os.Build;
import android.text.TextUtils;

import com.sellalia.common.bean.AccountFundBean;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.AccountOrderInfo;
import com.sellalia.common.bean.AccountParams;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.AccountRequest;
import com.sellalia.common.bean.BaseTradeBean;
import com.sellalia.common.bean.CancelOrderParams;
import com.sellalia.common.bean.CancelRequest;
import com.sellalia.common.bean.CapitalQueryRequest;
import com.sellalia.common.bean.ConditionOrderParams;
import com.sellalia.common.bean.ConfigParams;
import com.sellalia.common.bean.EntrustOrderInfo;
import com.sellalia.common.bean.FundParams;
import com.sellalia.common.bean.HeartbeatParams;
import com.sellalia.common.bean.HqLoginRequest;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.LockableQueryRequest;
import com.sellalia.common.bean.ModifyPwdRequest;
import com.sellalia.common.bean.OrderParams;
import com.sellalia.common.bean.PositionParams;
import com.sellalia.common.bean.StockAccountInfo;
import com.sellalia.common.bean.SubmitOrderRequest;
import com.sellalia.news.NewsParams;
import com.sellalia.utils.LogUtils;

public class RequestBuilder {
    /**
     * Log tag for most builders that log; buildBankTransferLogRequest passes its own literal tag
     * instead.
     */
    private static final String TAG = RequestBuilder.class.getSimpleName();

    /**
     * Copies nine quote-login fields into keys 20 to 80 and then logs them. The log also prints
     * phone and deviceToken, which this method does not put in the record, and a fixed mask where
     * a password would be.
     */
    public static RecordSet buildHqLoginRequest(HqLoginRequest loginInfo) {
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putString(20, loginInfo.version);//版本号
        requestRecordSet.putInt(59, loginInfo.osType);//操作系统
        requestRecordSet.putInt(60, loginInfo.product);//产品号
        requestRecordSet.putInt(51, loginInfo.qsdm);//券商代码
        requestRecordSet.putString(68, loginInfo.yybdm);//营业部代码
        requestRecordSet.putString(71, loginInfo.passport);//通讯证书
        requestRecordSet.putInt(72, loginInfo.pmdType);//标识
        requestRecordSet.putInt(73, loginInfo.pmdVersion);//标识
        requestRecordSet.putString(80, loginInfo.ext);//扩展信息

        // Logging runs after every key is put, so each value logged is the same bean field that
        // was just copied.
        LogUtils.debug(TAG, "version: " + loginInfo.version);
        LogUtils.debug(TAG, "osType: " + loginInfo.osType);
        LogUtils.debug(TAG, "product: " + loginInfo.product);
        LogUtils.debug(TAG, "loginInfo.qsdm: " + loginInfo.qsdm);
        LogUtils.debug(TAG, "loginInfo.yybdm: " + loginInfo.yybdm);
        LogUtils.debug(TAG, "loginInfo.phone: " + loginInfo.phone);
        LogUtils.debug(TAG, "loginInfo.password: ******");
        LogUtils.debug(TAG, "loginInfo.deviceToken: " + loginInfo.deviceToken);
        LogUtils.debug(TAG, "passport: " + loginInfo.passport);
        LogUtils.debug(TAG, "pmd_type: " + loginInfo.pmdType);
        LogUtils.debug(TAG, "pmd_version: " + loginInfo.pmdVersion);
        LogUtils.debug(TAG, "ext: " + loginInfo.ext);
        return requestRecordSet;
    }

    /**
     * 设备登陆请求
     */
    public static RecordSet buildDeviceLoginRequest(AccountRequest loginInfo) {
        // Unlike the trade-session builders, this record carries no fund account, puts the
        // password at key 23 rather than key 2, and reads the device model from the platform
        // rather than from the bean.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putInt(59, loginInfo.platform);// 系统平台
        requestRecordSet.putInt(60, loginInfo.product);// 目前的产品号
        requestRecordSet.putString(20, loginInfo.version);// 版本号信息
        // Joins Build.MODEL and Build.VERSION.RELEASE with a colon; for example, a model of Pixel
        // 7 on release 14 gives "Pixel 7:14". buildLoginRequest builds the same string but puts it
        // at key 47.
        requestRecordSet.putString(21, Build.MODEL + ":" + Build.VERSION.RELEASE); //设备型号
        requestRecordSet.putString(47, loginInfo.deviceId);    // 设备id
        requestRecordSet.putString(33, loginInfo.phone);// 用户的手机号码
        requestRecordSet.putInt(51, loginInfo.qsdm);// 券商代码
        requestRecordSet.putString(68, loginInfo.yybdm);//营业部代码
        requestRecordSet.putString(23, loginInfo.password);// 密码
        requestRecordSet.putString(67, loginInfo.deviceToken);//推送用的设备号

        LogUtils.debug(TAG, "product: " + loginInfo.product + ", platform: " + loginInfo.platform);
        LogUtils.debug(TAG, "loginInfo.deviceid: " + loginInfo.deviceId);
        LogUtils.debug(TAG, "loginInfo.qsdm: " + loginInfo.qsdm);
        LogUtils.debug(TAG, "loginInfo.yybdm: " + loginInfo.yybdm);
        LogUtils.debug(TAG, "loginInfo.version: " + loginInfo.version);
        LogUtils.debug(TAG, "loginInfo.phone: " + loginInfo.phone);
        LogUtils.debug(TAG, "loginInfo.password: ******");
        LogUtils.debug(TAG, "loginInfo.deviceToken: " + loginInfo.deviceToken);
        return requestRecordSet;
    }

    /**
     * 交易账号登陆请求
     */
    public static RecordSet buildSessionRequest(BaseTradeBean loginInfo) {
        // Puts only the fund account (key 1) and password (key 2). buildSessionRequestAlt,
        // buildPingRequest and buildHeartbeatRequest build records with the same two keys from
        // their own bean types.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putString(1, loginInfo.fundAccount);//账号
        requestRecordSet.putString(2, loginInfo.password);//密码
        return requestRecordSet;
    }

    /**
     * Yields the same keys and values as buildSessionRequest for the same bean.
     */
    public static RecordSet buildSessionRequestAlt(BaseTradeBean request) {
        RecordSet rs = new RecordSet();
        rs.putString(1, request.fundAccount);
        rs.putString(2, request.password);
        return rs;
    }


    /**
     * 格式化字符串请求参数
     */
    public static RecordSet buildStringTypeRequest(String dataValue, int typeValue) {
        // Puts a string at key 20 and an int at key 23; buildTypeRequest puts only the int at the
        // same key 23.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putString(20, dataValue);    // 获取指定版本信息需要参数
        requestRecordSet.putInt(23, typeValue);    // 申请信息版本号
        return requestRecordSet;
    }

    /**
     * 格式化int请求参数
     * @param keyType key类型
     */
    public static RecordSet buildTypeRequest(int keyType) {
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putInt(23, keyType);    // key的类型
        return requestRecordSet;
    }

    /**
     * 委托订单查询参数
     * @param loginInfo 登录信息
     */
    public static RecordSet buildOrderRequest(OrderParams loginInfo) {
        // Sends the order date range as strings at keys 35 and 36 without checking their order or
        // format; buildBankTransferDetailRequest sends its range at keys 66 and 67 instead.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putString(1, loginInfo.fundAccount);//账号
        requestRecordSet.putString(2, loginInfo.password);//密码
        requestRecordSet.putString(35, loginInfo.startDate);//委托开始时间
        requestRecordSet.putString(36, loginInfo.endDate);//委托结束时间
        return requestRecordSet;
    }

    /**
     * 通用交易查询初始参数
     */
    public static RecordSet buildQueryRequest(AccountQueryRequest params) {
        // Adds the query type as an int at key 22 next to the account and password.
        RecordSet request = new RecordSet();
        request.putString(1, params.fundAccount);
        request.putString(2, params.password);
        request.putInt(22, params.queryType);
        return request;
    }

    /**
     * The trigger price is a string, so its text goes out unchanged rather than as a parsed
     * number; the condition id is an int at key 22.
     */
    public static RecordSet buildConditionRequest(ConditionOrderParams params) {
        RecordSet request = new RecordSet();
        request.putString(1, params.fundAccount);
        request.putString(2, params.password);
        request.putInt(22, params.conditionId);
        request.putString(27, params.triggerPrice);
        request.putString(5, params.shareholderAccount);
        request.putInt(7, params.market);
        return request;
    }

    /**
     * Builds a ResponsePacket rather than a RecordSet, so the fund account goes at key 148. The
     * entrust number and direction are sent as strings.
     */
    public static ResponsePacket buildCancelRequest(CancelRequest params) {
        ResponsePacket request = new ResponsePacket();
        request.putString(148, params.fundAccount);
        request.putString(2, params.password);
        request.putString(22, params.entrustNo);
        request.putString(193, params.direction);
        request.putString(237, params.extraParam);
        return request;
    }

    public static ResponsePacket buildAccountRequest(AccountParams params) {
        ResponsePacket request = new ResponsePacket();
        request.putString(148, params.fundAccount);
        request.putString(2, params.password);
        return request;
    }

    /**
     * Takes a CancelRequest but reads its paging fields: the request number goes at key 22 as a
     * string, the paging and flag values as ints, and the page token and extra flag as strings.
     */
    public static ResponsePacket buildMarketExtRequest(CancelRequest cancel) {
        ResponsePacket request = new ResponsePacket();
        request.putString(148, cancel.fundAccount);
        request.putString(2, cancel.password);
        request.putString(22, cancel.requestNo);
        request.putInt(190, cancel.pageIndex);
        request.putInt(193, cancel.pageFlag);
        request.putString(1833, cancel.pageToken);
        request.putInt(736, cancel.bizFlag);
        request.putInt(183, cancel.fundFlag);
        request.putInt(219, cancel.pageSize);
        request.putInt(185, cancel.sortFlag);
        request.putString(241, cancel.extraFlag);
        return request;
    }

    /**
     * 资金账号请求参数
     */
    public static RecordSet buildAccountFundRequest(AccountParams fundInfo) {
        // Adds the account type as an int at key 25 after the account and password.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putString(1, fundInfo.fundAccount);//账号
        requestRecordSet.putString(2, fundInfo.password);//密码
        requestRecordSet.putInt(25, fundInfo.accountType);//币种
        return requestRecordSet;
    }

    /**
     * Produces the same two keys as buildAccountRequest from the same bean type.
     */
    public static ResponsePacket buildAccountExtRequest(AccountParams params) {
        ResponsePacket request = new ResponsePacket();
        request.putString(148, params.fundAccount);
        request.putString(2, params.password);
        return request;
    }

    /**
     * 委托请求参数
     */
    public static RecordSet buildPlaceOrderRequest(StockAccountInfo info) {
        // Builds the order-placing record. Market, clType, controlSwitch and settingWay go as
        // ints; the rest go as strings.
        RecordSet rs = new RecordSet();
        rs.putString(1, info.fundAccount);
        rs.putString(2, info.password);
        rs.putString(5, info.shareholderAccount);
        rs.putString(20, info.sector);
        rs.putString(21, info.securityCode);
        rs.putInt(7, info.market);
        rs.putInt(22, info.clType);
        rs.putString(23, info.branch);
        rs.putInt(24, info.controlSwitch);
        rs.putString(25, info.remark);
        rs.putString(28, info.hyType);
        rs.putInt(30, info.settingWay);

        // extraA and extraB are written with putUnicode and only when not empty. A null or ""
        // value leaves key 32 or key 38 out of the record entirely rather than sending an empty
        // field.
        if (!TextUtils.isEmpty(info.extraA)) {
            rs.putUnicode(32, info.extraA);
        }

        if (!TextUtils.isEmpty(info.extraB)) {
            rs.putUnicode(38, info.extraB);
        }

        return rs;
    }

    /**
     * Puts the contract code at key 20 and the market as an int at key 7 with the account,
     * password and shareholder account.
     */
    public static RecordSet buildCancelOrderRequest(CancelOrderParams params) {
        RecordSet request = new RecordSet();
        request.putString(1, params.fundAccount);//账号
        request.putString(2, params.password);//密码
        request.putString(5, params.shareholderAccount);//股东代码
        request.putString(20, params.contractCode);//合约代码
        request.putInt(7, params.market);//交易市场
        return request;
    }

    /**
     * 修改密码
     */
    public static RecordSet buildModifyPwdRequest(ModifyPwdRequest info) {
        // The bean's password at key 2 and oldPwd at key 20 are both sent, each copied as given.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putString(1, info.fundAccount);// 资金账号
        requestRecordSet.putString(2, info.password);// 原密码
        // The old and new passwords go with the kind of password changed (modifyType).
        requestRecordSet.putString(20, info.oldPwd);// 原密码
        requestRecordSet.putString(21, info.newPwd);// 新密码
        requestRecordSet.putInt(22, info.modifyType);// 修改类型
        return requestRecordSet;
    }

    public static RecordSet buildOptionOrderRequest(EntrustOrderInfo orderInfo) {
        // The price goes at key 25 as a string, so its decimal text is kept as entered; the volume
        // goes at key 31 as an int.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putString(1, orderInfo.fundAccount);//账号
        requestRecordSet.putString(2, orderInfo.password);//交易密码
        requestRecordSet.putString(5, orderInfo.shareholderAccount);//股东代码
        requestRecordSet.putString(20, orderInfo.contractCode);//期权合约
        requestRecordSet.putInt(7, orderInfo.market);//交易市场
        requestRecordSet.putInt(21, orderInfo.side);//买卖类别
        requestRecordSet.putInt(22, orderInfo.openClose);//开平标志
        requestRecordSet.putInt(23, orderInfo.entrustFlag);//备兑标志
        requestRecordSet.putString(24, orderInfo.remark);//备注
        requestRecordSet.putString(25, orderInfo.price);//委托价格
        requestRecordSet.putInt(31, orderInfo.volume);//委托数量
        requestRecordSet.putInt(26, orderInfo.priceType);
        requestRecordSet.putInt(30, orderInfo.status);
        return requestRecordSet;
    }

    /**
     * Uses the same key layout as buildOptionOrderRequest except that the quantity goes at key 28
     * and dummy at key 31, and the market is read from market2.
     */
    public static RecordSet buildTradeOrderRequest(AccountOrderInfo orderInfo) {
        RecordSet request = new RecordSet();
        request.putString(1, orderInfo.fundAccount);
        request.putString(2, orderInfo.password);
        request.putString(5, orderInfo.shareholderAccount);
        request.putString(20, orderInfo.optionCode);
        request.putInt(7, orderInfo.market2);
        request.putInt(21, orderInfo.side);
        request.putInt(22, orderInfo.openClose);
        request.putInt(23, orderInfo.orderType);
        request.putString(24, orderInfo.note);
        request.putString(25, orderInfo.price);
        request.putInt(28, orderInfo.quantity);
        request.putInt(31, orderInfo.dummy);
        request.putInt(26, orderInfo.priceType);
        request.putInt(30, orderInfo.fokFlag);
        return request;
    }

    /**
     * 组装产品期权委托请求参数
     */
    public static RecordSet buildTradeOrderLogRequest(AccountOrderInfo orderInfo) {
        // Puts a subset of buildTradeOrderRequest's keys, leaving out 22, 23, 26, 30 and 31, then
        // logs the order with the password masked.
        RecordSet request = new RecordSet();
        request.putString(1, orderInfo.fundAccount);//账号
        request.putString(2, orderInfo.password);//交易密码
        request.putString(5, orderInfo.shareholderAccount);//股东代码
        request.putString(20, orderInfo.optionCode);//期权合约
        request.putInt(7, orderInfo.market2);//交易市场
        request.putInt(21, orderInfo.side);//买卖标志
        request.putString(24, orderInfo.note);//备注
        request.putString(25, orderInfo.price);//委托价格
        request.putInt(28, orderInfo.quantity);//委托数量
        LogUtils.info(TAG, orderInfo.fundAccount + "交易秘密:" + "******" + "股东帐号" + orderInfo.shareholderAccount + "期权合约代码" + orderInfo.optionCode + "交易市场" + orderInfo.market
                + "买卖类别" + orderInfo.side + "行权类型" + orderInfo.note + "委托价格" + orderInfo.price + "委托数量" + orderInfo.quantity);
        return request;
    }

    /**
     * 排序初始化请求
     */
    public static RecordSet buildTradeSettleRequest(AccountOrderInfo params) {
        // Adds the contract name at key 10 and the contract type at key 21, both as strings, with
        // the market taken from market2.
        RecordSet request = new RecordSet();
        request.putString(1, params.fundAccount);
        request.putString(2, params.password);
        request.putString(5, params.shareholderAccount);
        request.putInt(7, params.market2);
        request.putString(10, params.contractName);
        request.putString(21, params.contractType);
        return request;
    }


    /**
     * Builds the trade login record with its own key layout, in which key 20 holds the product,
     * key 7 the platform and key 22 the broker code as a string, unlike the quote and device
     * logins.
     */
    public static RecordSet buildLoginRequest(LoginRequest loginInfo) {
        LogUtils.debug(TAG, "phone:" + loginInfo.phone + "version:" + loginInfo.appVersion);
        RecordSet requestRecordSet = new RecordSet();
        LogUtils.error(TAG, "营业部代码" + loginInfo.yybCode);
        requestRecordSet.putString(4, loginInfo.yybCode);
        requestRecordSet.putInt(20, loginInfo.product);
        requestRecordSet.putString(1, loginInfo.account);
        requestRecordSet.putInt(24, loginInfo.productType);
        requestRecordSet.putInt(7, loginInfo.platform);
        requestRecordSet.putString(22, loginInfo.qsdm);
        // Key 41 is always 2, whatever the bean holds.
        requestRecordSet.putInt(41, 2);
        requestRecordSet.putString(33, loginInfo.phone);
        packIntPair(1, 1);
        // Key 45 is read by ByteUtils.bytesToInt from a fixed four-byte array at offset 0, so it
        // holds the same value on every call.
        requestRecordSet.putInt(45, ByteUtils.bytesToInt(new byte[]{1, 1, 5, 0}, 0));
        requestRecordSet.putString(46, loginInfo.appVersion);
        requestRecordSet.putString(47, Build.MODEL + ":" + Build.VERSION.RELEASE);
        requestRecordSet.putString(2, loginInfo.password);
        // A null or empty MAC address, local IP or client host is replaced with "", so keys 43, 44
        // and 48 are always put with a non-null string.
        requestRecordSet.putString(43, TextUtils.isEmpty(loginInfo.macAddress) ? "" : loginInfo.macAddress);
        requestRecordSet.putString(44, TextUtils.isEmpty(loginInfo.localIp) ? "" : loginInfo.localIp);
        requestRecordSet.putString(48, TextUtils.isEmpty(loginInfo.clientHost) ? "" : loginInfo.clientHost);
        requestRecordSet.putInt(49, loginInfo.lang);
        requestRecordSet.putInt(54, loginInfo.channel);
        requestRecordSet.putInt(55, loginInfo.terminal);
        return requestRecordSet;
    }

    // 高16位与低16位合并为一个int
    public static int packIntPair(int high, int low) {
        return high << 16 | low;
    }

    /**
     * 转账请求参数
     * @param account 资金账号
     * @param type 查询类型
     * @param code 客户号
     * @param shareholderAccount 股东代码
     */
    public static RecordSet buildTransferRequest(String account, int type, String code, String shareholderAccount) {
        // Builds from plain arguments and sends no password; the type goes at key 7 as an int.
        RecordSet rs = new RecordSet();
        rs.putString(1, account);
        rs.putInt(7, type);
        rs.putString(20, code);
        rs.putString(5, shareholderAccount);
        return rs;
    }


    /**
     * Same fund account and password keys as buildOrderRequest, but the date range goes at keys 66
     * and 67 instead of 35 and 36.
     */
    public static RecordSet buildBankTransferDetailRequest(OrderParams orderParams) {
        RecordSet rs = new RecordSet();
        rs.putString(1, orderParams.fundAccount);  // 资金账号
        rs.putString(2, orderParams.password);  // 密码
        rs.putString(66, orderParams.startDate);  // 开始日期
        rs.putString(67, orderParams.endDate);  // 结束日期
        return rs;
    }

    public static RecordSet buildFundRequest(FundParams fundParams) {
        // Adds the contract code at key 20, the market at key 7 and the side at key 21 after the
        // account, password and shareholder account.
        RecordSet request = new RecordSet();
        request.putString(1, fundParams.fundAccount);
        request.putString(2, fundParams.password);
        request.putString(5, fundParams.shareholderAccount);
        request.putString(20, fundParams.contractCode);
        request.putInt(7, fundParams.market);
        request.putInt(21, fundParams.side);
        return request;
    }

    /**
     * Puts only the account and password, the same two keys as buildSessionRequest.
     */
    public static RecordSet buildPingRequest(LockableQueryRequest request) {
        RecordSet rs = new RecordSet();
        rs.putString(1, request.fundAccount);
        rs.putString(2, request.password);
        return rs;
    }

    /**
     * Puts only the account and password, the same two keys as buildSessionRequest.
     */
    public static RecordSet buildHeartbeatRequest(HeartbeatParams params) {
        RecordSet request = new RecordSet();
        request.putString(1, params.fundAccount);
        request.putString(2, params.password);
        return request;
    }

    /**
     * The quantity goes at key 23 as a string, whereas the other order builders send their
     * quantity as an int.
     */
    public static RecordSet buildSubmitRequest(SubmitOrderRequest params) {
        RecordSet request = new RecordSet();
        request.putString(1, params.fundAccount);
        request.putString(2, params.password);
        request.putString(5, params.shareholderAccount);
        request.putString(20, params.contractCode);
        request.putInt(7, params.market);
        request.putInt(21, params.side);
        request.putString(23, params.quantity);
        return request;
    }

    /**
     * The order type comes from the argument, not the bean, and goes at key 6 as an int.
     */
    public static RecordSet buildStockRequest(CapitalQueryRequest params, int orderType) {
        RecordSet rs = new RecordSet();
        rs.putString(1, params.fundAccount); // 资金账号
        rs.putString(2, params.password);  // 交易密码
        rs.putInt(6, orderType);  // 委托类别
        return rs;
    }

    /**
     * Mixes bean fields with two arguments: productCode goes at key 6 as an int and fieldAddress
     * at key 22 as a string. The price is sent at key 20 as a string.
     */
    public static RecordSet buildHoldingRequest(AccountOrderInfo accountInfo, int productCode, String fieldAddress) {
        RecordSet rs = new RecordSet();
        rs.putString(5, accountInfo.shareholderAccount);  // 股东代码
        rs.putInt(7, accountInfo.market2);  // 交易市场
        rs.putInt(6, productCode);  // 产品代码
        rs.putString(22, fieldAddress);  // 组合策略码
        rs.putString(1, accountInfo.fundAccount);  // 资金账号
        rs.putString(2, accountInfo.password);  // 交易密码
        rs.putString(8, accountInfo.optionCode); // 期权合约代码
        rs.putString(20, accountInfo.price);  // 委托价格
        rs.putInt(21, accountInfo.side);  // 买卖类别
        rs.putInt(33, accountInfo.dummy);  // 证券类型
        return rs;
    }

    /**
     * Unlike buildHoldingRequest, sends the quantity at key 23, puts the type argument at key 24
     * and has no product code at key 6.
     */
    public static RecordSet buildHoldingAltRequest(AccountOrderInfo orderInfo, int type, String code) {
        RecordSet request = new RecordSet();
        request.putString(5, orderInfo.shareholderAccount);
        request.putInt(7, orderInfo.market2);
        request.putString(22, code);
        request.putString(1, orderInfo.fundAccount);
        request.putString(2, orderInfo.password);
        request.putString(8, orderInfo.optionCode);
        request.putString(20, orderInfo.price);
        request.putInt(23, orderInfo.quantity);
        request.putInt(21, orderInfo.side);
        request.putInt(24, type);
        return request;
    }

    public static RecordSet buildHoldingPageRequest(AccountInfo accountInfo) {
        // Puts no page number or page size at keys 11 and 12; only the account, password and the
        // two values at keys 31 and 32.
        RecordSet rs = new RecordSet();
        rs.putString(1, accountInfo.fundAccount); // 资金账号
        rs.putString(2, accountInfo.password); // 交易密码
        // startKey and startSeq are put even when null. buildHoldingDetailRequest puts its date range
        // when both are non-null.
        rs.putString(31, accountInfo.startKey); // 返回起始位置
        rs.putString(32, accountInfo.startSeq); // 返回起始时间
        return rs;
    }

    public static RecordSet buildHoldingDetailRequest(AccountInfo accountInfo) {
        // Page number and page size are copied as given, with no check for zero or negative
        // values.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putString(1, accountInfo.fundAccount);// 资金账号
        requestRecordSet.putString(2, accountInfo.password);// 交易密码
        requestRecordSet.putInt(11, accountInfo.pageNo);// 请求页号
        requestRecordSet.putInt(12, accountInfo.pageSize);// 每页请求记录个数
        // The date range is sent only as a pair. If either value is null, neither key 31 nor
        // key 32 is put.
        if (accountInfo.startDate != null && accountInfo.endDate != null) {
            requestRecordSet.putString(31, accountInfo.startDate);// 起始日期
            requestRecordSet.putString(32, accountInfo.endDate);// 结束日期
        }
        return requestRecordSet;
    }

    public static RecordSet buildPositionRequest(PositionParams positionInfo) {
        // Logs the security code and market before building; the record then holds the account,
        // password, code, market and paging values.
        LogUtils.info(TAG, "股票持仓[146,10]--->证券代码:" + positionInfo.securityCode + "市场:" + positionInfo.market);
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putString(1, positionInfo.fundAccount);// 资金账号
        requestRecordSet.putString(2, positionInfo.password);// 交易密码
        requestRecordSet.putString(8, positionInfo.securityCode);// 证券代码
        requestRecordSet.putInt(7, positionInfo.market);// 交易市场
        requestRecordSet.putInt(11, positionInfo.pageNo);// 请求页号
        requestRecordSet.putInt(12, positionInfo.pageSize);// 每页请求记录个数
        return requestRecordSet;
    }

    public static RecordSet buildBankTransferRequest(AccountFundBean transferInfo) {
        // Queries with only the account, password and bank account; the submit and log variants
        // below add the transfer details.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putString(1, transferInfo.fundAccount);// 资金账号
        requestRecordSet.putString(2, transferInfo.password);// 交易密码
        requestRecordSet.putString(20, transferInfo.bankAccount);// 银行帐号
        return requestRecordSet;
    }

    public static RecordSet buildBankTransferSubmitRequest(AccountFundBean transferInfo) {
        // The transfer amount and bank password are strings at keys 13 and 22, and the direction
        // is an int at key 6.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putString(1, transferInfo.fundAccount);// 资金账号
        requestRecordSet.putString(2, transferInfo.password);// 交易密码
        requestRecordSet.putString(20, transferInfo.bankAccount);// 银行帐号
        requestRecordSet.putString(13, transferInfo.transferAmount);//转帐金额
        requestRecordSet.putString(22, transferInfo.bankPassword);//转账银行密码
        requestRecordSet.putString(14, transferInfo.bankCode);//银行代码
        requestRecordSet.putInt(6, transferInfo.transferType);//转账方向
        return requestRecordSet;
    }

    public static RecordSet buildBankTransferLogRequest(AccountFundBean transferInfo) {
        // Puts the same keys as buildBankTransferSubmitRequest plus the currency (key 33) and a
        // remark (key 34), then logs the transfer under its own literal tag with the password
        // masked.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putString(1, transferInfo.fundAccount);// 资金账号
        requestRecordSet.putString(2, transferInfo.password);// 交易密码
        requestRecordSet.putString(20, transferInfo.bankAccount);// 银行帐号
        requestRecordSet.putString(13, transferInfo.transferAmount);//转帐金额
        requestRecordSet.putString(22, transferInfo.bankPassword);//转账银行密码
        requestRecordSet.putString(14, transferInfo.bankCode);//银行代码
        requestRecordSet.putInt(6, transferInfo.transferType);//转账方向
        requestRecordSet.putInt(33, transferInfo.currency);//币种
        requestRecordSet.putString(34, transferInfo.remark);// 备注
        LogUtils.error("证券银行互转-zjzh:", transferInfo.fundAccount + "//" + "******" + "//" + transferInfo.transferAmount + "//" + transferInfo.bankCode + "//" + transferInfo.bankAccount + "//" + transferInfo.transferType);
        return requestRecordSet;
    }

    /**
     * 组装转账确认请求参数
     */
    public static RecordSet buildBankTransferAckRequest(AccountFundBean transferInfo) {
        // Only the account and password come from the bean; keys 35, 58 and 69 are always put as
        // "", whatever transferInfo holds.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putString(1, transferInfo.fundAccount);// 资金账号
        requestRecordSet.putString(2, transferInfo.password);// 交易密码
        requestRecordSet.putString(35, ""); // 流水号
        requestRecordSet.putString(58, ""); // 银行密码
        requestRecordSet.putString(69, ""); // 初始化返回信息
        return requestRecordSet;
    }


    public static RecordSet buildSessionFlagRequest(BaseTradeBean loginInfo) {
        // Page number and size are always 0. The two extra strings are put only when
        // shareholderCode and accountName are both non-null; token must then be non-null, since
        // calling equals on a null token throws NullPointerException.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putString(1, loginInfo.fundAccount);    // 资金账号
        requestRecordSet.putString(2, loginInfo.password);    // 密码
        requestRecordSet.putInt(11, 0);//		请求页号
        requestRecordSet.putInt(12, 0);//		每页请求记录个数
        if (loginInfo.shareholderCode != null && loginInfo.accountName != null) {
            // When token matches the literal, the pair goes at keys 66 and 67; any other token
            // puts the same two values at keys 35 and 36.
            if (loginInfo.token.equals("opt_期权历史成交")) {
                requestRecordSet.putString(66, loginInfo.shareholderCode);//返回请求起始日期
                requestRecordSet.putString(67, loginInfo.accountName);//返回请求起始时间
            } else {
                requestRecordSet.putString(35, loginInfo.shareholderCode);//返回请求起始日期
                requestRecordSet.putString(36, loginInfo.accountName);//返回请求起始时间
            }
        }
        return requestRecordSet;
    }

    public static ResponsePacket buildSessionExtRequest(BaseTradeBean params) {
        // Produces the same two keys as buildAccountExtRequest, from a BaseTradeBean.
        ResponsePacket request = new ResponsePacket();
        request.putString(148, params.fundAccount);
        request.putString(2, params.password);
        return request;
    }

    public static ResponsePacket buildSessionFlagExtRequest(BaseTradeBean params) {
        // Follows buildSessionFlagRequest with the fund account at key 148. Page values are always
        // 0, the pair is put only when both values are non-null, and a non-null token is then
        // required.
        ResponsePacket request = new ResponsePacket();
        request.putString(148, params.fundAccount);
        request.putString(2, params.password);
        request.putInt(11, 0);//		请求页号
        request.putInt(12, 0);//		每页请求记录个数
        if (params.shareholderCode != null && params.accountName != null) {
            // A matching token puts the pair at keys 229 and 230 here, where the RecordSet version
            // uses 66 and 67; otherwise both versions use 35 and 36.
            if (params.token.equals("opt_期权历史成交")) {
                request.putString(229, params.shareholderCode);//返回请求起始日期
                request.putString(230, params.accountName);//返回请求起始时间
            } else {
                request.putString(35, params.shareholderCode);//返回请求起始日期
                request.putString(36, params.accountName);//返回请求起始时间
            }
        }
        return request;
    }

    public static RecordSet buildNewsRequest(NewsParams params) {
        // Puts the news type, page number and page size as ints at keys 26 to 28 and the keyword
        // at key 29; a null keyword is passed to putString as it is.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putInt(26, params.newsType);
        requestRecordSet.putInt(27, params.pageNo);
        requestRecordSet.putInt(28, params.pageSize);
        requestRecordSet.putString(29, params.keyword);
        return requestRecordSet;
    }

    public static RecordSet buildStringRequest(String info) {
        // Puts one string at key 22.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putString(22, info);//期权合约代码
        return requestRecordSet;
    }

    public static RecordSet buildIntRequest(int info) {
        // Puts one int at key 72, the key buildConfigRequest uses for its config type.
        RecordSet recordSet = new RecordSet();
        recordSet.putInt(72, info);//连接机器类型
        return recordSet;
    }

    /**
     * 组装交易配置入口请求参数.
     */
    public static RecordSet buildConfigRequest(ConfigParams configInfo) {
        // Copies the config type and two flag values as ints at keys 72, 75 and 76, and the config
        // value as a string at key 32.
        RecordSet requestRecordSet = new RecordSet();
        requestRecordSet.putInt(72, configInfo.configType);//	配置标识
        requestRecordSet.putString(32, configInfo.configValue);//	配置信息
        requestRecordSet.putInt(75, configInfo.flag1);//	保留
        requestRecordSet.putInt(76, configInfo.flag2);//	保留
        return requestRecordSet;
    }
}

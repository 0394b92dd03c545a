/*
 * Sends paged, sorted quote-list requests for the market screen and records each request's paging
 * state on the activity. Most request methods cast the tag to a SubtitleItem, parse its id, map
 * the id to a market and stock type through StockMarketTool, and send a protocol 17 sort query
 * through sendQuoteRequest. Block lists build their own protocol 17 query, and two Hong Kong ids
 * go through sendBoardRequest's protocol 24 query instead. Each public request method ends with
 * saveRequestState, so the activity's selectedItem, sortType, itemCount and loadedCount match the
 * last request sent. Replies reach hqCallback, which is set on the shared app.mHqNet before every
 * send.
 */
package com.sellalia.stockmarket;

import android.content.Context;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.PushBean;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.utils.ActivityHandler;
import com.sellalia.utils.LogUtils;

public class StockRequester {
    Context context;
    public ActivityHandler hqCallback;
    public QlMobileApp app;
    StockMarketActivity activity;

    public static final String TAG = StockRequester.class.getSimpleName();
    public StockRequester(Context ctx,ActivityHandler hqCallback,StockMarketActivity activity) {
        this.context = ctx;
        this.app = QlMobileApp.getInstance();
        this.hqCallback = hqCallback;
        this.activity = activity;
    }

    /**
     * The tag must be a SubtitleItem whose id parses as an int, or a ClassCastException or
     * NumberFormatException is thrown. getSortMarketAndType turns that id into {market,
     * stockType}, and field config 1001 picks the columns.
     */
    public void requestStockInfo(Object tag,int sortType,int itemCount,int loadedCount) {
        SubtitleItem mSubItem = (SubtitleItem) tag;
        int id = Integer.parseInt(mSubItem.getId());
        int[] result = StockMarketTool.getSortMarketAndType(id);
        int market = result[0];
        int stocktype = result[1];
        LogUtils.debug(TAG, "沪深RequestStockInfo-->二级标题:" + mSubItem.getName() + " id:" + mSubItem.getId());
        sendQuoteRequest(market, stocktype, sortType, itemCount, loadedCount, 1001);
        saveRequestState(mSubItem,sortType,itemCount,loadedCount);
    }

    /**
     * Index lists use a fixed market 101, stock type 2 and field config 1006, so the tag's id
     * plays no part. The tag is still cast to SubtitleItem when the state is saved, so it must be
     * one.
     */
    public void requestIndex(Object tag,int sortType,int itemCount,int loadedCount) {
        LogUtils.debug(TAG, "指数RequestZS-->二级标题:无");
        sendQuoteRequest(101, 2, sortType, itemCount, loadedCount, 1006);
        saveRequestState((SubtitleItem) tag,sortType,itemCount,loadedCount);
    }

    /**
     * Block lists fix the market at 9 and use the item id itself as the stock type, narrowed to a
     * byte, with field config 1004. The PushBean is built here rather than through
     * sendQuoteRequest.
     */
    public void requestBlock(Object tag,int sortType,int itemCount,int loadedCount) {
        SubtitleItem mSubItem = (SubtitleItem) tag;
        int id = Integer.parseInt(mSubItem.getId());
        app.mHqNet.setHandler(hqCallback);
        PushBean pushBean = new PushBean();
        pushBean.market = 9;
        pushBean.stockType = (byte) id;
        pushBean.sortType = (byte) sortType;
        pushBean.start = (short) itemCount;
        pushBean.num = (short) loadedCount;
        StockMarketTool.loadConfig(1004);
        byte[] pushFields = StockMarketTool.pushFields;
        byte[] fixFields = StockMarketTool.fixFields;
        LogUtils.debug(TAG, "板块requestBK-->二级标题:" + mSubItem.getName() + " id:" + mSubItem.getId());
        QuoteRequests.sendSortQueryRaw(app.mHqNet, pushBean, 17, pushFields, fixFields);
        saveRequestState(mSubItem,sortType,itemCount,loadedCount);
    }

    public void requestHK(Object tag,int sortType,int itemCount,int loadedCount) {
        SubtitleItem mSubItem = (SubtitleItem) tag;
        int id = Integer.parseInt(mSubItem.getId());
        int ProtocolID;
        // Id 14 uses field config 1006; every other id uses 1001.
        if (id == 14) {
            ProtocolID = 1006;
        } else {
            ProtocolID = 1001;
        }
        int[] result = StockMarketTool.getSortMarketAndType(id);
        int market = result[0];
        int stocktype = result[1];
        LogUtils.debug(TAG, "港股requestHK-->二级标题:" + mSubItem.getName() + " id:" + mSubItem.getId());
        // Ids 19 and 20 request a board page keyed by a fixed code from getFixedStockCode instead
        // of a sorted market list.
        if (id == 19 || id == 20) {
            String mBoardID = StockMarketTool.getFixedStockCode(id);
            sendBoardRequest(mBoardID, sortType, itemCount, loadedCount);
        } else {
            sendQuoteRequest(market, stocktype, sortType, itemCount, loadedCount, ProtocolID);
        }
        saveRequestState(mSubItem,sortType,itemCount,loadedCount);
    }

    public void requestFutures(Object tag,int sortType,int itemCount,int loadedCount){
        SubtitleItem mSubItem = (SubtitleItem) tag;
        int id = Integer.parseInt(mSubItem.getId());
        // ProtocolID stays 0 for ids outside the groups 30/43, 31–33 and 34–40, and that 0 is
        // passed on to loadConfig as it is.
        int ProtocolID = 0;
        if (id == 30 || id == 43) {
            ProtocolID = 1007;
        } else if (id == 31 || id == 32 || id == 33) {
            ProtocolID = 1008;
        } else if (id == 34 || id == 35 || id == 36 || id == 37 || id == 38 || id == 39 || id == 40) {
            ProtocolID = 1011;
        }
        // Futures use getMarketAndType rather than getSortMarketAndType for the id lookup.
        int[] result = StockMarketTool.getMarketAndType(id);
        int market = result[0];
        int stocktype = result[1];
        LogUtils.debug(TAG, "期货requestQH-->二级标题:" + mSubItem.getName() + " id:" + mSubItem.getId());
        sendQuoteRequest(market, stocktype, sortType, itemCount, loadedCount, ProtocolID);
        saveRequestState(mSubItem,sortType,itemCount,loadedCount);
    }

    public void requestGlobalMarket(Object tag,int sortType,int itemCount,int loadedCount) {
        SubtitleItem mSubItem = (SubtitleItem) tag;
        int id = Integer.parseInt(mSubItem.getId());
        int ProtocolID = 0;
        // Id 41 uses field config 1009 and all other ids use 1010.
        if (id == 41) {
            ProtocolID = 1009;
        } else {
            ProtocolID = 1010;
        }
        // result[0] is taken as the market and result[1] as the stock type, the same as in the
        // other request methods.
        int[] result = StockMarketTool.getTypeAndMarket(id);
        int market = result[0];
        int stocktype = result[1];
        LogUtils.debug(TAG, "全球市场requestQQSC-->二级标题:" + mSubItem.getName() + " id:" + mSubItem.getId());
        sendQuoteRequest(market, stocktype, sortType, itemCount, loadedCount, ProtocolID);
        saveRequestState(mSubItem,sortType,itemCount,loadedCount);
    }

    /**
     * Same flow as requestStockInfo, logged under the US heading.
     */
    public void requestUS(Object tag,int sortType,int itemCount,int loadedCount) {
        SubtitleItem mSubItem = (SubtitleItem) tag;
        int id = Integer.parseInt(mSubItem.getId());
        int[] result = StockMarketTool.getSortMarketAndType(id);
        int market = result[0];
        int stocktype = result[1];
        LogUtils.debug(TAG, "美股requestUS-->二级标题:" + mSubItem.getName() + " id:" + mSubItem.getId());
        sendQuoteRequest(market, stocktype, sortType, itemCount, loadedCount, 1001);
        saveRequestState(mSubItem,sortType,itemCount,loadedCount);
    }

    /**
     * 保存请求状态到activity中
     * @param subItem 二级标题
     * @param sortType 排序类型
     * @param itemCount 从下标多少个开始
     * @param loadedCount 请求多少个数据
     */
    private void saveRequestState(SubtitleItem subItem,int sortType,int itemCount,int loadedCount){
        // Runs after the request is sent and overwrites the earlier values, so the activity holds
        // only the most recent request.
        activity.selectedItem = subItem;
        activity.sortType = sortType;
        activity.itemCount = itemCount;
        activity.loadedCount = loadedCount;
    }

    /**
     * 股票数据请求
     *
     * @param market         通讯市场
     * @param stockType      股票类型
     * @param sortType       排序类型
     * @param itemCount      起始下标
     * @param loadedCount    请求数量
     * @param protocolStockType 字段配置编号
     */
    public void sendQuoteRequest(int market, int stockType, int sortType, int itemCount, int loadedCount, int protocolStockType) {
        // Arguments are narrowed: market, stockType and sortType to byte, itemCount and
        // loadedCount to short. A start above 32767 therefore wraps negative.
        LogUtils.debug(TAG, "Request17--->market" + market + ",stocktype = " + stockType + ", sorttype = " + sortType + ", start = " + itemCount + ", num = " + loadedCount);
        // The handler is set before sending so the reply is delivered to hqCallback and not to
        // whichever handler app.mHqNet held before.
        app.mHqNet.setHandler(hqCallback);
        PushBean pushBean = new PushBean();
        pushBean.market = (byte) market;
        pushBean.stockType = (byte) stockType;
        pushBean.sortType = (byte) sortType;
        pushBean.start = (short) itemCount;
        pushBean.num = (short) loadedCount;
        // loadConfig runs before pushFields and fixFields are read, so the arrays sent are the
        // ones for this protocolStockType and not for the previous call.
        StockMarketTool.loadConfig(protocolStockType);
        byte[] pushFields = StockMarketTool.pushFields;
        byte[] fixFields = StockMarketTool.fixFields;
        QuoteRequests.sendSortQueryRaw(app.mHqNet, pushBean, 17, pushFields, fixFields);
    }

    /**
     * 发送板块数据请求
     *
     * @param mBoardID    板块代码
     * @param sortType    排序类型
     * @param itemCount   起始下标
     * @param loadedCount 请求数量
     */
    public void sendBoardRequest(String mBoardID, int sortType, int itemCount, int loadedCount) {
        LogUtils.debug(TAG, "Request24---> mBoardID" + mBoardID + "sorttype = " + sortType + ", start = " + itemCount + ", num = " + loadedCount);
        app.mHqNet.setHandler(hqCallback);
        // Board queries use field config 1005 and send only the fixed fields. The literal 1 is
        // handed to sendBoardPageQuery24 unchanged.
        StockMarketTool.loadConfig(1005);
        byte[] fixFields = StockMarketTool.fixFields;
        QuoteRequests.sendBoardPageQuery24(app.mHqNet, mBoardID, sortType, 1, itemCount, loadedCount, fixFields);
    }
}

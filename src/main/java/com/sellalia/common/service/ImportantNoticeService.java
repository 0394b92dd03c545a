/*
 * Fetches the important-notice list page by page through quote interface 29 and passes each page
 * to NoticeManager. onCreate reads the market codes from the trade ini section. onStart restores
 * cached pending orders when the in-memory menu is empty, starts the NoticeManager worker, gives
 * it those orders and requests the page at index 0. One Handler receives replies from both
 * app.mHqNet and the manager. A full page of 10 triggers the next request. A shorter page ends the
 * paging and, one second later, asks the manager to stop with a notification. A connection failure
 * or timeout restarts the worker and starts again from index 0.
 */
package com.sellalia.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AnswerPacket;
import com.sellalia.common.bean.BoardRequest;
import com.sellalia.common.bean.OrderCache;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.constant.NoticeManager;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 重要通告查询
 */
public class ImportantNoticeService extends Service {
    private String tag = "ImportantNoticeService";

    private NoticeManager noticeManager;
    private QlMobileApp app;
    private List<Integer> marketCodes;

    private int lastCount;// 本次返回的个数
    private int totalCount = 0;// 已返回的总数
    /**
     * A reply holding exactly this many items counts as a full page. Any other count, including
     * zero, ends the paging.
     */
    private final int pageSize = 10;
    /**
     * Passed to NoticeManager with each page so that it can tell when the last batch has arrived.
     */
    private boolean lastPage = false;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.info(tag, "onCreate");
        app = QlMobileApp.getInstance();

        marketCodes = new ArrayList<>();
        loadMarketCodes();
    }

    /**
     * Reads the count "cn" and then the entries c1 through cN. Example: cn = 2 reads c1 and c2.
     * Field 2 of each comma-separated entry is parsed as an int market code; field 1 is only
     * logged. A non-numeric code makes parseInt throw, and this method does not catch it.
     */
    private void loadMarketCodes() {
        IniConfig tradMIniFile = app.getTradMIniFile();
        int cn = tradMIniFile.getInt("opt_重要通告查询", "cn", 0);
        for (int i = 0; i < cn; i++) {
            String column = "c" + (i + 1);
            String data = tradMIniFile.getValue("opt_重要通告查询", column, "");
            String name = StockUtils.extractFieldByIndex(data, 1, ',');
            String marketCode = StockUtils.extractFieldByIndex(data, 2, ',');
            LogUtils.info(tag, "opt_重要通告查询:" + name + "//" + marketCode);
            marketCodes.add(Integer.parseInt(marketCode));
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtils.info(tag, "onStart");
        if (intent != null) {
            // 加载到内存。
            OrderCache orderCache = null;
            // The cached JSON under "txbj_menu" is read only when no pending orders are in memory.
            // It replaces app.mTMenu only if it contains at least one order, so an empty cache
            // leaves the current menu in place.
            if (app.mTMenu.pendingOrders.size() <= 0) {
                Gson gson = new Gson();
                orderCache = gson.fromJson(app.spUtils.getString("txbj_menu"), OrderCache.class);
            }
            if (orderCache != null && orderCache.pendingOrders.size() > 0) {
                app.mTMenu = orderCache;
            }

            // The handler must be set and the worker started before requestPage, because the
            // manager's messages come back through this handler.
            noticeManager = NoticeManager.getInstance(this);
            noticeManager.setHandler(handler);
            noticeManager.startWorker();

            noticeManager.setXqItems(app.mTMenu.pendingOrders);
            requestPage(0);
        }
    }

    /**
     * Created without an explicit looper, so it is bound to the looper of the thread that
     * constructs the service.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtils.info(tag, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                // The worker is stopped and started again, and paging restarts at index 0, which
                // also resets totalCount. Nothing here limits how many times this retry can
                // happen.
                case -100:// 连接失败
                    LogUtils.error(tag, "连接失败:msg.what:" + msg.what + " msg.arg1:" + msg.arg1 + "出错信息:" + msg.obj);
                    if (noticeManager != null) {
                        noticeManager.stopWorker();
                        noticeManager.startWorker();
                        requestPage(0);
                    }
                    break;
                case 102:// 返回结果出错，超时
                    LogUtils.error(tag, "返回结果出错，超时:msg.what:" + msg.what + " msg.arg1:" + msg.arg1 + "出错信息:" + msg.obj);
                    if (noticeManager != null) {
                        noticeManager.stopWorker();
                        noticeManager.startWorker();
                        requestPage(0);
                    }
                    break;
                case 100:// 连接成功
                    // Only replies tagged 29 are processed. Other arg1 values for a successful
                    // connection are ignored.
                    if (msg.arg1 == 29) {// 29接口返回
                        if (msg.obj instanceof AnswerPacket) {
                            AnswerPacket packet = (AnswerPacket) msg.obj;
                            List<SecurityInfo> dataList = packet.items;
                            // 本次返回的数据个数
                            lastCount = packet.currentNum;
                            // Example: replies of 10, 10 and 4 items trigger requests at start 0,
                            // 10 and 20, with running totals 10, 20 and 24. The third reply sets
                            // lastPage and schedules message 1001.
                            totalCount += lastCount;
                            LogUtils.debug("29接口返回数据包的个数------>" + lastCount);
                            if (lastCount != pageSize) {
                                lastPage = true;
                            } else {
                                lastPage = false;
                            }
                            noticeManager.addImportantItems(dataList, lastPage);
                            if (lastCount == pageSize) {// 满页，继续查下一页数据
                                requestPage(totalCount);
                            } else {
                                // After a one-second delay, message 1001 calls stopWithNotify on
                                // the manager.
                                handler.sendEmptyMessageDelayed(1001, 1000);
                            }
                        }
                    }
                    break;
                case 1000:
                    stopSelf();
                    break;
                case 1001:
                    noticeManager.stopWithNotify();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.info(tag, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Points app.mHqNet at this service's handler on every call, so replies come back here even if
     * another component has taken over the network object in between.
     */
    public void requestPage(int start) {
        // 设置handler
        app.mHqNet.setHandler(handler);
        if (start == 0) {
            totalCount = 0;
        }

        BoardRequest request = new BoardRequest();
        // The start index is stored as a short, so it only holds values up to 32767.
        request.startIndex = (short) start;
        // 查全部
        request.count = -1;
        // If the list is empty (for example, cn was 0), the ini section is read again before each
        // request.
        if (marketCodes != null && marketCodes.size() == 0) {
            loadMarketCodes();
        }
        QuoteRequests.sendBoardQuery29(app.mHqNet, request, marketCodes);
    }
}

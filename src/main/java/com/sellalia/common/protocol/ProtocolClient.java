/*
 * Keeps one socket connection to a server and turns its byte stream into typed replies. sendData
 * queues outgoing bytes, and a background ReadWriteThread connects when needed, writes the queue,
 * reads, and passes buffered bytes to decodePacket. decodePacket checks the 16-byte frame head,
 * decrypts or decompresses the body if the head says so, then routes it by main and child type to
 * a handler. The handlers parse the body, often gather a multi-packet reply in shared lists, and
 * set result and responseReady. After each decoded frame the thread posts a ready result to the
 * registered Handler and to EventBus. A timer sends heartbeats while no sends happen, and any
 * failure ends the thread, resets the connection and reports an error.
 */
package com.sellalia.common.protocol;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.MessageEvent;
import com.sellalia.common.bean.AnswerPacket;
import com.sellalia.common.bean.DetailRecord;
import com.sellalia.common.bean.KLine;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.ListResponse;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.MinuteBar;
import com.sellalia.common.bean.OrderCache;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.StockListResponse;
import com.sellalia.common.bean.TrendSeries;
import com.sellalia.utils.LogUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 协议客户端
 */
public class ProtocolClient {
    private static final String TAG = ProtocolClient.class.getSimpleName();

    /**
     * Count of entries in serverAddresses, passed to SocketConnector together with the array; it
     * is not a packet length.
     */
    private int dataLength = 0;
    private String[] serverAddresses;
    private QlMobileApp app;
    private ReadWriteThread readWriteThread;
    private Handler handler;
    /**
     * Zero means no session yet: the first decoded head supplies the id, later heads must carry
     * the same id, and resetConnection sets it back to zero.
     */
    public int sessionId;
    public int serialNo;
    /**
     * sendHeartbeat queues a heartbeat only while this is true.
     */
    public boolean heartbeatEnabled = true;
    private Timer heartbeatTimer;

    private Decompressor decompressor;
    private int childType;
    private int mainType;
    /**
     * RecordSet being built by accumulateResponse across the packages of one reply; null between
     * replies.
     */
    private RecordSet sessionResponse;
    /**
     * Set by the handlers for the frame just decoded; the run loop posts it only when
     * responseReady is true.
     */
    private Object result;
    /**
     * Cleared by the run loop before each decodePacket call, so a frame whose handler does not set
     * it is consumed silently.
     */
    private boolean responseReady;
    /**
     * Sent as Message.what and in the EventBus event: 101 when the head's responseMode is 2,
     * otherwise 100.
     */
    private int responseType = 100;
    /**
     * Collects the bodies of every package of a [145,53] reply until the last one arrives and its
     * fields can be read.
     */
    private FieldWriter bitReader = new FieldWriter();
    /**
     * DetailRecords from the packages of a [145,14] reply, emptied only after the last package.
     */
    private List<DetailRecord> packageList = new ArrayList<>();
    public int[] counters;
    /**
     * Records from the packages of a [145,29] reply, emptied on package 0 and after the last
     * package.
     */
    private List<SecurityInfo> stockList = new ArrayList<>();
    public int retryCount;

    public ProtocolClient(QlMobileApp app) {
        this.app = app;
        decompressor = new Decompressor();
        counters = new int[10];
    }

    /**
     * Copies the first num addresses, so addr must hold at least num entries; the copy is used by
     * each later connect attempt.
     */
    public void setServerAddresses(String[] addr, int num) {
        dataLength = num;
        serverAddresses = new String[dataLength];
        for (int i = 0; i < dataLength; i++) {
            serverAddresses[i] = addr[i];
        }
    }

    /**
     * Stopping the thread through resetConnection ends its run loop, and dropping the reference
     * makes the next sendData start a fresh thread. The run loop also calls this itself when
     * connecting fails.
     */
    public void disconnect() {
        if (readWriteThread != null) {
            readWriteThread.resetConnection();
            readWriteThread = null;
        }
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
    }

    public boolean isConnected() {
        return readWriteThread != null && readWriteThread.isChannelConnected();
    }

    public void setHandler(Handler ah) {
        handler = ah;
        if (ah == null) {
            LogUtils.info(TAG,"handler is null!");
        }
    }

    /**
     * Only clears the handler if it is still the one passed in, so a caller that leaves does not
     * remove a handler that a newer caller has already set.
     */
    public void clearHandler(Handler ah) {
        if (ah != null && ah == handler) {
            handler = null;
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns how many bytes of buf one frame used (head plus body), 0 to wait for more bytes, or
     * a negative error code that makes the run loop drop the connection. For example, a head with
     * dataLength 200 returns 216 on success, so the run loop shifts 216 bytes out of its receive
     * buffer.
     */
    protected int decodePacket(byte[] buf, int size) {
        int ret = 0;
        // A frame head is 16 bytes, so less than that cannot be checked yet; returning 0 makes the
        // caller wait for more data.
        if (size < 16) {
            LogUtils.error(TAG, "size < MC_FrameHead_LEN!");
            return 0;
        }
        PacketHead head = new PacketHead();
        int headLen = PacketCodec.checkData(buf, size, head);
        if (headLen <= 0) {
            if (headLen < 0) {
                LogUtils.error(TAG, "CheckData Error!!! " + headLen);
            }
            ret = headLen;
        } else {
            // Adopts the session id from the first frame after a reset; any later frame with
            // another id returns -10 and closes the connection.
            if (sessionId == 0) {
                sessionId = head.sessionId;
            } else if (sessionId != head.sessionId) {
                LogUtils.error(TAG, "SessionID Error!!! ----" + sessionId + " ===== " + head.sessionId);
                return -10;
            }
            int len = head.dataLength;
            ret = len;
            childType = head.childType;
            mainType = head.mainType;

            LogUtils.debug(TAG,"MainType: " + head.mainType + " ChildType: " + head.childType + "  ErrorFlag:" + head.errorFlag
                            + "  ErrorCode" + head.errorCode + ";head.PageID=" + head.pageId
            );
            // A [144,6] frame with pageId 1 is skipped without decoding: nothing is posted, and
            // the head plus dataLength bytes are still reported as used.
            if (head.mainType == 144 && head.childType == 6 && head.pageId == 1) {
                responseReady = false;
                ret = head.dataLength + 16;
            } else if (head.errorFlag == 1) {// 服务器提示错误
                ret = -14;
            } else {
                // The body must fit within the bytes after the head. For example, size 100 and
                // dataLength 90 gives 90 > 84, which returns -15.
                if (len < 0 || len > size - 16) {
                    LogUtils.error(TAG, "head.dataLength Error!!! " + len);
                    return -15;
                }
                if (head.crypt == 1) {
                    // Decrypts in place after the head; the returned length replaces ret and
                    // becomes the body length passed to the handler when the body is not
                    // compressed.
                    ret = Crypto.decrypt(buf, 16, ret, buf, 16, ret, Crypto.KEY);
                    if (ret < 0) {
                        LogUtils.error(TAG, "Decrypt Error!!! " + ret);
                        return ret;
                    }
                } else if (head.crypt != 0) {
                    LogUtils.error(TAG, "head.crypt not support...");
                    return -11;
                }
                // Every handler gets this fixed 9100-byte buffer: decompressed output is capped at
                // 9000 bytes, and a plain body longer than the buffer is rejected.
                byte body[] = new byte[9100]; //解压后的包体
                if (head.zip == 1) {
                    // The compressed bytes are copied into their own array, with 100 spare bytes,
                    // before decompressing into body.
                    byte zip[] = new byte[len + 100];
                    System.arraycopy(buf, 16, zip, 0, len);
                    ret = decompressor.decompress(zip, len, body, 9000);
                    if (ret <= 0) {
                        LogUtils.error(TAG, "ExpandBuf Error!!!");
                        return -12;
                    }
                } else if (head.zip != 0) {
                    LogUtils.error(TAG, "head.zip not support...");
                    return -13;
                } else {
                    if (len > body.length) {
                        LogUtils.error(TAG, "head.dataLength Error!!! " + len);
                        return -15;
                    }
                    System.arraycopy(buf, 16, body, 0, len);
                }
                if (head.responseMode == 2)// 实时推送消息
                    responseType = 101;
                else
                    responseType = 100;
                // Main type 144 with child 6 or 7, and every main type other than 144 and 145, go
                // to accumulateResponse. Child types not listed under 144 or 145 are consumed
                // without posting anything.
                switch (head.mainType) {
                    case 144:
                        switch (head.childType) {
                            case 6:
                            case 7:
                                accumulateResponse(body, ret, head);
                                break;

                        }
                        break;
                    case 145:
                        switch (head.childType) {
                            case 10:
                                handleRawData(body, ret);
                                break;
                            case 11:
                                handleStockList(body,ret,head);
                                break;
                            case 12:
                                handleOptionalStocks(body,ret,head);
                                break;
                            case 14:
                                handleMultiPackets(body,ret,head);
                                break;
                            case 17:
                                handleOptionalStocksAlt(body,ret,head);
                                break;
                           case 27:
                                handleStockPackets(body,ret,head);
                                break;
                            case 28:
                                handleContractPackets(body,ret,head);
                                break;
                            case 29:
                                handleSinglePacket(body,ret,head);
                                break;
                            case 32:
                                handleKLinePackets(body,ret,head);
                                break;
                            case 33:
                                handleTrendPackets(body,ret,head);
                                break;
                            case 36:
                                handleStockQuotes(body,ret,head);
                                break;
                            case 26:
                                // Which parser child type 26 uses depends on the app's isForTxbj
                                // flag: the date-list grouping or the menu handling that also
                                // sends a follow-up request.
                                if(app.isForTxbj){
                                    handleDateList(body,ret);
                                }else {
                                    handleMenu(body,ret);
                                }

                                break;
                            case 53: //上传自选股
                                handleUploadResult(body,ret,head);
                                break;
                            case 81:
                            case 114:
                            case 115:
                            case 116:
                            case 82:
                                accumulateResponse(body,ret,head);
                                break;
                            case 110:
                                handleMdbfWithCopy(body,ret,head);
                                break;
                            case 111:
                                handleMessagePacket(body,ret,head);
                                break;
                            case 112:
                                handleBlob(body,ret,head);
                                break;
                        }
                        break;
                    default:
                        accumulateResponse(body,ret,head);
                }
                // The used count is the frame length on the wire, whatever length decompression
                // produced.
                ret = len + 16;
            }
        }
        return ret;
    }

    /**
     * 添加网络协议数据
     */
    public synchronized int sendData(byte[] data, int position, int size) {
        // Synchronized, so concurrent senders cannot start two threads. A new thread is started
        // when none exists or the last one has stopped. The result is the new queued length, or -1
        // when the 9100-byte send buffer cannot take the whole chunk.
        ReadWriteThread thread = readWriteThread;
        if (thread == null || !thread.running) {
            thread = new ReadWriteThread();
            thread.running = true;
            readWriteThread = thread;
            thread.start();
        }
        // Each send restarts the heartbeat timer, so heartbeats only go out after 30 seconds
        // without a send.
        restartHeartbeat();
        return thread.appendData(data, position, size);
    }

    /**
     * 发送心跳数据
     */
    public int sendHeartbeat() {
        // Never starts a thread or connects: with no running thread, nothing is sent and 0 is
        // returned.
        int ret = 0;
        ReadWriteThread thread = readWriteThread;
        if (heartbeatEnabled && thread != null) {
            byte buf[] = new byte[9000];
            int size = PacketBuilder.buildShortPacket(sessionId, 0,
                    1, 0, 0, buf, 0);
            // Passing true leaves the thread's lastActivity untouched, so heartbeats do not count
            // as activity.
            ret = thread.appendData(buf, 0, size, true);
        }
        return ret;
    }

    /**
     * Inner thread that owns the socket channel and reads and writes the outer client's session,
     * handler and result fields.
     */
    public class ReadWriteThread extends Thread {
        private SocketChannel channel;
        private boolean running = true;
        /**
         * Outgoing bytes wait here until the run loop writes them in one go; access goes through
         * this thread's lock.
         */
        private byte[] sendBuffer = new byte[9100];
        private int sendLength = 0;
        /**
         * Twice the per-read size, so a partial frame left over from earlier plus one full read of
         * up to 9100 bytes still fit.
         */
        private byte[] recvBuffer = new byte[18100];
        private int recvLength = 0;
        private ByteBuffer byteBuffer = ByteBuffer
                .allocateDirect(9100);
        private long lastActivity = System.currentTimeMillis();
        /**
         * Time of the first write still waiting for any reply bytes, or -1 when none is waiting;
         * after 20 seconds the run loop stops with a timeout.
         */
        private long firstPendingTime = -1;
        private Message message;

        private synchronized boolean isChannelConnected() {
            return channel != null && channel.isConnected();
        }

        /**
         * Also zeroes the outer sessionId and serialNo. Buffers and timestamps are only cleared
         * when a channel exists.
         */
        private synchronized void resetConnection() {
            running = false;
            sessionId = 0;
            serialNo = 0;
            if (channel != null) {
                lastActivity = System.currentTimeMillis();
                firstPendingTime = -1;
                running = false;
                sendLength = 0;
                recvLength = 0;
                ((Buffer) byteBuffer).clear();
                try {
                    channel.close();
                } catch (IOException e) {
                    LogUtils.error(e.toString());
                }
                channel = null;
            }
        }

        /**
         * All-or-nothing: a chunk that does not fit returns -1 and nothing is copied. The lock
         * keeps the run loop from copying the buffer while it grows.
         */
        public int appendData(byte data[], int position, int size, boolean updateTime) {
            int ret = 0;
            synchronized (this) {
                if (sendLength + size > sendBuffer.length) {
                    ret = -1;
                } else {
                    System.arraycopy(data, position, sendBuffer, sendLength, size);
                    sendLength += size;
                    if (!updateTime)
                        lastActivity = System.currentTimeMillis();
                    ret = sendLength;
                }
            }
            return ret;
        }

        public int appendData(byte data[], int position, int size) {
            return appendData(data, position, size, false);
        }

        /**
         * Each pass connects if bytes are queued and there is no connection, writes the queue,
         * reads once, decodes every complete frame, checks the reply timeout, and sleeps 50 ms
         * when the pass neither sent nor received data. Any break leaves the loop, which always
         * ends in resetConnection and notifyError.
         */
        @Override
        public void run() {
            String message = "";
            long timeDelta = 0;
            boolean flag = true;
            while (running) {
                // Connects lazily: a connection attempt is made only once some data is waiting to
                // be sent.
                if (sendLength > 0 && !isConnected()) {
                    SocketConnector socketConnector = new SocketConnector();
                    socketConnector.setAddresses(serverAddresses, dataLength);
                    ConnectResult connectResult = new ConnectResult();
                    boolean ret = socketConnector.connect(connectResult, 20000);
                    LogUtils.info("是否成功获取SocketChannel:" + ret + ",Label:" + connectResult.label);

                    socketConnector.close();
                    // Records the chosen address on the app, and also as the quote address when
                    // this client is the app's mHqNet instance.
                    app.mConnectAddress.address = connectResult.address;
                    if (ProtocolClient.this == app.mHqNet) {
                        app.mConnectAddress.hqAddress = connectResult.address;
                    }
                    if (ret && connectResult.channel != null) {
                        LogUtils.debug("成功获取SocketChannel:" + ret + ",Label:" + connectResult.label + serverAddresses[connectResult.label]);
                        channel = connectResult.channel;
                    } else {
                        message = "连接服务器失败!";
                        // disconnect clears running, so the loop ends after this pass and the
                        // failure message is reported.
                        disconnect();
                    }
                }
                if (channel != null) {
                    if (sendLength > 0) {
                        // Copies the queue into the direct buffer under the lock and clears it
                        // after a single write call; a write error ends the thread.
                        synchronized (this) {
                            ((Buffer) byteBuffer).clear();
                            byteBuffer.put(sendBuffer, 0, sendLength);
                            ((Buffer) byteBuffer).flip();
                            if (firstPendingTime == -1) {
                                firstPendingTime = System.currentTimeMillis();
                            }
                            try {
                                channel.write(byteBuffer);
                            } catch (IOException e1) {
                                LogUtils.error(e1.toString());
                                message = "网络发送数据失败！";
                                break;
                            }
                            sendLength = 0;
                            flag = false;
                        }
                    } else {
                        flag = true;
                    }
                    synchronized (this) {
                        ((Buffer) byteBuffer).clear();
                        try {
                            // Despite its name, timeDelta here holds the number of bytes read.
                            timeDelta = channel.read(byteBuffer);
                        } catch (Exception e) {
                            LogUtils.error(e.toString());
                            LogUtils.error(TAG,"接收数据异常");
                            message = "";
                            break;
                        }
                        ((Buffer) byteBuffer).flip();
                    }
                    // A negative count means the peer closed the stream, which ends the loop with
                    // an empty message.
                    if (timeDelta < 0) {
                        LogUtils.error(TAG,"连接断开");
                        break;
                    }
                    if (timeDelta > 0) {
                        flag = false;
                        firstPendingTime = -1;
                        LogUtils.info(TAG,"readsize:" + timeDelta);
                        // If the new bytes would overflow the receive buffer, the connection is
                        // dropped rather than any data being lost silently.
                        if (recvLength + timeDelta > recvBuffer.length) {
                            LogUtils.error(TAG,"数据有误...");
                            message = "数据有误";
                            break;
                        }
                        byteBuffer.get(recvBuffer, recvLength, (int) timeDelta);
                        recvLength += timeDelta;
                        boolean err = false;
                        // Decodes frames one after another until the buffer is empty or only a
                        // partial frame remains. Leftover bytes are moved to the start of the
                        // buffer so the next read appends to them.
                        while (running) {
                            responseReady = false;
                            int decodeSize = decodePacket(recvBuffer, recvLength);
                            LogUtils.info(TAG,"decode size:" + recvLength
                                    + "  ret:" + decodeSize);
                            if (decodeSize < 0) {
                                LogUtils.error(TAG,"解析数据错误");
                                err = true;
                                break;
                            }
                            if (decodeSize > 0) {
                                if (responseReady && handler != null) {
                                    // The message carries what = responseType, arg1 = childType,
                                    // arg2 = mainType and obj = the parsed result.
                                    this.message = handler.obtainMessage(responseType, childType, mainType, result);
                                    handler.sendMessage(this.message);
                                }

                                if (responseReady) {
                                    // The EventBus event is posted whether or not a Handler is
                                    // set.
                                    EventBus.getDefault().post(new MessageEvent(0, responseType, mainType, childType, result));
                                }
                                if ((recvLength -= decodeSize) > 0) {
                                    System.arraycopy(recvBuffer, decodeSize,
                                            recvBuffer, 0, recvLength);
                                } else {
                                    recvLength = 0;
                                    break;
                                }
                            } else {
                                // 数据不完整，等待后续数据
                                break;
                            }
                        }
                        if (err) {
                            break;
                        }
                    }
                } else {
                    flag = true;
                }
                long time = System.currentTimeMillis();
                long timeElapsed = time - firstPendingTime;
                // Only checked while a write is waiting for a reply; any received bytes reset
                // firstPendingTime to -1.
                if (firstPendingTime > 0 && timeElapsed >= 20000) {
                    LogUtils.error(TAG,"请求数据超时");
                    message = "请求数据超时!";
                    break;
                }
                if (flag) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Runs for every way out of the loop, so the channel is closed and listeners are told
            // once per thread.
            resetConnection();
            LogUtils.info(TAG,"开始处理错误信息--->0"+message);
            notifyError(0, message);
        }
    }

    /**
     * 异常发生
     */
    private void notifyError(int errorCode, String errorMessage) {
        // The Handler gets a what -100 message unless the text is empty, or the code is 0 and the
        // text is the timeout message. An EventBus event of type 102 with no data is posted in
        // every case.
        if (handler != null) {
            LogUtils.debug(TAG,"handler 通知 各页面 进行错误处理");
            if (errorCode == 0 && errorMessage.contains("请求数据超时") || TextUtils.isEmpty(errorMessage)){
                return;
            }
            Message message = handler.obtainMessage(
                    -100, errorCode, 0, errorMessage);
            handler.sendMessage(message);
        }
        EventBus.getDefault().post(new MessageEvent(0, 102, mainType, childType, null));
    }

    /**
     * 处理日期列表
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     */
    private void handleDateList(byte[] body, int ret) {
        // Groups runs of consecutive items with the same code into one item carrying all their
        // dates. For example, codes A(d1), A(d2), B(d3) give A with [d1, d2] and B with [d3]. A
        // code that shows up again later starts a new entry.
        List<MenuItem> menuList = PacketDecoder.parseMenuItems(body, ret);
        OrderCache orderCache = new OrderCache();
        List<MenuItem> menuItemList = orderCache.pendingOrders;
        String lastCode = "";
        List<Integer> dateList = new ArrayList<>();
        for (int i = 0; i < menuList.size(); i++) {
            MenuItem item = menuList.get(i);
            if (TextUtils.equals(lastCode, item.code)) {
                dateList.add(item.date);
            } else {
                if (i != 0) {
                    MenuItem menuItem = menuList.get(i - 1);
                    menuItem.dates.clear();
                    // Dates are copied out of dateList, so clearing dateList for the next group
                    // leaves this item's list intact.
                    menuItem.dates.addAll(dateList);
                    menuItemList.add(menuItem);
                }
                dateList.clear();
                dateList.add(item.date);
            }
            // The last group has no following code change to close it, so it is stored here; a
            // one-item list is stored just once by this branch.
            if (i == menuList.size() - 1) {
                MenuItem menuItem = menuList.get(i);
                menuItem.dates.clear();
                menuItem.dates.addAll(dateList);
                menuItemList.add(menuItem);
            }
            lastCode = item.code;
        }
        result = orderCache;
        responseReady = true;
    }

    /**
     * 处理码表
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     */
    private void handleMenu(byte[] body, int ret) {
        // Uses the same grouping as handleDateList, but writes into the app's shared menu list and
        // records one market and code pair per group. Nothing is posted for this reply; instead it
        // sends a [145,36] quote request for those codes, whose reply handleStockQuotes handles.
        this.app.mTMenu.pendingOrders.clear();
        List<MenuItem> menuList = PacketDecoder.parseMenuItems(body, ret);
        List<SecurityInfo> securityInfoList = new ArrayList<>();
        String lastCode = "";
        List<Integer> dateList = new ArrayList<>();
        for (int i = 0; i < menuList.size(); i++) {
            MenuItem item = menuList.get(i);
            if (TextUtils.equals(lastCode, item.code)) {
                dateList.add(item.date);
            } else {
                SecurityInfo info = new SecurityInfo();
                info.dataType = item.market;
                info.securityName = item.code;
                securityInfoList.add(info);
                if (i != 0) {
                    MenuItem menuItem = menuList.get(i - 1);
                    menuItem.dates.clear();
                    menuItem.dates.addAll(dateList);
                    app.mTMenu.pendingOrders.add(menuItem);
                }
                dateList.clear();
                dateList.add(item.date);
            }
            if (i == menuList.size() - 1) {
                MenuItem menuItem = menuList.get(i);
                menuItem.dates.clear();
                menuItem.dates.addAll(dateList);
                app.mTMenu.pendingOrders.add(menuItem);
            }
            lastCode = item.code;
        }
        //输出日志
        if (QlMobileApp.getInstance().getIsDebug()) {
            for (MenuItem mi : app.mTMenu.pendingOrders) {
                StringBuilder builder = new StringBuilder();
                builder.append("股票代码:");
                builder.append(mi.code);
                builder.append("日期：");
                for (Integer d : mi.dates) {
                    builder.append(d).append("/");
                }
                LogUtils.debug(TAG,builder.toString());
            }
        }
        //发送【145, 36】
        app.mHqNet.setHandler(handler);
        List<Integer> typeList = new ArrayList<>();
        typeList.add(10);
        typeList.add(9);
        typeList.add(30);
        typeList.add(5);
        typeList.add(19);
        // The numbers 10, 9, 30, 5 and 19 listed above are the fields requested for each code.
        QuoteRequests.sendStockCodeListQuery(app.mHqNet, securityInfoList, typeList);
    }

    /**
     * 处理行情数据
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     */
    private void handleRawData(byte[] body, int ret) {
        result = PacketDecoder.parseSingleQuote(body, ret);
        responseReady = true;
    }

    /**
     * 处理多合约数据
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     * @param head 头部
     */
    private void handleBlob(byte[] body, int ret, PacketHead head) {
        // Posts the whole body loaded into a new RecordSet.
        RecordSet recordSet = new RecordSet();
        recordSet.load(body, 0, ret);
        result = recordSet;
        responseReady = true;
    }


    /**
     * 处理多包
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     * @param head 头部
     */
    private void handleSinglePacket(byte[] body, int ret, PacketHead head) {
        // Package 0 starts a fresh collection. The last package's AnswerPacket is posted with all
        // the collected items and their total count, stored as a short.
        if (head.packageNo == 0) {
            stockList.clear();
        }
        AnswerPacket answerPacket = PacketDecoder.parseRecordPacket(body, ret);
        stockList.addAll(answerPacket.items);
        LogUtils.info(TAG,"多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        if (head.packageNo == head.packageNum - 1) {
            // the last packet's counts, with the records and their number of all the packets
            answerPacket.items = new ArrayList<>(stockList);
            answerPacket.currentNum = (short) stockList.size();
            result = answerPacket;
            responseReady = true;
            stockList.clear();
        }
    }

    /**
     * 处理多包
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     * @param head 头部
     */
    private void handleMultiPackets(byte[] body, int ret, PacketHead head) {
        // Nothing clears the list at package 0; it is only emptied once the last package has been
        // posted.
        List<DetailRecord> recordList = PacketDecoder.parseDetails(body, ret);
        packageList.addAll(recordList);
        LogUtils.info(TAG,"多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        if (head.packageNo == head.packageNum - 1) {
            ListResponse response = new ListResponse();
            response.records.addAll(packageList);
            result = response;
            responseReady = true;
            packageList.clear();
        }
    }

    /**
     * 处理商品列表
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     * @param head 头部
     */
    private void handleStockPackets(byte[] body, int ret, PacketHead head) {
        // Collects into the app-wide mStockInfos list, which is cleared at package 0 and after the
        // last package. An empty final list is cleared but not posted.
        if (head.packageNo == 0) {
            app.mStockInfos.clear();
        }
        List<SecurityInfo> stockList = PacketDecoder.parseQuotesWithCount(body, ret);
        app.mStockInfos.addAll(stockList);
        LogUtils.info(TAG,"多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        if (head.packageNo == head.packageNum - 1) {
            StockListResponse response = new StockListResponse();
            response.stocks.addAll(app.mStockInfos);
            result = response;
            responseReady = response.stocks.size() > 0;
            LogUtils.info(TAG,"T型报表num：" + response.stocks.size());
            app.mStockInfos.clear();
        }
    }

    /**
     * 处理合约列表
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     * @param head 头部
     */
    private void handleContractPackets(byte[] body, int ret, PacketHead head) {
        // Works like handleStockPackets but uses a different parser and posts even when the list
        // is empty.
        if (head.packageNo == 0) {
            app.mStockInfos.clear();
        }
        List<SecurityInfo> stockList = PacketDecoder.parseQuotesWithTotal(body, ret);
        app.mStockInfos.addAll(stockList);
        LogUtils.info(TAG,"多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        if (head.packageNo == head.packageNum - 1) {
            StockListResponse response = new StockListResponse();
            response.stocks.addAll(app.mStockInfos);
            result = response;
            responseReady = true;
            LogUtils.info(TAG,"合约报表num：" + response.stocks.size());
            app.mStockInfos.clear();
        }
    }

    /**
     * 处理商品行情
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     * @param head 头部
     */
    private void handleStockQuotes(byte[] body, int ret, PacketHead head) {
        // Collects quotes into the app-wide list across packages and posts a plain List of
        // SecurityInfo after the last package.
        if (head.packageNo == 0) {
            app.mStockInfos.clear();
        }
        List<SecurityInfo> stockInfos = PacketDecoder.parseStockQuotes(body, ret);
        app.mStockInfos.addAll(stockInfos);
        LogUtils.info(TAG,"stockInfos:" + stockInfos.size());
        LogUtils.info(TAG,"mQlApp.mTMenu.menuList:" + app.mTMenu.pendingOrders.size());
        if (stockInfos != null) {
            for (int i = 0; i < stockInfos.size(); i++) {
                // only a reply on the menu's own underlyings names them (a quote of as many
                // option positions must not)
                if (app.mTMenu.pendingOrders.size() == stockInfos.size()
                        && TextUtils.equals(app.mTMenu.pendingOrders.get(i).code, stockInfos.get(i).securityName)) {
                    app.mTMenu.pendingOrders.get(i).name = app.mStockInfos.get(i).securityCode;
                    // Price is tradeDate scaled down by 10 to the power of state, both taken from
                    // app.mStockInfos at the same index; for example tradeDate 123456 with state 2
                    // gives 1234.56.
                    app.mTMenu.pendingOrders.get(i).price = (double) (app.mStockInfos.get(i).tradeDate * 1.0 / Math.pow(10, app.mStockInfos.get(i).state));
                }
            }
        }
        LogUtils.info(TAG,"多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        if (head.packageNo == head.packageNum - 1) {
            List<SecurityInfo> stocks = new ArrayList<>();
            stocks.addAll(app.mStockInfos);
            result = stocks;
            responseReady = true;
            LogUtils.info(TAG,"[145,36]--->num：" + stocks.size());
            app.mStockInfos.clear();
        }
    }

    /**
     * 商品码表列表
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     * @param head 头部
     */
    private void handleStockList(byte[] body, int ret, PacketHead head) {
        // Nothing clears the shared list at package 0 here, so its contents before this reply are
        // also posted.
        List<SecurityInfo> stockInfos = PacketDecoder.parseCodeList(body, ret);
        app.mStockInfos.addAll(stockInfos);
        LogUtils.info(TAG,"多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        if (head.packageNo == head.packageNum - 1) {
            StockListResponse response = new StockListResponse();
            response.stocks.addAll(app.mStockInfos);
            result = response;
            responseReady = true;
            LogUtils.info(TAG,"[145,11]num：" + response.stocks.size());
            app.mStockInfos.clear();
        }
    }

    /**
     * 自选股列表
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     * @param head 头部
     */
    private void handleOptionalStocks(byte[] body, int ret, PacketHead head) {
        // Package 0 clears the shared list, and the last package posts everything collected.
        if (head.packageNo == 0) {
            app.mStockInfos.clear();
        }
        List<SecurityInfo> stockList = PacketDecoder.parseStockQuotesShort(body, ret);
        app.mStockInfos.addAll(stockList);
        LogUtils.info(TAG,"多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        if (head.packageNo == head.packageNum - 1) {
            StockListResponse response = new StockListResponse();
            response.stocks.addAll(app.mStockInfos);
            result = response;
            responseReady = true;
            LogUtils.info(TAG,"自选num：" + response.stocks.size());
            app.mStockInfos.clear();
        }
    }

    /**
     * 处理多包
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     * @param head 头部
     */
    private void handleOptionalStocksAlt(byte[] body, int ret, PacketHead head) {
        // Like handleOptionalStocks, but with a different parser and no clearing at package 0.
        List<SecurityInfo> stockList = PacketDecoder.parseStockQuotesOffset(body, ret);
        app.mStockInfos.addAll(stockList);
        LogUtils.info(TAG,"多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        if (head.packageNo == head.packageNum - 1) {
            StockListResponse response = new StockListResponse();
            response.stocks.addAll(app.mStockInfos);
            result = response;
            responseReady = true;
            LogUtils.info(TAG,"自选num：" + response.stocks.size());
            app.mStockInfos.clear();
        }
    }

    /**
     * 处理分时图
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     * @param head 头部
     */
    private void handleTrendPackets(byte[] body, int ret, PacketHead head) {
        // Minute bars gather in the app-wide mTrendInfos across packages, and are posted as one
        // TrendSeries after the last package.
        List<MinuteBar> minuteBarList = PacketDecoder.parseMinutes(body, ret);
        app.mTrendInfos.addAll(minuteBarList);
        if (head.packageNo == head.packageNum - 1) {
            TrendSeries series = new TrendSeries();
            series.bars.addAll(app.mTrendInfos);
            result = series;
            responseReady = true;
            app.mTrendInfos.clear();
        }
    }


    /**
     * 处理K线图
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     * @param head 头部
     */
    private void handleKLinePackets(byte[] body, int ret, PacketHead head) {
        // K-lines gather in the app-wide mKLineInfo list, and are posted as one KLineData after
        // the last package.
        List<KLine> kLineList = PacketDecoder.parseTicks(body, ret);
        app.mKLineInfo.addAll(kLineList);
        if (head.packageNo == head.packageNum - 1) {
            KLineData lineData = new KLineData();
            lineData.kLines.addAll(app.mKLineInfo);
            result = lineData;
            responseReady = true;
            app.mKLineInfo.clear();
        }
    }

    /**
     * 处理通知相关
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     * @param head 头部
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void handleMessagePacket(byte[] body, int ret, PacketHead head) {
        //读取通知
        String MESSAGE = EncodingUtils.getString(body, 0, ret, "UTF-8");
        // The whole body, decoded as UTF-8 text, is saved under the key "MESSAGE". The same bytes
        // are then parsed as a RecordSet and posted.
        app.spUtils.putString("MESSAGE", MESSAGE);
        RecordSet recordSet = new RecordSet();
        recordSet.load(body, 0, ret);
        result = recordSet;
        responseReady = true;
    }

    /**
     * 处理自选股上传结果
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     * @param head 头部
     */
    private void handleUploadResult(byte[] body, int ret, PacketHead head) {
        // Package 0 resets the reader, and every package's body is appended to it. The fields are
        // read only once the last package has arrived.
        if (head.packageNo == 0) {
            bitReader.reset();
            bitReader.append2(body, ret);
        } else {
            bitReader.append2(body, ret);
        }
        if (head.packageNo + 1 == head.packageNum) {
            int fileContent = bitReader.readInt(1);
            String user = bitReader.readField(2);
            int nUpdateFlag = bitReader.readInt(5);
            int date = bitReader.readDateField(3);
            int time = bitReader.readTimeField(3);
            String codelist = bitReader.readField(4);
            LogUtils.info(TAG, "上传自选股[145,53]返回--->" + "actionType = " + fileContent + ", user = " + user + ", date = " + date + " " + time + ", nUpdateFlag = " + nUpdateFlag + ", codelist = " + codelist);
            // Only the update flag is posted; the other fields read above are only logged.
            result = nUpdateFlag;
            responseReady = true;
        }
    }

    /**
     * 合并数据后再累计响应
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     * @param head 头部
     */
    private void handleMdbfWithCopy(byte[] body, int ret, PacketHead head) {
        // Posts this package merged into a new RecordSet, and then also passes it to
        // accumulateResponse. For a single-package reply, or the last package, accumulateResponse
        // replaces result with its assembled set; for other packages this package's set is what
        // gets posted.
        RecordSet recordSet = new RecordSet();
        recordSet.merge(body, 0, ret);
        result = recordSet;
        responseReady = true;
        accumulateResponse(body, ret, head);
    }

    /**
     * 处理响应数据
     *
     * @param body 解压后的包体
     * @param ret  包体长度
     * @param head 头部
     */
    private void accumulateResponse(byte[] body, int ret, PacketHead head) {
        // A single-package reply is loaded and posted at once. For a multi-package reply, package
        // 0 loads and later packages merge, and only the last package posts and releases the set.
        // An exception is logged and leaves responseReady unset, so that frame posts nothing.
        try {
            if (sessionResponse == null) {
                sessionResponse = new RecordSet();
            }
            if (head.packageNum > 1) {
                if (head.packageNo == 0) {
                    sessionResponse.load(body, 0, ret);
                } else {
                    sessionResponse.merge(body, 0, ret);
                }
                if (head.packageNo == head.packageNum - 1) {
                    result = sessionResponse;
                    responseReady = true;
                    sessionResponse = null;
                }
            } else {
                sessionResponse.load(body, 0, ret);
                result = sessionResponse;
                responseReady = true;
                sessionResponse = null;
            }
        } catch (Exception ex) {
            LogUtils.error(TAG, "reponse_MDBF--->" + ex.toString());
        }
    }

    /**
     * A new Timer replaces any old one, then fires 30 seconds later and every 60 seconds after
     * that.
     */
    private void restartHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                sendHeartbeat();
            }
        }, 30000, 60000);
    }

    /**
     * Lets callers preset the type that notifyError's EventBus event reports before any reply has
     * been decoded.
     */
    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public void setChildType(int childType) {
        this.childType = childType;
    }
}

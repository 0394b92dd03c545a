/*
 * Keeps one TCP session to a trade server and turns requests and replies into framed packets. Each
 * send method builds a RecordSet body and calls sendRequest, which encrypts it with cryptKey,
 * frames it with a 16-byte header through PacketCodec and queues it on the NetSendThread. The same
 * thread reads the socket into recvBuffer and repeatedly calls parsePacket, which checks,
 * decrypts, decompresses and dispatches each frame by mainType and childType. The handlers fill
 * the shared fields result, messageWhat, mainType, childType and resultReady, which the thread
 * then posts to the Handler and EventBus. The expected order is orderAddresses, then setHandler,
 * then connect, whose thread ends by calling connectTrade on the app's mTradegpNet so the key
 * exchange precedes other requests.
 */
package com.sellalia.common.protocol;

import android.os.Handler;
import android.os.Message;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.MessageEvent;
import com.sellalia.common.bean.AccountFundBean;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.AccountOrderInfo;
import com.sellalia.common.bean.CapitalQueryRequest;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.ModifyPwdRequest;
import com.sellalia.common.bean.PhoneAuthBean;
import com.sellalia.common.bean.PositionParams;
import com.sellalia.common.bean.QueryRequestBean;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class TradeSocketClient {
    private static final String TAG = TradeSocketClient.class.getSimpleName();

    /**
     * Every timer is recreated by its start method rather than reused, because a cancelled
     * java.util.Timer can never schedule again; closeConnect cancels all four.
     */
    private Timer timeoutTimer, heartbeatTimer, keepAliveTimer, reconnectTimer;
    private QlMobileApp app;
    private Handler handler;
    private ConnectThread connectThread;
    /**
     * Replaced on each connect; code that reads it can see null between closeConnect and the next
     * connect, which is why sendData copies it to a local first.
     */
    public NetSendThread netThread;
    private boolean paused = false;

    /**
     * Sub opcode of the most recent request. parsePacket sets errorFlag when a reply carries this
     * child type, and the timeout task reads errorFlag to decide whether to report.
     */
    private int lastSubType = 0;

    /**
     * Cleared by the receive loop before each parsePacket call and set by a handler only when a
     * frame completes a reply, so heartbeats and partial multi-packet replies post nothing.
     */
    private boolean resultReady; // 准备好一次请求的所有数据

    private boolean ready = false;
    private boolean busy = false;

    /**
     * These four fields carry one parsed reply from parsePacket to the receive loop on the same
     * thread; they are overwritten by the next frame.
     */
    private int messageWhat;
    private int mainType;
    private int childType;
    private Object result;
    /**
     * Set on a protocol error, a server error reply, or a reply matching lastSubType; cleared only
     * when a new request is sent. The timeout task stays silent while it is true.
     */
    private boolean errorFlag = false;
    public Map<Integer, Integer> requestCodes;
    public int requestCode;
    public int sessionId;
    /**
     * Sixteen key bytes plus a trailing zero. Starts as DEFAULT_KEY in connectTrade and is
     * rederived twice during the handshake, so any packet encrypted before the handshake finishes
     * uses an older key.
     */
    private byte[] cryptKey;
    private Decompressor decompressor;
    /**
     * Single direct buffer shared by the send and receive steps of whichever NetSendThread is
     * running; its 8100-byte capacity matches the send buffer so one put always fits.
     */
    private ByteBuffer ioBuffer;

    /**
     * Holds a multi-packet reply between its first and last pieces; collectPacket sets it back to
     * null once the reply is complete.
     */
    private RecordSet multiPacketBuffer;

    private String[] addresses;
    private int addressCount;
    private String[] sortedAddresses;
    private int sortedCount;

    private ByteArrayOutputStream configStream;

    public TradeSocketClient(QlMobileApp app) {
        this.app = app;
        requestCodes = new HashMap<Integer, Integer>();
        cryptKey = new byte[17];
        decompressor = new Decompressor();
        ioBuffer = ByteBuffer.allocateDirect(8100);
        addresses = new String[10];
        addressCount = 0;
        sortedAddresses = new String[10];
        sortedCount = 0;
    }


    public void orderAddresses(String[] src, int count) {
        int i;

        // Reset first so a second call replaces the previous list instead of appending to it.
        addressCount = 0;

        for (i = 0; i < count; i++) {
            String ip = src[i];
            if (ip == null || ip.length() < 1) continue;
            char first = ip.charAt(0);
            if (first >= '0' && first <= '9') {
                if (addressCount < addresses.length) {
                    addresses[addressCount] = ip;
                    addressCount++;
                }
            }
        }

        for (i = 0; i < count; i++) {
            String ip = src[i];
            if (ip == null || ip.length() < 1) continue;
            char first = ip.charAt(0);
            if (first >= '0' && first <= '9') continue;
            if (addressCount < addresses.length) {
                addresses[addressCount] = ip;
                addressCount++;
            }
        }

        for (i = 0; i < addressCount; i++) {
            sortedAddresses[i] = addresses[i];
        }
        // ConnectThread reads only sortedAddresses and sortedCount, so the list takes effect on
        // the next connect.
        sortedCount = addressCount;
    }

    /**
     * Returns at once; success, failure (Handler message 205) and the handshake all happen later
     * on the new thread.
     */
    public void connect() {
        connectThread = new ConnectThread();
        connectThread.start();
    }

    public void setHandler(Handler _handler) {
        handler = _handler;
    }

    /**
     * Synchronized so a close from the network thread and one from the UI side do not interleave.
     * It stops the network thread before the timers so no timer task fires into a half-closed
     * session.
     */
    public synchronized void closeConnect() {
        LogUtils.info("trade", "closeConnect!");
        if (netThread != null) {
            netThread.closeNetThread();
            netThread = null;
        }

        if (heartbeatTimer != null) heartbeatTimer.cancel();
        if (keepAliveTimer != null) keepAliveTimer.cancel();
        if (timeoutTimer != null) timeoutTimer.cancel();
        if (reconnectTimer != null) reconnectTimer.cancel();
    }

    public boolean isConnected() {
        if (netThread == null) return false;

        // Only a live channel counts; a thread that exists but has not yet been given a channel by
        // ConnectThread reports false.
        return netThread.isChannelConnected();
    }

    /* 返回值为帧头＋包头＋包体的总长
     *
     * 返回值 = 0，表示未收到完整数据
     * 返回值 < 0，表示收到的数据有错，这里要求立即关闭交易端口，然后重连
     * 返回值 > 0，表示一个数据包被取出的长度
     */
    protected int parsePacket(byte buf[], int buflen) {
        // The frame header is 16 bytes. A heartbeat frame (pageId 1) is consumed whole and
        // produces no result. Any other frame is checked against the session, decrypted in place,
        // optionally decompressed into a fresh buffer and passed to one handler. Example: buflen
        // 100 with dataLength 40 returns 56, and the caller keeps the remaining 44 bytes.
        int size, sub_opcode;
        PacketHead head = new PacketHead();

        if (buflen < 16) {
            LogUtils.error("trade", "size < MC_FrameHead_LEN");
            return 0; // 收到的数据还不够一个包头的数据
        }

        // A positive return from checkData means a whole frame is present and the header fields
        // are filled; zero means more bytes are needed.
        sub_opcode = PacketCodec.checkData(buf, buflen, head);
        if (sub_opcode < 0) {
            LogUtils.error("trade", "CheckData Error!!! ret = " + sub_opcode);
            errorFlag = true;
            return sub_opcode;
        } // 错误的数据包
        else if (sub_opcode == 0) {
            return 0; // 收到的数据还不够处理的数据
        }

        LogUtils.info(TAG, (int) head.mainType + ";" + (int) head.childType + ";head.Unused=" + (int) head.unused + ";head.PageID=" + (int) head.pageId);

        if (head.pageId == 1) { // 心跳，什么都不做
            resultReady = false;
            // Heartbeat length skips the range check below, so the byte count consumed relies on
            // checkData having accepted the frame.
            size = head.dataLength + 16;
        } else { // 普通数据包
            // The first data frame after a reset adopts the server's sessionId; closeNetThread
            // sets it back to 0 so a new connection can adopt a new one.
            if (sessionId == 0) {
                sessionId = head.sessionId;
            } else if (sessionId != head.sessionId) {
                LogUtils.error("trade", "SessionID Error!!!");
                errorFlag = true;
                return -10;
            }

            if (head.packageNum > 1 && head.packageNo > 0) {
                LogUtils.info("trade", "Multi-Package!");
            }

            size = head.dataLength;
            // Rejects a body longer than what has been received or than the 8100-byte working
            // buffers, before any copy or decrypt touches it.
            if (size < 0 || size > buflen - 16 || size > 8100) {
                LogUtils.error("trade", "head.dataLength out of range: " + size);
                errorFlag = true;
                return -14;
            }
            if (head.crypt == 1) {
                // This opcode pair is decrypted with SYSTEM_KEY, the same pair that sendRequest
                // sends without session encryption, so it works before cryptKey is settled.
                if (head.mainType == 0x90 && (head.childType == 0x14 || head.childType == 0x15)) {
                    sub_opcode = Crypto.decrypt(buf, 16, size, buf, 16, size, Crypto.SYSTEM_KEY);
                } else {
                    sub_opcode = Crypto.decrypt(buf, 16, size, buf, 16, size, cryptKey);
                }
                if (sub_opcode < 0) {
                    LogUtils.error("trade", "Decrypt Error! " + sub_opcode);
                    errorFlag = true;
                    return sub_opcode;
                }
            } else if (head.crypt != 0) {
                LogUtils.error("trade", "head.crypt not support...");
                errorFlag = true;
                return -11;
            } else {
                // From here sub_opcode holds the usable body length passed to handlers, replaced
                // by the decrypt result or the decompressed length.
                sub_opcode = size;
            }

            // Handlers receive this copy at offset 0, so they never see the header and stay valid
            // after recvBuffer is shifted.
            byte[] public_dest = new byte[8100];

            if (head.zip == 1) {
                // The source copy has 100 spare bytes beyond the body, and output is capped at
                // 8000 bytes inside the 8100-byte destination.
                byte[] _source = new byte[size + 100];
                System.arraycopy(buf, 16, _source, 0, size);
                int ret = decompressor.decompress(_source, size, public_dest, 8000);
                if (ret <= 0) {
                    LogUtils.error("trade", "ExpandBuf Error!!!");
                    errorFlag = true;
                    return -12;
                }
                sub_opcode = ret;
            } else if (head.zip != 0) {
                LogUtils.error("trade", "head.zip not support...");
                errorFlag = true;
                return -13;
            } else {
                System.arraycopy(buf, 16, public_dest, 0, size);
            }

            // A server-side business error becomes message 102 with the error text as the result,
            // and it sets errorFlag so the timeout stays silent.
            if (head.errorFlag == 1) { // 业务中的错误信息
                LogUtils.error(TAG, "head.ErrorFlag == 1 -- M: " + (int) head.mainType + " C: " + (int) head.childType);
                errorFlag = true;
                messageWhat = 102;
                result = StockUtils.readString(public_dest, 0, sub_opcode);
                childType = head.childType;
                mainType = head.mainType;
                LogUtils.error(TAG, "错误信息：" + result);
                resultReady = true;
                // When the text matches this particular string, the frame is reported as -1, so
                // the receive loop closes the connection and posts 205 after the error message is
                // sent.
                if(result.equals("发送数据失败")){
                    size = -1;
                }else{
                    size += 16;
                }
            } else { // 返回的数据
                result = "";
                messageWhat = 100;

                childType = head.childType;
                mainType = head.mainType;

                // A reply with the same child type as the last request marks that request answered
                // for the timeout task.
                if (childType == lastSubType) {
                    errorFlag = true;
                }

                // A mainType not listed here, or a 0x96 child type without a case, leaves
                // resultReady false and the frame is consumed without notifying anyone.
                switch (head.mainType) {
                    case 0x00:
                        resultReady = false;
                        break;
                    case 0x92: // 股票交易
                        switch (head.childType) {
                            case 0x00:
                                handleConnectResponse(public_dest, sub_opcode);
                                resultReady = true;
                                break;
                            case 0x01:       // 登陆应答
                                handleLoginResponse(public_dest, sub_opcode);
                                resultReady = true;
                                break;
                            case 0x02:
                                handleOrderResponse(public_dest, sub_opcode);
                                resultReady = true;
                                break;
                            case 0x0A: // 持仓查询
                                handlePositionResponse(public_dest, sub_opcode);
                                resultReady = true;
                                break;
                            case 0x11: // 交易配置信息文件
                                saveTradeConfig(public_dest, sub_opcode, head);
                                resultReady = true;
                                break;
                            case 0x1A:
                                handleEntrustResponse(public_dest, sub_opcode);
                                resultReady = true;
                                break;
                            case 0x1B:
                                handleCancelResponse(public_dest, sub_opcode);
                                resultReady = true;
                                break;
                            case 0x1C:
                                handleSubtype28Response(public_dest, sub_opcode);
                                resultReady = true;
                                break;
                            case 0x28:
                                handleFund40Response(public_dest, sub_opcode);
                                resultReady = true;
                                break;
                            case 0x29:
                                handleFund41Response(public_dest, sub_opcode);
                                resultReady = true;
                                break;
                            case 0x2B:
                                handleFund43Response(public_dest, sub_opcode);
                                resultReady = true;
                                break;
                            case 0x2C:
                                handleFund44Response(public_dest, sub_opcode);
                                resultReady = true;
                                break;
                            // Every 0x92 child type without its own case, such as 0x13, 25, 70,
                            // 71, 72 or 253 from the send methods below, is collected here and may
                            // span several packets.
                            default:   // 其他应答打包后统一回复
                                collectPacket(public_dest, sub_opcode, head);
                                break;
                        }
                        break;
                    case 0x96:
                        switch (head.childType) {
                            case 0x79:
                                handleSubscribeResponse(public_dest, sub_opcode);
                                resultReady = true;
                                break;
                            case 0x7A:
                                handlePhoneAuthResponse(public_dest, sub_opcode);
                                resultReady = true;
                                break;
                        }
                        break;
                }

                size += 16;
            }
        }

        return size;
    }

    /**
     * Logs each row as its column values joined with ", "; it moves the record set's current row,
     * so callers call first() again if they rely on it.
     */
    private void printMdbf(RecordSet pack) {
        if (pack != null) {
            LogUtils.info("trade", "print_MDBF");
            int n = pack.getRowCount();
            int m = pack.getColumnCount();
            int i, j;
            String s;
            for (i = 0; i < n; i++) {
                pack.seek(i);

                s = new String();
                for (j = 0; j < m; j++) {
                    s += pack.getString(pack.getColumnId(j)) + ", ";
                }
                LogUtils.debug("trade", s);
            }
        }
    }

    /**
     * Returns the queued length after appending, -1 when the send buffer would overflow, or 0 when
     * no network thread exists.
     */
    public int sendData(byte buf[], int offset, int length) {
        NetSendThread thread = netThread;
        if (thread != null) {
            return thread.addSendData(buf, offset, length);
        }

        return 0;
    }

    /**
     * sendRequest restarts this timer, so the first heartbeat comes 30 seconds after the latest
     * request and then every 60 seconds.
     */
    private void startHeartbeatTimer() {
        if (heartbeatTimer != null) heartbeatTimer.cancel();

        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            public void run() {
                sendHeartbeat();
            }
        }, 30000L, 60000L);

    }

    /**
     * Sends only while app.isGpLogin is set; otherwise it returns 0 without touching the network.
     */
    public int sendHeartbeat() {
        RecordSet send_pack;
        byte[] public_src = new byte[2048];
        int size, send_size = 0;

        if (app.isGpLogin) {
            try {
                send_pack = new RecordSet();
                send_pack.putString(1, app.gpAccountInfo.account.fundAccount);
                send_pack.putString(2, app.gpAccountInfo.account.password);

                // The body is written from offset 16 so buildPacket can place the frame header in
                // front of it in the same array.
                size = send_pack.saveTo(0, 1, public_src, 16, public_src.length - 16);

                if (size >= 0) {
                    size = Crypto.encrypt(public_src, 16, size, public_src, 16, public_src.length - 16, cryptKey);
                }

                // PageID 1 marks this frame as a heartbeat, the same value parsePacket skips on
                // receive.
                send_size = PacketCodec.buildPacket(
                        0x92, 0x02, 1,        // 主命令子命令，PageID
                        sessionId,            // 会话编号
                        2,                    // 类型
                        public_src, 0,        // 数据
                        size + 16,            // 数据长度
                        1);

                LogUtils.info(TAG, "SendHeartRequest-->MainType: 146 ChildType:2");

                // Any exception here, including a null netThread after a close, is caught below
                // and turns into a return of 0.
                send_size = netThread.addSendData(public_src, 0, send_size);

            } catch (Exception ex) {
                LogUtils.error(TAG, ex.toString());
                send_size = 0;
            }
        }

        return send_size;
    }

    /**
     * Fires once, three hours (10,800,000 ms) after the latest non-login request, and posts
     * message 202; each such request restarts the countdown.
     */
    public int startKeepAliveTimer() {
        if (keepAliveTimer != null) keepAliveTimer.cancel();

        keepAliveTimer = new Timer();
        keepAliveTimer.schedule(new TimerTask() {
            public void run() {
                this.cancel();
                if (handler != null) {
                    Message msg = handler.obtainMessage(202, 0, 0, new Integer(0));
                    handler.sendMessage(msg);
                }
            }
        }, 10800000L, 10800000L);
        return 0;
    }

    /**
     * Fires once, 30 seconds after a request, and posts 107 with lastSubType unless errorFlag
     * shows that a reply or an error already arrived.
     */
    private int startTimeoutTimer() {
        if (timeoutTimer != null) timeoutTimer.cancel();

        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            public void run() {
                this.cancel();
                if (errorFlag || handler == null) {
                    return;
                }
                LogUtils.error(TAG, "请求超时");
                String result = new String("请求超时！");
                Message msg = handler.obtainMessage(107, lastSubType, 0, result);
                handler.sendMessage(msg);
            }
        }, 30000L, 30000L);
        return 0;
    }

    /**
     * Returns the queued length from sendData, or -1 when the request is refused. The order
     * matters: lastSubType and errorFlag are set before the timeout timer starts, so the timer
     * never sees the previous request's state.
     */
    protected int sendRequest(int mainOpcode, int subOpcode, RecordSet send_pack) {
        int size, send_size = 0;
        byte[] public_src = new byte[2048];

        // Sub opcodes 0 and 1 are let through during a reconnect so the handshake and login can
        // rebuild the session.
        switch (subOpcode) {
            case 0x00:
            case 0x01:
                break;
            default:
                if (app.isGPDisconnect&&mainOpcode==0x92) {
                    LogUtils.error("股票重连中。。。。请求数据无效,maintype==" + mainOpcode + ",subtype==" + subOpcode);
                    return -1;
                }
                break;
        }

        if (netThread == null || !netThread.isChannelConnected()) {
            LogUtils.info(TAG, "连接断开");
            // Posts 205 with lastSubType and returns -1 without starting any timer.
            Message msg = handler.obtainMessage(205, lastSubType, 0, "");
            handler.sendMessage(msg);

            return -1;
        }

        if (subOpcode != 0x00 && subOpcode != 0x01) {
            startKeepAliveTimer();
        }

        startHeartbeatTimer();

        lastSubType = subOpcode;
        errorFlag = false;
        startTimeoutTimer();
        // Serializes row 0 of the record set behind the 16 bytes reserved for the header in the
        // 2048-byte buffer.
        size = send_pack.saveTo(0, 1, public_src, 16, public_src.length - 16);
        requestCode = subOpcode;
        // Only this opcode pair goes out unencrypted, flagged by the last buildPacket argument 0;
        // parsePacket decrypts its replies with SYSTEM_KEY.
        if (mainOpcode == 0x90 && (subOpcode == 0x14 || subOpcode == 0x15)) {// 此类请求不加密
            LogUtils.debug(TAG, "maintype==144 && (subtype==20 || subtype==21)");
            send_size = size;
            if (size >= 0) {
                send_size = PacketCodec.buildPacket(
                        mainOpcode, subOpcode,
                        0,            // UserId
                        sessionId,    // SessionID
                        requestCode,
                        public_src, 0, size + 16, 0);
            }
        } else {
            if (size >= 0) {
                size = Crypto.encrypt(public_src, 16, size, public_src, 16, public_src.length - 16, cryptKey);
            }

            LogUtils.debug(TAG, "AddRequest--->mRequestCode = " + requestCode);
            // Key and value are both the sub opcode, since requestCode was just set from it.
            requestCodes.put(subOpcode, requestCode);

            send_size = PacketCodec.buildPacket(
                    mainOpcode, subOpcode,
                    0,                // UserId
                    sessionId,        // SessionID
                    requestCode,
                    public_src, 0,
                    size + 16,
                    1);
        }

        send_size = sendData(public_src, 0, send_size);

        return send_size;
    }

    private class ConnectThread extends Thread {
        public ConnectThread() {
            super();
        }

        /**
         * Runs once per connect call on its own thread; the whole connect, including up to 20
         * seconds of waiting, happens here and not on the caller's thread.
         */
        public void run() {
            SocketConnector connector;
            ConnectResult result;
            boolean ret;

            // A running net thread is stopped first. Then a new thread starts at once and polls
            // every 50 ms until a channel is assigned below.
            if (netThread != null && netThread.running) {
                netThread.closeNetThread();
                netThread.running = false;
                netThread.resetSendLength();
            }
            netThread = new NetSendThread();
            netThread.running = true;
            netThread.start();


            if (!isConnected()) {
                connector = new SocketConnector();
                connector.setAddresses(sortedAddresses, sortedCount);
                result = new ConnectResult();
                // The timeout is 20 * 1000 = 20,000 ms across the addresses set above.
                ret = connector.connect(result, 20 * 1000);
                // The address is copied to the app even when the attempt fails, so it holds
                // whatever the connector reported.
                app.mConnectAddress.address = result.address;
                app.mConnectAddress.gpTradeAddress = result.address;
                connector.close();

                if (!ret || result.channel == null) {
                    LogUtils.error(TAG, "Connect Failed!");

                    // Stops the network thread just started above and cancels timers before
                    // reporting failure with 205.
                    closeConnect();

                    Message msg = handler.obtainMessage(205, 0, 0, new Integer(0));
                    handler.sendMessage(msg);

                    return;
                }

                // Locks on the thread object, the same monitor its synchronized methods use, so
                // the channel is not swapped in the middle of a send or read.
                synchronized (netThread) {
                    netThread.channel = result.channel;
                }
            } else {
                LogUtils.info("trade", "run--->IsConnected() = " + isConnected());
            }

            LogUtils.info(TAG, "初始SocketChannel成功");

            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
                LogUtils.error(e.toString());
            }

            // Starts the key exchange through the app's mTradegpNet once the channel is in place,
            // before any other request.
            app.mTradegpNet.connectTrade("20090514.01");
        }
    }

    public class NetSendThread extends Thread {
        /**
         * Volatile because ConnectThread assigns it while this thread polls it.
         */
        private volatile SocketChannel channel;
        private volatile boolean running = true;

        /**
         * Requests from any thread are appended here under the lock and drained in one piece by
         * run.
         */
        private byte sendBuffer[] = new byte[8100];
        private int sendLength = 0;

        /**
         * Twice the send buffer size, enough for a partial frame plus one full read of ioBuffer.
         */
        private byte recvBuffer[] = new byte[16200];
        private int recvLength = 0;

        private long lastSendTime = System.currentTimeMillis();
        private long lastRecvTime = System.currentTimeMillis();
        private long lastPollTime = -1;

        private SocketChannel spareChannels[] = new SocketChannel[10];

        private Message msg;

        public NetSendThread() {
            super();
        }

        public synchronized boolean isChannelConnected() {
            return channel != null && channel.isConnected();
        }

        /**
         * Besides closing the channel, it resets the outer sessionId and requestCode so the next
         * connection starts a fresh session. Safe to call repeatedly, since the channel is cleared
         * after the first close.
         */
        public synchronized void closeNetThread() {
            LogUtils.info(TAG, "NetSendThread--->closeNetThread");
            running = false;
            sessionId = 0;
            requestCode = 0;
            if (channel != null) {
                lastSendTime = System.currentTimeMillis();
                lastRecvTime = System.currentTimeMillis();
                lastPollTime = -1;

                running = false;
                sendLength = 0;
                recvLength = 0;

                ioBuffer.clear();

                try {
                    channel.close();
                } catch (IOException e) {
                    LogUtils.error(e.toString());
                }

                channel = null;
            }
        }

        public void resetSendLength() {
            sendLength = 0;
        }

        /**
         * Returns the new total queued length on success.
         */
        public synchronized int addSendData(byte data[], int offset, int length) {
            int ret;

            // The capacity check is made under the lock. A request that would overflow the
            // 8100-byte send buffer is rejected with -1 and nothing is queued.
            if (sendLength + length > sendBuffer.length) {
                LogUtils.error("trade", "addSendData->buffer is not enough!");
                ret = -1;
            } else {
                synchronized (this) {
                    System.arraycopy(data, offset, sendBuffer, sendLength, length);
                    sendLength += length;
                    ret = sendLength;
                }
            }

            return ret;
        }

        /**
         * Each pass sends whatever is queued, then attempts one read. The thread sleeps 50 ms only
         * when the pass neither sent nor received anything. Every failure path closes the
         * connection, posts 205 when a Handler is set, and ends the thread.
         */
        public void run() {
            int readn, sleep, ret;
            boolean needReconnect;

            while (running) {
                // 发送请求
                sleep = 1;

                if (channel != null) {
                    if (sendLength > 0) {
                        synchronized (this)    //发送数据
                        {
                            // The queue is copied into ioBuffer and emptied under the lock, so
                            // requests added during the write go into the next pass.
                            ioBuffer.clear();
                            ioBuffer.put(sendBuffer, 0, sendLength);
                            ioBuffer.flip();
                            sendLength = 0;
                        }

                        synchronized (this) {
                            try {
                                channel.write(ioBuffer);
                            } catch (Exception ex) {
                                LogUtils.error(ex.toString());
                                LogUtils.error(TAG, "send data IOException...");
                                closeNetThread();
                                if (handler != null) {
                                    Message msg = handler.obtainMessage(205, 0, 0, new Integer(0));
                                    handler.sendMessage(msg);
                                }
                                break;
                            }

                            sleep = 0;
                        }
                    }

                    // 接收数据
                    try {
                        synchronized (this) {
                            // ioBuffer is cleared again before reading, so leftover send data is
                            // never mistaken for received bytes.
                            ioBuffer.clear();

                            try {
                                readn = channel.read(ioBuffer);
                            } catch (Exception ex) {
                                LogUtils.error(ex.toString());
                                closeNetThread();
                                Message msg = handler.obtainMessage(205, 0, 0, new Integer(0));
                                handler.sendMessage(msg);

                                return;
                            }

                            ioBuffer.flip();
                        }

                        needReconnect = false;

                        // A negative read means the peer closed the stream; zero just means no
                        // data this pass.
                        if (readn < 0) {  // read 返回 < 0 服务器主动断开
                            LogUtils.error(TAG, "readsize:" + readn);
                            closeNetThread();
                            if (handler != null) {
                                Message msg = handler.obtainMessage(205, 0, 0, new Integer(0));
                                handler.sendMessage(msg);
                            }
                            break;
                        } else if (readn <= 0) {
                        } else {
                            // 接收到了数据

                            lastPollTime = -1;
                            sleep = 0;

                            // A frame that cannot fit after the bytes already held is treated as a
                            // broken connection rather than being truncated.
                            if (recvLength + readn > recvBuffer.length) {
                                closeNetThread();
                                if (handler != null) {
                                    Message msg = handler.obtainMessage(205, 0, 0, new Integer(0));
                                    handler.sendMessage(msg);
                                }

                                return;
                            }

                            ioBuffer.get(recvBuffer, recvLength, readn);
                            recvLength += readn;

                            // 解析数据，逐个取出完整的包并通知
                            while (running) {
                                resultReady = false;
                                ret = parsePacket(recvBuffer, recvLength);
                                if (ret < 0) {
                                    needReconnect = true;
                                    LogUtils.error(TAG, "解析数据错误");
                                    break;
                                } else if (ret > 0) {
                                    if (resultReady && handler != null) {
                                        // arg1 carries the child type and arg2 the main type; the
                                        // same values go to EventBus subscribers.
                                        msg = handler.obtainMessage(messageWhat, childType, mainType, result);

                                        handler.sendMessage(msg);
                                        EventBus.getDefault().post(new MessageEvent(1, messageWhat, mainType,childType, result));
                                    }

                                    ret = recvLength - ret;
                                    if (ret > 0) {
                                        System.arraycopy(recvBuffer, recvLength - ret, recvBuffer, 0, ret);
                                        recvLength = ret;
                                        continue;
                                    } else {
                                        recvLength = 0;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            } // while running

                            if (needReconnect) {
                                LogUtils.error(TAG, "网络连接断开");

                                closeNetThread();
                                if (handler != null) {
                                    Message msg = handler.obtainMessage(205, 0, 0, new Integer(0));
                                    handler.sendMessage(msg);
                                }

                                break;
                            }
                        }
                    } catch (Exception ex) {
                        LogUtils.error(ex.toString());
                        LogUtils.error(TAG, "recieve: " + ex.getMessage());
                        closeNetThread();
                        // 网络错误再尝试连接
                        if (handler != null) {
                            Message msg = handler.obtainMessage(205, 0, 0, new Integer(0));
                            handler.sendMessage(msg);
                        }
                        break;
                    }
                }

                if (sleep != 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * The opening request is encrypted with DEFAULT_KEY. It carries the host string and 1024
     * random bytes (plus a terminating zero), and cryptKey is then derived from those bytes for
     * decrypting the reply.
     */
    public int connectTrade(String host) {
        LogUtils.info(TAG, "开始股票交易连接[146,0]");

        RecordSet send_pack;

        byte[] randomkey = new byte[1025];
        Crypto.fillRandom(randomkey, 1024);
        randomkey[1024] = 0;

        send_pack = new RecordSet();
        send_pack.putString(20, host);
        send_pack.putBytes(21, randomkey);

        System.arraycopy(Crypto.DEFAULT_KEY, 0, cryptKey, 0, 16);
        cryptKey[16] = 0;

        // The packet is encrypted inside sendRequest before it returns, so replacing cryptKey
        // right after does not affect the queued bytes.
        sendRequest(0x92, 0x00, send_pack);
        Crypto.deriveKey(randomkey, 1024, cryptKey, 16);
        cryptKey[16] = 0;

        return 0;
    }

    // 连接应答：更新通讯密钥
    private void handleConnectResponse(byte[] buf, int size) {
        // Runs on the network thread and derives the final session key from the server's field 21,
        // so requests sent after this reply use it.
        RecordSet recv_pack = new RecordSet();
        recv_pack.load(buf, 0, size);
        recv_pack.first();

        String randstr = recv_pack.getString(21);
        LogUtils.info("randstr received");
        Crypto.deriveKey(randstr.getBytes(), randstr.length(), cryptKey, 16);
        cryptKey[16] = 0;

        if (app.mConnectAddress != null) {
            app.mConnectAddress.gpServerVersion = recv_pack.getString(20);
        }
    }

    /**
     * Sub opcode 1, like 0, is allowed while a reconnect is in progress.
     */
    public int sendLogin(LoginRequest data) {
        return sendRequest(0x92, 1, RequestBuilder.buildLoginRequest(data));
    }

    //返回客户登陆的请求应答包
    private void handleLoginResponse(byte[] buf, int size) {
        // The reply holds two record blocks: account details first, then the shareholder list
        // starting at the byte count returned by the first load.
        LogUtils.info("登陆应答", "action");

        RecordSet recv_pack = new RecordSet();
        int block_size;

        block_size = recv_pack.load(buf, 0, size);
        recv_pack.load(buf, 0, size);
        recv_pack.first();
        app.gpAccountInfo.parseDetail(recv_pack);
        printMdbf(recv_pack);

        RecordSet extra_pack = new RecordSet();
        extra_pack.load(buf, block_size, size - block_size);
        app.gpAccountInfo.parseShareholders(extra_pack);
        printMdbf(recv_pack);
    }

    public int sendPositionQuery(PositionParams data) {
        return sendRequest(0x92, 10, RequestBuilder.buildPositionRequest(data));
    }

    //返回股票持仓查询应答包
    private void handlePositionResponse(byte[] buf, int size) {
        LogUtils.info("查询股票持仓应答", "action");

        RecordSet recv_pack = new RecordSet();
        recv_pack.load(buf, 0, size);
        recv_pack.first();

        result = recv_pack;
    }

    /**
     * Fields 1 and 2 are account and password, 7 the offset, 8 the query key and 14 the limit; the
     * reply is merged by collectPacket.
     */
    public int sendTransfer(QueryRequestBean data) {
        RecordSet send_pack = new RecordSet();
        send_pack.putString(1, data.fundAccount);
        send_pack.putString(2, data.password);
        send_pack.putInt(7, data.offset);
        send_pack.putString(8, data.queryKey);
        send_pack.putInt(14, data.limit);

        return sendRequest(0x92, 0x13, send_pack);
    }

    public void sendOrder(CapitalQueryRequest data, int opcode) {
        sendRequest(0x92, 2, RequestBuilder.buildStockRequest(data, opcode));
    }

    //返回报单委托应答包
    private void handleOrderResponse(byte[] buf, int size) {
        RecordSet recv_pack = new RecordSet();
        recv_pack.load(buf, 0, size);
        int rowCount = recv_pack.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            recv_pack.seek(i);
        }
        recv_pack.first();
        result = recv_pack;
        LogUtils.error(TAG, "146_2:" + result);
    }

    public void sendEntrust(AccountOrderInfo data, int action, String productId) {
        sendRequest(0x92, 0x1a, RequestBuilder.buildHoldingRequest(data, action, productId));
    }

    /**
     * Unlike the other handlers, the result here is the integer in field 23, not a record set, so
     * receivers must cast accordingly.
     */
    private void handleEntrustResponse(byte[] buf, int size) {
        RecordSet recv_pack = new RecordSet();
        recv_pack.load(buf, 0, size);
        recv_pack.first();
        result = recv_pack.getInt(23);
        LogUtils.error(TAG, "146_26:" + result);
    }

    public void sendCancel(AccountOrderInfo data, int action, String productId) {
        sendRequest(0x92, 0x1b, RequestBuilder.buildHoldingAltRequest(data, action, productId));
    }

    //撤单应答包
    private void handleCancelResponse(byte[] buf, int size) {
        RecordSet recv_pack = new RecordSet();
        recv_pack.load(buf, 0, size);
        recv_pack.first();
        result = recv_pack;
        LogUtils.error(TAG, "146_27:" + result);
    }

    /**
     * Any sub opcode can be passed; replies for those without a case in parsePacket go through
     * collectPacket.
     */
    public void sendBean(AccountInfo data, int opcode) {
        sendRequest(0x92, opcode, RequestBuilder.buildHoldingPageRequest(data));
    }

    /**
     * Both the main and sub command come from the caller, so the reply is only handled when it
     * matches a case in parsePacket.
     */
    public void sendBeanRaw(int mainCmd, int subCmd, AccountInfo data) {
        sendRequest(mainCmd, subCmd, RequestBuilder.buildHoldingDetailRequest(data));
    }

    private void handleFund40Response(byte[] buf, int size) {
        RecordSet recv_pack = new RecordSet();
        recv_pack.load(buf, 0, size);
        recv_pack.first();
        result = recv_pack;
        LogUtils.error(TAG, "146_40:" + result);
    }

    public void sendFundQuery43(AccountFundBean data) {
        sendRequest(0x92, 43, RequestBuilder.buildBankTransferSubmitRequest(data));
    }

    private void handleFund43Response(byte[] buf, int size) {
        RecordSet recv_pack = new RecordSet();
        recv_pack.load(buf, 0, size);
        recv_pack.first();
        result = recv_pack;
        LogUtils.error(TAG, "146_40:" + result);
    }

    public void sendFundQuery41(AccountFundBean data) {
        sendRequest(0x92, 41, RequestBuilder.buildBankTransferLogRequest(data));
    }

    private void handleFund41Response(byte[] buf, int size) {
        RecordSet recv_pack = new RecordSet();
        recv_pack.load(buf, 0, size);
        recv_pack.first();
        result = recv_pack;
        LogUtils.error(TAG, "146_40:" + result);
    }

    public void sendFundQuery44(AccountFundBean data) {
        sendRequest(0x92, 44, RequestBuilder.buildBankTransferAckRequest(data));
    }

    private void handleFund44Response(byte[] buf, int size) {
        RecordSet recv_pack = new RecordSet();
        recv_pack.load(buf, 0, size);
        recv_pack.first();
        result = recv_pack;
        LogUtils.error(TAG, "146_44:" + result);
    }


    public int sendSubtype28(AccountOrderInfo data) {
        return sendRequest(0x92, 28, RequestBuilder.buildTradeSettleRequest(data));
    }

    private void handleSubtype28Response(byte[] buf, int size) {
        RecordSet recv_pack = new RecordSet();
        recv_pack.load(buf, 0, size);
        recv_pack.first();
        result = recv_pack;
    }

    /**
     * The value 34 goes to main type 150 (0x96) sub 0x79, answered by handleSubscribeResponse. The
     * value 52 uses 0x92/70, and any other value uses 0x92/253, both answered through
     * collectPacket.
     */
    public void sendSubscribe(String Strcode, int childType) {
        RecordSet send_pack = new RecordSet();
        send_pack.putString(20, Strcode);
        if (childType == 34) {
            send_pack.putString(25, "def");
            send_pack.putString(22, "5");
            send_pack.putString(21, "xxx[%s]xx");
            send_pack.putString(26, "QLSJ");
            sendRequest(150, 0x79, send_pack);
        } else if (childType == 52) {
            sendRequest(0x92, 70, send_pack);
        } else {
            sendRequest(0x92, 253, send_pack);
        }
    }

    /**
     * The value 34 sends 150/0x7A and 52 sends 0x92/71 with the extra parameter. Any other opcode
     * sends nothing and starts no timer.
     */
    public void sendPhoneAuth(PhoneAuthBean data, int opcode) {
        RecordSet send_pack = new RecordSet();
        send_pack.putString(20, data.phone);
        send_pack.putString(21, data.authCode);
        // The auth code is masked in the log; only the phone number is written.
        LogUtils.info("phone:" + data.phone + ",authCode:***");
        if (opcode == 34) {
            send_pack.putString(25, "def");
            send_pack.putString(24, "60");
            sendRequest(150, 0x7A, send_pack);
        } else if (opcode == 52) {
            send_pack.putString(22, data.extraParam);
            sendRequest(0x92, 71, send_pack);
        }
    }

    private void handlePhoneAuthResponse(byte[] buf, int size) {
        RecordSet recv_pack = new RecordSet();
        recv_pack.load(buf, 0, size);
        recv_pack.first();
        result = recv_pack;
        LogUtils.info(TAG, "150_122:" + result);
    }

    private void handleSubscribeResponse(byte[] buf, int size) {
        RecordSet recv_pack = new RecordSet();
        recv_pack.load(buf, 0, size);
        recv_pack.first();
        result = recv_pack;
        LogUtils.info(TAG, "150_121:" + result);
    }

    public void sendSubtype72(String Strcode) {
        RecordSet send_pack = new RecordSet();
        send_pack.putString(20, Strcode);
        sendRequest(0x92, 72, send_pack);
    }

    public int sendSubtype25(ModifyPwdRequest data) {
        return sendRequest(0x92, 25, RequestBuilder.buildModifyPwdRequest(data));
    }

    public void sendFundQuery40(AccountFundBean data) {
        sendRequest(0x92, 40, RequestBuilder.buildBankTransferRequest(data));
    }

    // 交易配置信息文件，可能分多个包收到
    private void saveTradeConfig(byte[] buf, int size, PacketHead head) {
        LogUtils.error("//获取交易配置信息文件:", "starthead.PackageNum==" + (int) head.packageNum + "head.PackageNo==" + (int) head.packageNo);

        if (head.packageNum > 1) {
            if (head.packageNo == 0) {
                configStream = new ByteArrayOutputStream();
            }

            // Guards against pieces arriving before any piece 0 has opened a stream.
            if (configStream != null) {
                configStream.write(buf, 0, size);
            }
        }

        if (head.packageNo + 1 == head.packageNum) {
            if (head.packageNum == 1) {
                app.saveConfigFile("trade_server.ini", Arrays.copyOf(buf, size));
            } else if (configStream != null) {
                app.saveConfigFile("trade_server.ini", configStream.toByteArray());
            }
        }
    }

    // 合并多包应答，最后一个包到达后才提交结果
    private void collectPacket(byte[] buf, int size, PacketHead head) {
        // Intermediate pieces leave resultReady false, so the receive loop posts nothing until the
        // last piece arrives. Pieces after 0 need the buffer created by piece 0.
        if (head.packageNum > 1) {
            if (head.packageNo == 0) {
                multiPacketBuffer = new RecordSet();
                multiPacketBuffer.load(buf, 0, size);
            } else {
                multiPacketBuffer.merge(buf, 0, size);
            }

            if (head.packageNo == head.packageNum - 1) {
                result = multiPacketBuffer;
                resultReady = true;
                multiPacketBuffer = null;
            }
        } else {
            // A single-packet reply is loaded and published at once, in the same way as the last
            // piece of a multi-packet one.
            multiPacketBuffer = new RecordSet();
            multiPacketBuffer.load(buf, 0, size);
            result = multiPacketBuffer;
            resultReady = true;
            multiPacketBuffer = null;
        }
    }
}

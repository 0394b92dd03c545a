/*
 * Runs a framed, encrypted request/response link to a server over a SocketChannel. connect()
 * starts a ConnectThread that replaces any NetIoThread, opens a channel to the addresses ordered
 * by sortServers and, when given a RecordSet, sends it as the [180,0] key exchange. sendRequest
 * serializes, encrypts and frames a RecordSet and queues it with the NetIoThread, which writes
 * queued bytes, reads replies into a reassembly buffer and hands complete packets to parsePacket.
 * parsePacket checks, decrypts and decompresses each packet and leaves its outcome in shared
 * fields (hasResult, resultType, resultData, lastModule, lastCommand), which the loop then posts
 * to the Handler and EventBus. Two one-shot timers report a request timeout and a heartbeat
 * notice, and the I/O failure paths close the channel and post what code 206.
 */
package com.sellalia.common.protocol;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.MessageEvent;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.RsaKeyManager;
import com.sellalia.utils.StockUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class NetConnection {

    private static final String TAG = NetConnection.class.getSimpleName();

    /**
     * Session key used by sendRequest to encrypt and by parsePacket to decrypt;
     * handleConnectResponse replaces it with the RSA-decrypted key from the [180,0] reply, so
     * encrypted traffic depends on that reply arriving first.
     */
    public byte[] cryptKey;

    private QlMobileApp app;

    // 网络层用于发送和接收数据的Buffer
    private ByteBuffer buffer;

    /**
     * Zero means no session yet: parsePacket adopts the session id of the first packet received,
     * rejects packets carrying any other id, and closeChannel resets it to zero.
     */
    public int sessionId;

    public int requestCode;// 请求的操作码

    /**
     * childType of the most recent sendRequest; a reply whose childType matches it sets errorFlag,
     * which stops the request timeout from firing.
     */
    private int currentRequestCode;

    /**
     * Holds a multi-part reply while its pieces arrive; handleMultiPacket creates it on piece 0
     * and clears it once the result is published.
     */
    private RecordSet pendingResponse; // 待接收的数据
    private Decompressor decompressor;

    /**
     * Set true when a packet fails, when the server reports an error, or when the reply to
     * currentRequestCode arrives; sendRequest clears it, and the timeout task only reports while
     * it is still false.
     */
    private boolean errorFlag;
    /**
     * hasResult through lastCommand are written by parsePacket and its handlers and read by the
     * I/O loop right after each parse call to decide whether and what to publish.
     */
    private boolean hasResult;
    private Object resultData;
    private int resultType;
    private int lastModule;
    private int lastCommand;// 指令类型

    /**
     * Scratch array for sortServers; its length of 10 caps how many addresses are kept.
     */
    private String[] addressBuffer; // 地址重新排列序

    /**
     * The active I/O thread; replaced by each ConnectThread and set to null by disconnect, so
     * callers check it for null before use.
     */
    public NetIoThread sendThread;
    private ConnectThread connectThread;
    /**
     * Request handed to connect(RecordSet); ConnectThread sends it once and then clears it.
     */
    private RecordSet connectRequest; // [180,0] sent once connected

    /**
     * Filled by sendRequest with childType mapped to requestCode, which is the same value there.
     */
    public Map<Integer, Integer> requestCodeMap; // 保存请求指令
    private boolean closing; // 关闭标志位
    private String[] serverAddresses;
    /**
     * Number of leading entries of serverAddresses that sortServers filled and that ConnectThread
     * passes to the connector.
     */
    private int serverCount;// 有效地址数
    private int addressCount;
    private Handler handler;
    private Timer requestTimer, idleTimer, heartbeatTimer, reconnectTimer; //请求超时定时器等

    /**
     * Sets up empty state only; no thread or socket exists until connect() is called.
     */
    public NetConnection(QlMobileApp app) {
        currentRequestCode = 0;
        errorFlag = false;
        closing = false;

        this.app = app;
        requestCodeMap = new HashMap<>();
        cryptKey = new byte[17];
        decompressor = new Decompressor();
        // 9100 bytes matches the NetIoThread sendBuffer, so a full send queue fits in one write
        // pass.
        buffer = ByteBuffer.allocateDirect(9100);

        addressBuffer = new String[10];
        addressCount = 0;
        serverAddresses = new String[10];
        serverCount = 0;// 初始化地址
    }

    /**
     * 地址排序：将 IP地址 排在 域名地址 前
     * @param addresses  服务器地址
     * @param addressCount  地址数
     */
    public void sortServers(String[] addresses, int addressCount) {
        // The field is reused as a write index into addressBuffer; the loops below use the
        // parameter addressCount as their bound.
        this.addressCount = 0;

        // 地址规则：将 IP地址 排在 域名地址 前
        for (int i = 0; i < addressCount; i++) {
            String address = addresses[i];

            if (address == null) {
                continue;
            }
            if (address.length() < 1) {
                continue;
            }

            char ch = address.charAt(0);

            if ((ch < '0') || (ch > '9')) {
                continue;
            }
            if (this.addressCount >= addressBuffer.length) {
                continue;
            }
            addressBuffer[this.addressCount] = address;
            this.addressCount += 1;
        }

        //排列域名地址
        for (int i = 0; i < addressCount; i++) {
            String address = addresses[i];

            if (address == null) {
                continue;
            }
            if (address.length() < 1) {
                continue;
            }

            char ch = address.charAt(0);

            if ((ch >= '0') && (ch <= '9')) {
                continue;
            }
            if (this.addressCount >= addressBuffer.length) {
                continue;
            }
            addressBuffer[this.addressCount] = address;
            this.addressCount += 1;
        }

        // 复制此地址
        for (int i = 0; i < this.addressCount; i++) {
            serverAddresses[i] = addressBuffer[i];
        }

        // 修改有效数据
        serverCount = this.addressCount;
    }

    /**
     * Returns at once; the actual connect, and any failure report, happens on the new
     * ConnectThread.
     */
    public void connect() {
        connectThread = new ConnectThread();
        connectThread.start();
    }

    /** Connects, then sends request as [180,0] (the key exchange) once the channel is up. */
    public void connect(RecordSet request) {
        connectRequest = request;
        connect();
    }

    /**
     * 客户端主动关闭连接
     */
    public synchronized void disconnect() {
        LogUtils.info(TAG, "closeConnect!");

        if (sendThread != null) {
            sendThread.closeChannel();
            sendThread = null;
        }

        if (reconnectTimer != null) {
            reconnectTimer.cancel();
        }
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        if (requestTimer != null) {
            requestTimer.cancel();
        }
        if (idleTimer != null) {
            idleTimer.cancel();
        }
    }

    public boolean isConnected() {
        // True only when an I/O thread exists and its channel reports connected; during
        // ConnectThread's attempt the new thread exists but has no channel, so this is false.
        return (sendThread != null) && sendThread.isConnected();
    }

    /**
     * 通讯子线程
     */
    public class NetIoThread extends Thread {
        /**
         * Set by ConnectThread under this thread's lock; until then the loop idles.
         */
        private volatile SocketChannel channel = null;
        private volatile boolean running = true;

        /**
         * Outgoing queue filled by addSendData and drained by run().
         */
        private byte[] sendBuffer = new byte[9100];
        private int sendLength = 0;

        /**
         * Twice the packet buffer size, so a partial packet plus a new read can be held; a read
         * that would overflow it closes the connection.
         */
        private byte[] receiveBuffer = new byte[18200];
        private int receiveLength = 0;
        private long connectTime;
        private long lastActiveTime;
        private long lastReadTime;
        private Message message;

        private SocketChannel[] channelPool = new SocketChannel[10];


        public NetIoThread() {
            connectTime = System.currentTimeMillis();
            lastActiveTime = System.currentTimeMillis();
            lastReadTime = -1;
        }

        public synchronized boolean isConnected() {
            return ((null != channel) && (channel.isConnected()));
        }

        /**
         * 关闭网络通讯线程
         */
        public synchronized void closeChannel() {
            LogUtils.info(TAG, "NetSendThread--->closeNetThread");
            running = false;

            sessionId = 0;
            requestCode = 0; // 请求的操作码

            if (this.channel != null) {
                connectTime = System.currentTimeMillis();
                lastActiveTime = System.currentTimeMillis();
                lastReadTime = -1;

                running = false;
                sendLength = 0;
                receiveLength = 0;

                buffer.clear();

                try {
                    channel.close();// 关闭
                } catch (IOException e) {
                    LogUtils.error(TAG, e.toString());
                }

                channel = null;
            }
        }

        /**
         * Used by ConnectThread to drop anything still queued on a thread it is replacing.
         */
        public void resetSendLength() {
            sendLength = 0;
        }

        /**
         * 增加要发送的数据，在加入之前，要判断一下是不是超过了缓冲区的最大容量
         *
         * @param sendData 要发送的数据
         * @param offset   数据位于整个数据包的起始位置
         * @param len      数据的长度
         * @return 返回要发送数据的总长度
         */
        public synchronized int addSendData(byte[] sendData, int offset, int len) {
            if (sendLength + len > sendBuffer.length) { // 如果超过了待发送缓冲区的长度
                LogUtils.error(TAG, "addSendData->buffer is not enough!");
                return -1;
            }

            synchronized (this) {
                System.arraycopy(sendData, offset, sendBuffer, sendLength, len);
                sendLength += len;
            }
            return sendLength;
        }

        //判断接收消息处理
        @Override
        public void run() {
            boolean sleepFlag;
            int readsize;

            while (running) {
                sleepFlag = false;

                if (channel != null) {
                    if (sendLength > 0) {
                        synchronized (this) {
                            // The queued bytes are staged into the shared direct buffer and
                            // flipped so the write starts at position 0.
                            buffer.clear();
                            buffer.put(sendBuffer, 0, sendLength);
                            buffer.flip();
                        }

                        //调用写数据方法开始发送
                        synchronized (this) {
                            try {
                                channel.write(buffer);
                            } catch (Exception e) {
                                LogUtils.error(TAG, e.toString());
                                LogUtils.error(TAG, "send data IOException...");
                                closeChannel();
                                if (handler != null) {
                                    message = handler.obtainMessage(206, 0, 0, 0);
                                    handler.sendMessage(message);
                                }
                                EventBus.getDefault().post(new MessageEvent(2, 206, lastModule, lastCommand, ""));
                                break;
                            }
                            // Bytes past the staged limit are moved to the front and stay queued;
                            // otherwise the queue becomes empty.
                            int remaining = sendLength - buffer.limit();
                            if (remaining > 0) {
                                System.arraycopy(sendBuffer, buffer.limit(), sendBuffer, 0, remaining);
                            }
                            sendLength = Math.max(remaining, 0);
                        }
                    } else {
                        sleepFlag = true;
                    }

                    try {
                        synchronized (this) {
                            // The same buffer is reused for reading, which is why the write above
                            // must finish first.
                            buffer.clear();
                            try {
                                readsize = channel.read(buffer);
                            } catch (Exception e) {
                                LogUtils.error(TAG, e.toString());
                                closeChannel();
                                Message message = handler.obtainMessage(206, 0, 0, 0);
                                handler.sendMessage(message);
                                break;
                            }
                            buffer.flip();
                        }

                        // A negative count means the peer closed the stream, which is treated like
                        // an I/O failure.
                        if (readsize < 0) {
                            LogUtils.error(TAG, "readsize:" + readsize);
                            closeChannel();
                            if (handler != null) {
                                message = handler.obtainMessage(206, 0, 0, 0);
                                handler.sendMessage(message);
                            }
                            EventBus.getDefault().post(new MessageEvent(2, 206, lastModule, lastCommand, ""));
                            break;
                        }

                        if (readsize > 0) {
                            LogUtils.info(TAG, "read size--->" + readsize);
                            lastReadTime = -1;
                            sleepFlag = false;

                            if (receiveLength + readsize > receiveBuffer.length) {
                                closeChannel();
                                if (handler != null) {
                                    message = handler.obtainMessage(206, 0, 0, 0);
                                    handler.sendMessage(message);
                                }
                                break;
                            }

                            // New bytes are appended after any partial packet left from earlier
                            // reads.
                            buffer.get(receiveBuffer, receiveLength, readsize);
                            receiveLength += readsize;

                            int ret, ofs;

                            boolean headFlag = false;// 是否解析失败

                            // Parses packets one by one from the front of receiveBuffer: a
                            // positive return is the number of bytes consumed, 0 means the packet
                            // is not complete yet, and a negative value aborts the connection. For
                            // example with 120 bytes buffered and a first packet of 16 + 60 bytes,
                            // ret is 76 and the remaining 44 bytes are moved to the front for the
                            // next pass.
                            while (running) {
                                // Cleared before each parse so a result is published only when
                                // that packet's handler sets it.
                                hasResult = false;

                                ret = parsePacket(receiveBuffer, receiveLength);

                                if (ret < 0) {
                                    LogUtils.error(TAG, "解析数据错误");
                                    headFlag = true;
                                    break;
                                }

                                if (ret > 0) {
                                    if (hasResult && handler != null) {
                                        // Handler message fields carry what = resultType, arg1 =
                                        // lastCommand, arg2 = lastModule and obj = resultData; the
                                        // EventBus event carries the same values.
                                        message = handler.obtainMessage(resultType, lastCommand, lastModule, resultData);
                                        handler.sendMessage(message);
                                    }
                                    if (hasResult) {
                                        EventBus.getDefault().post(new MessageEvent(2, resultType, lastModule, lastCommand, resultData));
                                    }

                                    ofs = receiveLength - ret;
                                    if (ofs > 0) {
                                        System.arraycopy(receiveBuffer, ret, receiveBuffer, 0, ofs);
                                        receiveLength = ofs;
                                    } else {
                                        receiveLength = 0;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }

                            if (headFlag) {
                                LogUtils.error(TAG, "网络连接断开");
                                closeChannel();

                                if (handler != null) {
                                    message = handler.obtainMessage(206, 0, 0, 0);
                                    handler.sendMessage(message);
                                }

                                EventBus.getDefault().post(new MessageEvent(2, 206, lastModule, lastCommand, ""));
                                break;
                            }
                        }// 接收数据
                    } catch (Exception e) {
                        LogUtils.error(TAG, e.toString());
                        LogUtils.error(TAG, "recieve: " + e.getMessage());
                        closeChannel();

                        if (handler != null) {
                            message = handler.obtainMessage(206, 0, 0, 0);
                            handler.sendMessage(message);
                        }

                        EventBus.getDefault().post(new MessageEvent(2, 206, lastModule, lastCommand, ""));
                    }
                } else {
                    sleepFlag = true;
                }

                if (sleepFlag) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * 连接线程
     */
    private class ConnectThread extends Thread {
        public ConnectThread() {
        }

        @Override
        public void run() {
            SocketConnector connector;
            ConnectResult result = new ConnectResult();
            boolean connected;

            // The old thread is stopped and its queue emptied before the replacement is created,
            // so stale requests are not sent on the new channel.
            if ((sendThread != null) && (sendThread.running)) {
                sendThread.closeChannel();
                sendThread.running = false;
                sendThread.resetSendLength();
            }
            sendThread = new NetIoThread();
            sendThread.running = true;
            // The new thread starts before the socket exists and idles until the channel is
            // assigned below.
            sendThread.start();

            if (!isConnected()) {
                connector = new SocketConnector();

                connector.setAddresses(serverAddresses, serverCount);
                // SocketConnector is given the sorted address list and a timeout argument of
                // 20000; the address it used is recorded in the app's mConnectAddress even when
                // the attempt fails.
                connected = connector.connect(result, 20000);
                app.mConnectAddress.address = result.address;
                connector.close();

                // On failure the timers are cancelled and 206 is posted with command 0, and no key
                // exchange is sent.
                if (!connected || result.channel == null) {
                    LogUtils.error(TAG, "Connect Failed!");
                    disconnect();

                    if (handler != null) {
                        Message msg = handler.obtainMessage(206, 0, 0, 0);
                        handler.sendMessage(msg);
                    }

                    EventBus.getDefault().post(new MessageEvent(2, 206, lastModule, 0, ""));
                    return;

                } else {
                    // Assigning the channel under the thread's lock makes the running loop start
                    // writing and reading on it.
                    synchronized (sendThread) {
                        sendThread.channel = result.channel;
                    }

                }

            } else {
                LogUtils.info(TAG, "run--->IsConnected() = " + isConnected());
            }

            LogUtils.info(TAG, "初始SocketChannel成功");

            // The key exchange is sent only after the channel is assigned, because sendRequest
            // refuses to send while isConnected() is false.
            if (connectRequest != null) {
                sendRequest(180, 0, connectRequest);
                connectRequest = null;
            }
        }
    }

    /**
     * 读取Socket数据
     *
     * @param buffer 接收数据缓冲区
     * @param len    接收的数据长度
     * @return 解析出来的数据长度
     */
    protected int parsePacket(byte[] buffer, int len) {
        int ret = 0;
        int bodyLen;
        int decLen;
        String errStr;
        byte[] cryptKey;

        PacketHead packetHead = new PacketHead();
        // Holds the plain body; its 9100 bytes also bound the accepted dataLength.
        byte[] newBuffer = new byte[9100];

        if (len >= 16) {
            // The header is parsed into packetHead; a zero return means more bytes are needed, and
            // ret is later replaced by the full packet length.
            ret = PacketCodec.checkData(buffer, len, packetHead);
            if (ret < 0) {
                LogUtils.error(TAG, "CheckData Error!!! ret = " + ret);
                errorFlag = true;
                return ret;
            } else if (ret == 0) {
                return 0;
            }

            /***** 设置SessionID *****/
            if (sessionId == 0) {
                sessionId = packetHead.sessionId;
            } else {
                if (sessionId != packetHead.sessionId) {
                    LogUtils.error(TAG, "SessionID Error!!!");
                    errorFlag = true;
                    return -10;
                }
            }

            /***** 对数据包的拆分组合处理 *****/
            if ((packetHead.packageNum > 1) && (packetHead.packageNo > 0)) {
                LogUtils.info(TAG, "Multi-Package!");
            }

            bodyLen = packetHead.dataLength;

            if ((bodyLen < 0) || (bodyLen > newBuffer.length)) {
                LogUtils.error(TAG, "head.dataLength out of range: " + bodyLen);
                errorFlag = true;
                return -14;
            }

            /***** 解密 *****/
            if (packetHead.crypt == 1) {
                cryptKey = this.cryptKey;
                // Packets [144,20] and [144,21] are decrypted with Crypto.SYSTEM_KEY instead of
                // the session key.
                if ((packetHead.mainType == 144) && ((packetHead.childType == 20) || (packetHead.childType == 21))) {
                    cryptKey = Crypto.SYSTEM_KEY;
                }

                decLen = Crypto.decrypt(buffer, 16, bodyLen, buffer, 16, bodyLen, cryptKey);
                if (decLen < 0) {
                    LogUtils.error(TAG, "Decrypt Error! " + decLen);
                    errorFlag = true;
                    return decLen;
                }

            } else {
                if (packetHead.crypt != 0) {
                    LogUtils.error(TAG, "head.crypt not support...");
                    errorFlag = true;
                    return -11;
                }

                decLen = bodyLen;
            }

            /***** 解压缩 *****/
            if (packetHead.zip == 1) {
                byte[] localBuffer = new byte[bodyLen + 100];
                System.arraycopy(buffer, 16, localBuffer, 0, bodyLen);
                // The body is copied into a separate array first because decompression writes into
                // newBuffer, and output is limited to 9000 bytes.
                decLen = decompressor.decompress(localBuffer, bodyLen, newBuffer, 9000);

                if (decLen <= 0) {
                    LogUtils.error(TAG, "ExpandBuf Error!!!");
                    errorFlag = true;
                    return -12;
                }

            } else {
                if (packetHead.zip != 0) {
                    LogUtils.error(TAG, "head.zip not support...");
                    errorFlag = true;
                    return -13;
                }

                System.arraycopy(buffer, 16, newBuffer, 0, bodyLen);
            }

            /***** 服务器错误处理 *****/
            if (packetHead.errorFlag == 1) {
                LogUtils.error(TAG, "head.ErrorFlag == 1 -- M: " + (int) packetHead.mainType + " C: " + (int) packetHead.childType);

                errorFlag = true;
                resultType = 102;
                errStr = StockUtils.readString(newBuffer, 0, decLen);// 获取服务器错误信息
                resultData = errStr;
                lastCommand = packetHead.childType;
                lastModule = packetHead.mainType;
                LogUtils.error(TAG, "错误信息：" + errStr);
                hasResult = true;

                if (errStr.equals("发送数据失败")) {
                    ret = -1;
                } else {
                    ret = bodyLen + 16;
                }
            } else {
                // Defaults for a normal reply; hasResult stays false unless a handler below sets
                // it, so packets of other types are consumed without being published.
                resultData = "";
                resultType = 100;
                lastCommand = packetHead.childType;
                lastModule = packetHead.mainType;
                // The reply to the outstanding request marks errorFlag so the pending timeout task
                // stays silent.
                if (lastCommand == currentRequestCode)
                    errorFlag = true;
                ret = bodyLen + 16;

                LogUtils.info(TAG, (int) packetHead.mainType + ";" + (int) packetHead.childType);
                switch (packetHead.mainType) {
                    case 0:
                        hasResult = false;
                        break;

                    // Only module 180 is dispatched: child 0 is the key exchange reply and the
                    // listed children carry RecordSet data that may span several packets.
                    case 180:
                        switch (packetHead.childType) {
                            case 0:
                                handleConnectResponse(packetHead, newBuffer, decLen);
                                break;
                            case 2:
                            case 30:
                            case 31:
                            case 51:
                            case 52:
                            case 53:
                            case 54:
                            case 56:
                                handleMultiPacket(newBuffer, decLen, packetHead);
                                break;
                        }
                        break;
                }
            }
        } else {
            LogUtils.error(TAG, "size < MC_FrameHead_LEN");
        }
        return ret;
    }


    /**
     * 发送请求
     *
     * @param mainType  主类型
     * @param childType 子类型
     * @param reqResult 请求的数据集
     * @return 发送结果，连接断开时返回-1
     */
    public int sendRequest(int mainType, int childType, RecordSet reqResult) {
        byte[] buffer;
        int dataLen, packetLen;
        int encrypt = 1;

        if (sendThread == null || !sendThread.isConnected()) {
            LogUtils.info(TAG, "连接断开");
            if (handler != null) {
                Message message = handler.obtainMessage(206, currentRequestCode, 0, "");
                handler.sendMessage(message);
            }
            EventBus.getDefault().post(new MessageEvent(2, 206, lastModule, currentRequestCode, ""));
            return -1;
        }

        // Sending any command other than 0 or 2 restarts the heartbeat timer.
        if (childType != 0 && childType != 2) {
            startHeartbeat();
        }

        // The request code, errorFlag and timeout are set before the packet is queued, so a fast
        // reply already matches currentRequestCode.
        currentRequestCode = childType;
        errorFlag = false;
        startRequestTimeout();

        buffer = new byte[2048];
        // The payload is written after 16 bytes. PacketCodec.buildPacket later fills in the header in
        // front of it, and the payload is limited to 2032 bytes.
        dataLen = reqResult.saveTo(0, 1, buffer, 16, buffer.length - 16);

        requestCode = childType;// 请求的操作码
        // The key exchange goes out in the clear because the session key is only known after its
        // reply; every other payload is encrypted in place with cryptKey.
        if (mainType == 180 && childType == 0) {// 连接请求不需要加密
            encrypt = 0;
        } else if (dataLen >= 0) {
            dataLen = Crypto.encrypt(buffer, 16, dataLen, buffer, 16, (long) (buffer.length - 16), cryptKey);
        }
        LogUtils.debug(TAG, "AddRequest--->mRequestCode = " + requestCode);
        requestCodeMap.put(childType, requestCode);// 添加请求码
        // Header fields include the sessionId adopted from received packets and the requestCode;
        // the length passed is the payload plus the 16-byte header.
        packetLen = PacketCodec.buildPacket(mainType, childType, 0, sessionId, requestCode, buffer, 0, (dataLen + 16), encrypt);
        return sendData(buffer, 0, packetLen);
    }

    /**
     * 发出数据包
     *
     * @param sendData 要发送的数据
     * @param offset   数据位于整个数据包的起始位置
     * @param len      数据的长度
     * @return 返回要发送数据的总长度
     */
    public int sendData(byte[] sendData, int offset, int len) {
        // Returns 0 without queuing when the channel is down, unlike sendRequest, which returns -1
        // and posts 206.
        if ((sendThread != null) && (sendThread.isConnected())) {
            return sendThread.addSendData(sendData, offset, len);
        } else {
            return 0;
        }
    }

    // 3小时后发送一次通知
    public int startHeartbeat() {

        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }

        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancel();

                if (handler != null) {
                    Message message = handler.obtainMessage(202, 0, 0, 0);
                    handler.sendMessage(message);
                }
            }
        }, 10800000L, 10800000L);

        return 0;
    }

    /**
     * 请求超时取消定时器
     *
     * @return 0, 成功
     */
    private int startRequestTimeout() {
        if (requestTimer != null) {
            requestTimer.cancel();
        }

        requestTimer = new Timer();
        requestTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancel();
                if (!errorFlag) {
                    if (handler != null) {
                        LogUtils.error(TAG, "请求超时");
                        Message message = handler.obtainMessage(106, currentRequestCode, 0, "连接服务器失败");
                        handler.sendMessage(message);
                    }
                    EventBus.getDefault().post(new MessageEvent(2, 106, lastModule, currentRequestCode, ""));
                }
            }
        }, 30000L, 30000L);

        return 0;
    }

    /**
     * 应答数据事件，此为连接方式返回的数据
     * @param head 数据包头
     * @param data 实际数据
     * @param len 数据的总长度
     */
    private void handleConnectResponse(PacketHead head, byte[] data, int len) {
        LogUtils.info(TAG, "---Response_Connect---" + (int) head.packageNum + "size:" + len);

        // RSA私钥解密
        RecordSet respData = new RecordSet();
        respData.load(data, 0, len);
        respData.first();

        String randstr = respData.getString(21);// 随机加密串
        LogUtils.info(TAG, "randstr len:" + randstr.length());
        LogUtils.info(TAG, "randstr:" + randstr);
        RsaKeyManager rsaKeyManager = RsaKeyManager.getInstance();
        String key = rsaKeyManager.decrypt(rsaKeyManager.getPrivateKey(), randstr);
        LogUtils.info(TAG, "pwdText received:" + !TextUtils.isEmpty(key));

        if (TextUtils.isEmpty(key)) {
            EventBus.getDefault().post(new MessageEvent(2, 102, lastModule, currentRequestCode, ""));
        } else {
            // getBytes() uses the platform default charset; later packets are encrypted and
            // decrypted with these bytes.
            cryptKey = key.getBytes();
            hasResult = true;
        }

    }

    /**
     * 处理从服务器返回来的多个包
     *
     * @param p          数据
     * @param size       数据包大小
     * @param packetHead 数据包头
     */
    private void handleMultiPacket(byte[] p, int size, PacketHead packetHead) {
        // Multi-part replies are built up in pendingResponse. Index 0 starts a new set, each later
        // index merges into it, and only the last index (packageNum - 1) publishes the result.
        // For example, with packageNum 3, indices 0, 1 and 2 give one result.
        if (packetHead.packageNum > 1) {//长数据
            if (packetHead.packageNo == 0) {//拿第一个包
                pendingResponse = new RecordSet();
                pendingResponse.load(p, 0, size);
            } else {
                pendingResponse.merge(p, 0, size);
            }

            // Later pieces rely on the set created by piece 0 of the same reply, so pieces are
            // expected in order.
            if (packetHead.packageNo == (packetHead.packageNum - 1)) {
                resultData = pendingResponse;
                hasResult = true;
                pendingResponse = null;
            }
        } else {//短数据
            // A single-packet reply is loaded and published at once, without going through the
            // pending state.
            pendingResponse = new RecordSet();
            pendingResponse.load(p, 0, size);
            resultData = pendingResponse;
            hasResult = true;
            pendingResponse = null;
        }
    }
}

/*
 * Runs one TCP trading session that frames, encrypts and sends requests and then decodes the
 * replies. ConnectThread picks an address through SocketConnector, hands the channel to a fresh
 * SocketThread and ends by calling requestTradeLogin on the app's mTradeqqNet. Each sendRequest
 * writes a record after a 16-byte head, encrypts it with cryptKey unless it is the 144/20 or
 * 144/21 pair, restarts the heartbeat, keep-alive and timeout timers, and queues the bytes for
 * SocketThread. SocketThread feeds the received bytes to parsePacket, which checks, decrypts and
 * inflates each frame and then dispatches it by main and child type. The handlers fill the shared
 * fields result, msgId, mainType, childType and responseReady, which the reader thread then sends
 * to the Handler and posts on EventBus.
 */
package com.sellalia.common.protocol;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.MessageEvent;
import com.sellalia.common.bean.AccountFundBean;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.AccountOrderInfo;
import com.sellalia.common.bean.AccountParams;
import com.sellalia.common.bean.BaseTradeBean;
import com.sellalia.common.bean.CancelRequest;
import com.sellalia.common.bean.EntrustOrderInfo;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.ModifyPwdRequest;
import com.sellalia.common.bean.OrderRequest;
import com.sellalia.common.bean.PhoneAuthBean;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.CancelOrderParams;
import com.sellalia.common.bean.ConditionOrderParams;
import com.sellalia.common.bean.FundParams;
import com.sellalia.common.bean.HeartbeatParams;
import com.sellalia.common.bean.LockableQueryRequest;
import com.sellalia.common.bean.OrderParams;
import com.sellalia.common.bean.StockAccountInfo;
import com.sellalia.common.bean.SubmitOrderRequest;
import com.sellalia.login.ReLoginManager;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Its state is shared by the caller's thread, the SocketThread reader, the ConnectThread and four
 * Timer threads, and most fields are read and written without a common lock.
 */
public class TradeConnection {
    private static final String TAG = TradeConnection.class.getSimpleName();
    private QlMobileApp app;
    private Handler handler;
    /**
     * Holds 0 until the first frame that is not page 1 supplies a session id. After that, every
     * frame must carry the same id or parsing fails with -10. closeNetThread resets it to 0 so
     * that the next connection adopts a new id.
     */
    public int sessionId;
    /**
     * Set to the child type of the last request and written into the outgoing head. closeNetThread
     * resets it to 0.
     */
    public int requestCode;
    public SocketThread socketThread;
    /**
     * Holds a RecordSet that is being built from several pages of one reply. It lives across
     * parsePacket calls and is nulled once the last page has been moved into result.
     */
    private RecordSet responsePacket;
    /**
     * Collects the frames whose head has unused set to 1, until their row count reaches the total
     * count that the packet reports.
     */
    private ResponsePacket multiPacket;
    /**
     * mainType, childType, result and msgId describe the most recently parsed reply. SocketThread
     * reads them right after parsePacket returns in order to build the Handler message and the
     * EventBus event.
     */
    private int mainType;
    private int childType;
    private Object result;
    /**
     * Set to 100 for a normal reply and to 102 when the head's errorFlag is 1. It is used as the
     * message's what value.
     */
    private int msgId;
    /**
     * Child type of the latest request. It is used as arg1 of the timeout message, and a reply
     * with the same child type sets requestFailed.
     */
    private int requestChildId = 0;
    /**
     * parsePacket's caller clears it before each frame. Handlers set it only when result holds a
     * complete reply, and only then is anything dispatched.
     */
    private boolean responseReady;
    private Timer requestTimeoutTimer;
    private Timer retryTimer;
    private Timer heartbeatTimer;
    private Timer keepAliveTimer;
    private ByteArrayOutputStream configStream;
    /**
     * sendRequest clears it. Every parse failure sets it, and so does a reply whose child type
     * equals requestChildId. While it is true, the pending timeout task does nothing.
     */
    private boolean requestFailed = false;
    private boolean closing = false;
    /**
     * disconnect and closeNetThread both increment it. closeNetThread calls reLogin when the count
     * reaches 1 and wraps it back to 0 at 3, and disconnect wraps it at 5.
     */
    private int reconnectCount = 0;

    /**
     * Every encrypted request stores its request code here as both key and value. The unencrypted
     * 144/20 and 144/21 requests are not added.
     */
    public Map<Integer, Integer> requestCodeMap;
    /**
     * 17 bytes: 16 bytes of key followed by a trailing zero byte. Every write to it rewrites index
     * 16 to 0.
     */
    private byte[] cryptKey;
    private Decompressor decompressor;
    private ConnectThread connectThread;
    /**
     * One 9100-byte direct buffer is reused for both writing and reading. Each use clears and
     * flips it under the SocketThread lock.
     */
    private ByteBuffer buffer;
    /**
     * A scratch array of 10 slots that sortAddresses fills before copying into addresses. At most
     * 10 addresses survive a sort.
     */
    private String[] digitAddresses;
    private int digitAddressCount;
    /**
     * addresses and addressCount form the ordered list that ConnectThread passes to
     * SocketConnector. Slots beyond addressCount can still hold entries from an earlier sort, but
     * the count limits their use.
     */
    private String[] addresses;
    private int addressCount;

    /**
     * Only allocates buffers. No socket exists until connect runs ConnectThread.
     */
    public TradeConnection(QlMobileApp app) {
        this.app = app;
        requestCodeMap = new HashMap<>();
        cryptKey = new byte[17];
        decompressor = new Decompressor();
        buffer = ByteBuffer.allocateDirect(9100);
        digitAddresses = new String[10];
        digitAddressCount = 0;
        addresses = new String[10];
        addressCount = 0;
    }

    // Puts addresses starting with a digit ahead of the others.
    public void sortAddresses(String[] srcAddresses, int count) {
        char c;
        String addr;
        digitAddressCount = 0;

        for (int index = 0; index < count; ++index) {
            addr = srcAddresses[index];
            if (addr != null && addr.length() >= 1) {
                c = addr.charAt(0);
                if (c >= '0' && c <= '9' && digitAddressCount < digitAddresses.length) {
                    digitAddresses[digitAddressCount] = addr;
                    ++digitAddressCount;
                }
            }
        }

        for (int index = 0; index < count; ++index) {
            addr = srcAddresses[index];
            if (addr != null && addr.length() >= 1) {
                c = addr.charAt(0);
                // The second pass uses the same cap as the first, so non-digit entries only fill
                // the slots that digit entries left free.
                if ((c < '0' || c > '9') && digitAddressCount < digitAddresses.length) {
                    digitAddresses[digitAddressCount] = addr;
                    ++digitAddressCount;
                }
            }
        }

        // Overwrites addresses from slot 0 so that the connector sees the sorted order.
        for (int index = 0; index < digitAddressCount; ++index) {
            addresses[index] = digitAddresses[index];
        }

        addressCount = digitAddressCount;
    }

    /**
     * Returns at once, and the connect, the channel handoff and the login request all happen on
     * the new thread. Calling it again starts another ConnectThread, which closes any running
     * SocketThread first.
     */
    public void connect() {
        this.connectThread = new ConnectThread();
        this.connectThread.start();
    }

    /**
     * A null argument is ignored, so the previous handler keeps receiving messages.
     */
    public void setHandler(Handler handler) {
        if (handler != null) {
            this.handler = handler;
        }

    }

    /**
     * With a live SocketThread it marks relogin as finished, and closing that thread may trigger
     * reLogin from inside closeNetThread. Without a SocketThread it resets the count, marks the
     * trade login false and calls reLogin only if isReLoginFinish is set. Both paths then cancel
     * all four timers, and each start method creates a fresh Timer, because a cancelled Timer
     * cannot be reused.
     */
    public synchronized void disconnect() {
        ++reconnectCount;
        if (socketThread != null) {
            LogUtils.info(TAG, "closeConnect!");
            QlMobileApp.getInstance().isReLoginFinish = true;
            socketThread.closeNetThread();
            socketThread = null;
        } else {
            reconnectCount = 0;
            LogUtils.info(TAG, "closeConnect!--->reLogin");
            QlMobileApp.getInstance().isTradeLogin = false;
            if (QlMobileApp.getInstance().isReLoginFinish) {
                ReLoginManager.getInstance().reLogin();
            }
        }

        // Wraps the counter. Example: a fifth disconnect with the count at 4 raises it to 5, and
        // it becomes 0 here.
        if (reconnectCount == 5) {
            reconnectCount = 0;
        }

        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }

        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }

        if (requestTimeoutTimer != null) {
            requestTimeoutTimer.cancel();
        }

        if (retryTimer != null) {
            retryTimer.cancel();
        }
    }

    /**
     * Stays false until ConnectThread has given the channel to the current SocketThread, even
     * while the SocketThread is already running.
     */
    public boolean isConnected() {
        return socketThread != null && socketThread.isChannelConnected();
    }

    /**
     * Returns the number of bytes the frame used, which is dataLength + 16, so the caller can
     * shift the remaining bytes forward. 0 means the caller should wait for more bytes, and a
     * negative value makes the caller close the connection. A zero from PacketCodec.checkData is
     * returned unchanged, so an incomplete frame waits as well.
     */
    protected int parsePacket(byte[] packet, int length) {
        int result;
        // Fewer than 16 bytes cannot hold a head, so 0 makes the reader wait for more data.
        // requestFailed, set on every failure path below, keeps the request timeout silent.
        if (length < 16) {
            LogUtils.error("trade", "size < MC_FrameHead_LEN");
            result = 0;
        } else {
            PacketHead head = new PacketHead();
            // checkData fills head from the first 16 bytes. Only the sign of its return value is
            // used here.
            result = PacketCodec.checkData(packet, length, head);
            if (result < 0) {
                LogUtils.error("trade", "CheckData Error!!! ret = " + result);
                this.requestFailed = true;
            } else if (result > 0) {
                LogUtils.info(TAG, (int) head.mainType + ";" + (int) head.childType + ";head.Unused=" + (int) head.unused + ";head.PageID=" + (int) head.pageId);
                // A page-1 frame is used up and skipped: no session check and no decoding, and
                // responseReady is false, so nothing is dispatched for it.
                if (head.pageId == 1) {
                    this.responseReady = false;
                    result = head.dataLength + 16;
                } else {
                    if (this.sessionId == 0) {
                        this.sessionId = head.sessionId;
                    } else if (this.sessionId != head.sessionId) {
                        LogUtils.error("trade", "SessionID Error!!!");
                        this.requestFailed = true;
                        result = -10;
                        return result;
                    }

                    if (head.packageNum > 1 && head.packageNo > 0) {
                        LogUtils.info("trade", "Multi-Package!");
                    }

                    int dataLength = head.dataLength;
                    // The payload has to fit in the bytes received after the head. Example: length
                    // 100 and dataLength 90 gives 90 > 84, which returns -14.
                    if (dataLength < 0 || dataLength > length - 16) {
                        LogUtils.error("trade", "head.DataLen out of range: " + dataLength);
                        this.requestFailed = true;
                        result = -14;
                        return result;
                    }

                    // result now carries the payload length that the handlers use. Decryption or
                    // decompression replaces it with their own output length.
                    result = dataLength;
                    // The payload is decrypted in place right after the 16-byte head. crypt
                    // values other than 0 and 1 give -11.
                    if (head.crypt == 1) {
                        byte[] cryptKey = this.cryptKey;
                        // The 144/20 and 144/21 frames use Crypto.SYSTEM_KEY instead of the session
                        // key. sendRequest sends the same pair with crypt 0 and no
                        // encryption.
                        if (head.mainType == 144 && (head.childType == 20 || head.childType == 21)) {
                            cryptKey = Crypto.SYSTEM_KEY;
                        }

                        // Decrypts in place, so afterwards the packet array holds plain text from
                        // offset 16, and the length returned by decrypt becomes the payload
                        // length.
                        result = Crypto.decrypt(packet, 16, dataLength, packet, 16, dataLength, cryptKey);
                        if (result < 0) {
                            LogUtils.error("trade", "Decrypt Error! " + result);
                            this.requestFailed = true;
                            return result;
                        }
                    } else if (head.crypt != 0) {
                        LogUtils.error("trade", "head.crypt not support...");
                        this.requestFailed = true;
                        result = -11;
                        return result;
                    }

                    // Every frame's payload is copied into this fresh 9100-byte array, so the
                    // handlers read from offset 0 of their own copy, not from the receive buffer.
                    byte[] unzipBuffer = new byte[9100];
                    if (head.zip == 1) {
                        // The compressed bytes are copied with 100 bytes of slack, and the
                        // inflated output may be at most 9000 bytes. A result of 0 or less counts
                        // as failure.
                        byte[] zipData = new byte[dataLength + 100];
                        System.arraycopy(packet, 16, zipData, 0, dataLength);
                        result = this.decompressor.decompress(zipData, dataLength, unzipBuffer, 9000);
                        if (result <= 0) {
                            LogUtils.error("trade", "ExpandBuf Error!!!");
                            this.requestFailed = true;
                            result = -12;
                            return result;
                        }
                    } else if (head.zip != 0) {
                        LogUtils.error("trade", "head.zip not support...");
                        this.requestFailed = true;
                        result = -13;
                        return result;
                    } else {
                        // An uncompressed payload longer than 9100 bytes is rejected, because it
                        // would not fit unzipBuffer.
                        if (dataLength > unzipBuffer.length) {
                            LogUtils.error("trade", "head.DataLen out of range: " + dataLength);
                            this.requestFailed = true;
                            result = -14;
                            return result;
                        }

                        System.arraycopy(packet, 16, unzipBuffer, 0, dataLength);
                    }

                    // An error reply carries its message text as the payload. That text becomes
                    // result with msgId 102, and responseReady is set directly, without any type
                    // handler.
                    if (head.errorFlag == 1) {
                        LogUtils.error(TAG, "head.ErrorFlag == 1 -- M: " + (int) head.mainType + " C: " + (int) head.childType);
                        this.requestFailed = true;
                        this.msgId = 102;
                        this.result = StockUtils.readString(unzipBuffer, 0, result);
                        this.childType = head.childType;
                        this.mainType = head.mainType;
                        LogUtils.error(TAG, "错误信息：" + this.result);
                        this.responseReady = true;
                        // If the error text equals this particular string, the return value is -1.
                        // The reader then treats the frame as a parse error and closes the
                        // connection instead of only passing the error on.
                        if (((String) this.result).equals("发送数据失败")) {
                            result = -1;
                        } else {
                            result = dataLength + 16;
                        }
                    } else {
                        this.result = "";
                        this.msgId = 100;
                        this.childType = head.childType;
                        this.mainType = head.mainType;
                        // A reply to the current request marks requestFailed, which silences the
                        // 30-second timeout task for that request.
                        if (this.childType == this.requestChildId) {
                            this.requestFailed = true;
                        }

                        // Frames flagged with unused equal to 1 go to the paged collector whatever
                        // their main type is.
                        if (head.unused == 1) {
                            LogUtils.error("head.Unused");
                            this.handleMdbfResponse(unzipBuffer, result, head);
                        } else {
                            // Only main types 146 and 150 have handlers. For any other main type
                            // the frame is used up, but responseReady stays false and nothing is
                            // dispatched.
                            switch (head.mainType) {
                                case 146:
                                    this.handleRecord146(unzipBuffer, result, head);
                                    break;
                                case 150:
                                    this.handleRecord150(unzipBuffer, result, head);
                            }
                        }

                        // On success the caller always gets the frame length and not the decoded
                        // length, so the bytes shifted in the receive buffer match the bytes that
                        // arrived.
                        result = dataLength + 16;
                    }
                }
            }
        }

        return result;
    }

    /**
     * The listed child types set responseReady right after their handler. 213 and the default
     * branch set it inside their handler. 243 sets it only on the last page, for example on
     * packageNo 2 when packageNum is 3, and a single-page 243 reply counts as the last page.
     */
    protected void handleRecord146(byte[] buffer, int length, PacketHead head) {
        switch (head.childType) {
            case 0:
                this.handleRecord146_0(buffer, length);
                this.responseReady = true;
                break;
            case 1:
                this.handleRecord146_1(buffer, length);
                this.responseReady = true;
                break;
            case 2:
                handleRecord2(buffer, length);
                this.responseReady = true;
                break;
            case 17:
                this.handleRecord146_17(buffer, length, head);
                this.responseReady = true;
                break;
            case 40:
                this.handleRecord40(buffer, length);
                this.responseReady = true;
                break;
            case 41:
                this.handleRecord41(buffer, length);
                this.responseReady = true;
                break;
            case 43:
                this.handleRecord43(buffer, length);
                this.responseReady = true;
                break;
            case 44:
                this.handleRecord44(buffer, length);
                this.responseReady = true;
                break;
            case 73:
                this.handleRecord73(buffer, length);
                this.responseReady = true;
                break;
            case 213:
                this.handleOrderResult(buffer, length);
                break;
            case 243:
                this.handleRecord146_243(buffer, length, head);
                this.responseReady = head.packageNum <= 1 || head.packageNo == head.packageNum - 1;
                break;
            case 254:
                this.handleRecord254(buffer, length);
                this.responseReady = true;
                break;
            default:
                this.handleSingleResponse(buffer, length, head);
        }

    }

    /**
     * Stores the whole RecordSet, positioned on its first row, as the result.
     */
    public void handleRecord73(byte[] buffer, int length) {
        RecordSet record = new RecordSet();
        record.load(buffer, 0, length);
        record.first();
        this.result = record;
        LogUtils.error(TAG, "146_73:" + this.result);
    }

    /**
     * Follows the same paging as handleSingleResponse and logs field 24 at each step. The
     * single-page branch relies on handleRecord146 to set responseReady.
     */
    private void handleRecord146_243(byte[] buffer, int length, PacketHead head) {
        if (head.packageNum > 1) {
            if (head.packageNo == 0) {
                this.responsePacket = new RecordSet();
                this.responsePacket.load(buffer, 0, length);
                String str = this.responsePacket.getString(24);
                Log.d(TAG, "response_146_243: " + str);
            } else {
                this.responsePacket.merge(buffer, 0, length);
                String str = this.responsePacket.getString(24);
                Log.d(TAG, "response_146_243: " + str);
            }

            if (head.packageNo == head.packageNum - 1) {
                this.result = this.responsePacket;
                String str = this.responsePacket.getString(24);
                Log.d(TAG, "response_146_243: " + str);
                this.responseReady = true;
                this.responsePacket = null;
            }
        } else {
            this.responsePacket = new RecordSet();
            this.responsePacket.load(buffer, 0, length);
            this.result = this.responsePacket;
            this.responsePacket = null;
        }

    }

    /**
     * Writes one debug line per row, with every column value followed by a comma. A null record
     * prints nothing.
     */
    private void printMdbf(RecordSet record) {
        if (record != null) {
            String str;
            LogUtils.info("trade", "print_MDBF");

            // seek moves the record's current row, so the record is left on its last row after the
            // loop.
            for (int index = 0; index < record.getRowCount(); ++index) {
                record.seek(index);
                str = new String();

                for (int i = 0; i < record.getColumnCount(); ++i) {
                    str = str + record.getString(record.getColumnId(i)) + ", ";
                }

                LogUtils.debug("trade", str);
            }

        }
    }

    /**
     * Only child types 121 and 122 are handled. Any other 150 reply is used up without being
     * dispatched.
     */
    private void handleRecord150(byte[] buffer, int length, PacketHead head) {
        switch (head.childType) {
            case 122:
                handleRecord150_122(buffer, length);
                this.responseReady = true;
                break;
            case 121:
                handleRecord150_121(buffer, length);
                this.responseReady = true;
        }

    }

    // Collects a paged response until all pages have arrived.
    private void handleMdbfResponse(byte[] buffer, int length, PacketHead head) {
        try {
            if (this.multiPacket == null) {
                this.multiPacket = new ResponsePacket();
                this.multiPacket.load(buffer, 0, length);
            } else {
                this.multiPacket.append(buffer, 0, length);
            }

            int total = this.multiPacket.getTotalCount();
            if (this.multiPacket.getRowCount() == total) {
                this.responseReady = true;
                this.result = this.multiPacket;
                this.multiPacket = null;
            }
        } catch (Exception ex) {
            LogUtils.error(TAG, "reponse_MDBF--->" + ex.toString());
        }
    }

    /**
     * Page 0 always starts a new RecordSet, and later pages merge into it. Example: with
     * packageNum 2, page 0 loads and page 1 merges, and then result is set and responseReady
     * raised. A single-page reply is ready at once.
     */
    private void handleSingleResponse(byte[] buffer, int length, PacketHead head) {
        if (head.packageNum > 1) {
            if (head.packageNo == 0) {
                this.responsePacket = new RecordSet();
                this.responsePacket.load(buffer, 0, length);
            } else {
                this.responsePacket.merge(buffer, 0, length);
            }

            if (head.packageNo == head.packageNum - 1) {
                this.result = this.responsePacket;
                this.responseReady = true;
                this.responsePacket = null;
            }
        } else {
            this.responsePacket = new RecordSet();
            this.responsePacket.load(buffer, 0, length);
            this.result = this.responsePacket;
            this.responseReady = true;
            this.responsePacket = null;
        }
    }

    /**
     * Only queues the bytes. The return value is the new queue length, -1 when the 9100-byte queue
     * would overflow, or 0 when no connected channel exists. SocketThread does the actual write.
     */
    public int sendBytes(byte[] bytes, int offset, int length) {
        int result;
        if (this.socketThread != null && this.socketThread.isChannelConnected()) {
            result = this.socketThread.addSendData(bytes, offset, length);
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * Every sendRequest calls this, so each request pushes the next heartbeat back to 30 seconds
     * from now, and heartbeats then repeat every 60 seconds.
     */
    private void startHeartbeat() {
        if (this.heartbeatTimer != null) {
            this.heartbeatTimer.cancel();
        }

        this.heartbeatTimer = new Timer();
        this.heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TradeConnection.this.sendHeartbeat();
            }
        }, 30000L, 60000L);
    }

    /**
     * Sends an encrypted 146/217 frame straight through socketThread, without going through
     * sendRequest. A heartbeat therefore resets no timer and leaves requestChildId and
     * requestFailed alone. It does nothing while app.isTradeLogin is false.
     */
    public int sendHeartbeat() {
        int result = 0;
        if (this.app.isTradeLogin) {
            try {
                RecordSet record = new RecordSet();
                record.putString(1, this.app.qqAccountInfo.account.fundAccount);
                record.putString(2, this.app.qqAccountInfo.account.password);
                byte[] buffer = new byte[2048];
                // Writes the first row after the 16-byte head. A negative size skips encryption.
                int size = record.saveTo(0, 1, buffer, 16, buffer.length - 16);
                if (size >= 0) {
                    size = Crypto.encrypt(buffer, 16, size, buffer, 16, (long) (buffer.length - 16), this.cryptKey);
                }

                // buildPacket writes the head into the first 16 bytes and returns the frame length
                // that is queued. The last argument is 1, matching the encrypted body.
                int headSize = PacketCodec.buildPacket(146, 217, 1, this.sessionId, 217, buffer, 0, size + 16, 1);
                LogUtils.info(TAG, "SendHeartRequest-->MainType: 146 ChildType:217");
                result = this.socketThread.addSendData(buffer, 0, headSize);
            } catch (Exception ex) {
                // Any exception, such as socketThread being null after a close, is logged and 0 is
                // returned.
                LogUtils.error(TAG, ex.toString());
                result = 0;
            }
        }

        return result;
    }

    /**
     * Posts message 202 once, three hours (10,800,000 ms) after the last call. The task cancels
     * itself on its first run, so the period never fires. sendRequest restarts it for every child
     * type other than 0 and 1.
     */
    public int startKeepAlive() {
        if (this.keepAliveTimer != null) {
            this.keepAliveTimer.cancel();
        }

        this.keepAliveTimer = new Timer();
        this.keepAliveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                this.cancel();
                if (TradeConnection.this.handler != null) {
                    Message message = TradeConnection.this.handler.obtainMessage(202, 0, 0, 0);
                    TradeConnection.this.handler.sendMessage(message);
                }

            }
        }, 10800000L, 10800000L);
        return 0;
    }

    /**
     * Times only the latest request: each call replaces the previous timer. After 30 seconds, if
     * requestFailed is still false, it sends 106 to the Handler and disconnects, and it posts the
     * EventBus event even when there is no Handler.
     */
    private int startRequestTimeout() {
        if (this.requestTimeoutTimer != null) {
            this.requestTimeoutTimer.cancel();
        }

        this.requestTimeoutTimer = new Timer();
        this.requestTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                this.cancel();
                if (!TradeConnection.this.requestFailed) {
                    if (TradeConnection.this.handler != null) {
                        LogUtils.error(TAG, "mMsgId=" + TradeConnection.this.msgId + ";mMianType=" + TradeConnection.this.mainType + ";mChildType=" + TradeConnection.this.childType + ";mRequestChildID=" + TradeConnection.this.requestChildId + "--->请求超时");
                        String str = "连接服务器失败";
                        Message message = TradeConnection.this.handler.obtainMessage(106, TradeConnection.this.requestChildId, 0, str);
                        TradeConnection.this.handler.sendMessage(message);
                        // The disconnect happens only when a Handler is set, while the EventBus
                        // event below is posted either way.
                        TradeConnection.this.disconnect();
                    }

                    EventBus.getDefault().post(new MessageEvent(1, 106, TradeConnection.this.mainType, TradeConnection.this.requestChildId, ""));
                }

            }
        }, 30000L, 30000L);
        return 0;
    }

    /**
     * Writes every row of the packet. The order matters: the timers are restarted and
     * requestFailed is cleared before the bytes are queued. Example: 146/213 restarts the
     * keep-alive, sets requestChildId and requestCode to 213, encrypts the body, records 213 in
     * requestCodeMap and queues the frame. When no connected channel exists, it calls disconnect
     * and returns -1.
     */
    public int sendRequest(int mainType, int childType, ResponsePacket packet) {
        int result;
        if (this.socketThread != null && this.socketThread.isChannelConnected()) {
            if (childType != 0 && childType != 1) {
                // Child types 0 and 1, which are the key exchange and the login, leave the
                // keep-alive countdown untouched.
                this.startKeepAlive();
            }

            this.startHeartbeat();
            this.requestChildId = childType;
            // Must be cleared before the timeout is armed, or a flag left over from an earlier
            // reply would silence this request's timeout.
            this.requestFailed = false;
            this.startRequestTimeout();
            byte[] buffer = new byte[2048];
            // The body starts at offset 16 so that buildPacket can later write the head in front
            // of it in the same array. The body can use at most 2032 bytes.
            int size = packet.saveTo(0, packet.getRowCount(), buffer, 16, buffer.length - 16);
            this.requestCode = childType;
            if (mainType == 144 && (childType == 20 || childType == 21)) {
                LogUtils.debug(TradeConnection.TAG, "maintype==144 && (subtype==20 || subtype==21)");
                if (size >= 0) {
                    size = PacketCodec.buildPacket(mainType, childType, 0, this.sessionId, this.requestCode, buffer, 0, size + 16, 0);
                }
            } else {
                if (size >= 0) {
                    // Encrypts in place. The returned size is the ciphertext length that
                    // buildPacket then frames.
                    size = Crypto.encrypt(buffer, 16, size, buffer, 16, (long) (buffer.length - 16), this.cryptKey);
                }

                LogUtils.debug(TradeConnection.TAG, "AddRequest--->mRequestCode = " + this.requestCode);
                this.requestCodeMap.put(this.requestCode, this.requestCode);
                size = PacketCodec.buildPacket(mainType, childType, 0, this.sessionId, this.requestCode, buffer, 0, size + 16, 1);
            }

            result = this.sendBytes(buffer, 0, size);
        } else {
            LogUtils.info(TAG, "连接断开");
            this.disconnect();
            result = -1;
        }

        return result;
    }

    /**
     * Same as sendRequest, but the request is a RecordSet and only its first row is written.
     */
    protected int sendRequest(int mainType, int childType, RecordSet record) {
        int result;
        if (this.socketThread != null && this.socketThread.isChannelConnected()) {
            if (childType != 0 && childType != 1) {
                this.startKeepAlive();
            }

            this.startHeartbeat();
            this.requestChildId = childType;
            this.requestFailed = false;
            this.startRequestTimeout();
            byte[] buffer = new byte[2048];
            // Unlike the ResponsePacket overload, this passes 1 as the row count, so any further
            // rows are not sent.
            int size = record.saveTo(0, 1, buffer, 16, buffer.length - 16);
            this.requestCode = childType;
            if (mainType == 144 && (childType == 20 || childType == 21)) {
                LogUtils.debug(TradeConnection.TAG, "maintype==144 && (subtype==20 || subtype==21)");
                if (size >= 0) {
                    size = PacketCodec.buildPacket(mainType, childType, 0, this.sessionId, this.requestCode, buffer, 0, size + 16, 0);
                }
            } else {
                if (size >= 0) {
                    size = Crypto.encrypt(buffer, 16, size, buffer, 16, (long) (buffer.length - 16), this.cryptKey);
                }

                LogUtils.debug(TradeConnection.TAG, "AddRequest--->mRequestCode = " + this.requestCode);
                this.requestCodeMap.put(this.requestCode, this.requestCode);
                size = PacketCodec.buildPacket(mainType, childType, 0, this.sessionId, this.requestCode, buffer, 0, size + 16, 1);
            }

            result = this.sendBytes(buffer, 0, size);
        } else {
            LogUtils.info(TAG, "AddRequest连接断开--->reCount" + this.reconnectCount);
            this.disconnect();
            result = -1;
        }

        return result;
    }

    /**
     * Starts the key exchange. cryptKey is first set to the 16 bytes of Crypto.DEFAULT_KEY, so this
     * 146/0 request is encrypted with it inside sendRequest. Only then is the key derived from
     * the 1024 random bytes sent in field 21, and replies parsed after that are decrypted with the
     * derived key. handleRecord146_0 then derives it again from the server's field 21. Reordering
     * these steps changes which key each frame uses.
     */
    public int requestTradeLogin(String txtNewVersion) {
        LogUtils.info(TAG, "开始期权交易连接[146,0]");
        // Holds 1024 random bytes plus a zero at index 1024. Only the first 1024 bytes go into the
        // key derivation.
        byte[] password = new byte[1025];
        Crypto.fillRandom(password, 1024);
        password[1024] = 0;
        RecordSet record = new RecordSet();
        record.putString(20, txtNewVersion);
        record.putBytes(21, password);
        System.arraycopy(Crypto.DEFAULT_KEY, 0, this.cryptKey, 0, 16);
        this.cryptKey[16] = 0;
        this.sendRequest(146, 0, record);
        Crypto.deriveKey(password, 1024, this.cryptKey, 16);
        this.cryptKey[16] = 0;
        return 0;
    }

    /**
     * Runs on the reader thread. It overwrites cryptKey, so every frame parsed after this reply is
     * decrypted with the key derived from the server's field 21. The key length passed is the
     * string's character count. Field 20 is saved as the server version when mConnectAddress
     * exists.
     */
    private void handleRecord146_0(byte[] bytes, int size) {
        RecordSet record = new RecordSet();
        record.load(bytes, 0, size);
        record.first();
        String key = record.getString(21);
        Crypto.deriveKey(key.getBytes(), key.length(), this.cryptKey, 16);
        this.cryptKey[16] = 0;
        if (this.app.mConnectAddress != null) {
            this.app.mConnectAddress.qqServerVersion = record.getString(20);
        }

    }

    public int sendLogin(LoginRequest login) {
        return sendRequest(146, 1, RequestBuilder.buildLoginRequest(login));
    }

    /**
     * The reply holds two RecordSets back to back. The value returned by load is used as the
     * offset of the second one. Example: length 500 and a first set of 320 bytes means the second
     * set loads the 180 bytes starting at 320.
     */
    private void handleRecord146_1(byte[] bytes, int length) {
        RecordSet firstPart = new RecordSet();
        int firstLength = firstPart.load(bytes, 0, length);
        firstPart.load(bytes, 0, length);
        firstPart.first();
        this.app.qqAccountInfo.parseDetail(firstPart);
        this.printMdbf(firstPart);
        RecordSet secondPart = new RecordSet();
        secondPart.load(bytes, firstLength, length - firstLength);
        this.app.qqAccountInfo.parseShareholders(secondPart);
        this.printMdbf(secondPart);
    }

    /**
     * Sends a record with no fields. The reply arrives through handleRecord73.
     */
    public int sendQuery73() {
        return this.sendRequest(146, 73, new RecordSet());
    }

    public int sendQuery25(ModifyPwdRequest modifyPwd) {
        return sendRequest(146, 25, RequestBuilder.buildModifyPwdRequest(modifyPwd));
    }

    public int sendQuery212(EntrustOrderInfo entrust) {
        return sendRequest(146, 212, RequestBuilder.buildOptionOrderRequest(entrust));
    }

    /**
     * The order and the cancel both use 146/213, so their replies both reach handleOrderResult,
     * which keeps only field 29 of the first row.
     */
    public int sendOrder(AccountOrderInfo request) {
        LogUtils.info(TAG, "下单bean--->" + request.toString());
        return sendRequest(146, 213, RequestBuilder.buildTradeOrderRequest(request));
    }

    public int sendCancelOrder(AccountOrderInfo request) {
        return sendRequest(146, 213, RequestBuilder.buildTradeOrderLogRequest(request));
    }

    /**
     * Sets responseReady itself because handleRecord146 does not set it for child type 213.
     */
    private void handleOrderResult(byte[] bytes, int length) {
        LogUtils.error("146_213", "action");
        RecordSet record = new RecordSet();
        record.load(bytes, 0, length);
        record.first();
        this.result = record.getString(29);
        LogUtils.error("146_213:" + this.result);
        this.responseReady = true;
    }


    /**
     * Goes through sendRequest, so unlike sendHeartbeat's 146/217 it restarts the timers and
     * becomes the timed request.
     */
    public void sendQuery217(BaseTradeBean trade) {
        this.sendRequest(146, 217, RequestBuilder.buildSessionRequest(trade));
    }

    public void sendQuery254(BaseTradeBean trade) {
        this.sendRequest(146, 254, RequestBuilder.buildSessionRequestAlt(trade));
    }

    public void sendQuery218(AccountParams account) {
        this.sendRequest(146, 218, RequestBuilder.buildAccountFundRequest(account));
    }

    /**
     * Sends the same 146/218 request as sendQuery218, but the body comes from
     * buildHoldingPageRequest.
     */
    public void sendQuery218Alt(AccountInfo account) {
        this.sendRequest(146, 218, RequestBuilder.buildHoldingPageRequest(account));
    }

    /**
     * The caller picks the 146 child type. The reply goes to whichever handler handleRecord146
     * maps that type to.
     */
    public void sendQueryWithType(AccountParams account, int subType) {
        this.sendRequest(146, subType, RequestBuilder.buildAccountFundRequest(account));
    }

    /**
     * Here and in the three methods below, the caller picks both types, so the reply routing
     * depends entirely on those values.
     */
    public void sendRequestWithArgs(CancelRequest order, int mainType, int childType) {
        this.sendRequest(mainType, childType, RequestBuilder.buildCancelRequest(order));
    }

    public void sendQueryPaged(AccountParams account, int mainType, int childType) {
        this.sendRequest(mainType, childType, RequestBuilder.buildAccountExtRequest(account));
    }

    public void sendQueryPagedAlt(AccountParams account, int mainType, int childType) {
        this.sendRequest(mainType, childType, RequestBuilder.buildAccountRequest(account));
    }

    public void sendQueryPagedMain(CancelRequest cancel, int mainType, int childType) {
        this.sendRequest(mainType, childType, RequestBuilder.buildMarketExtRequest(cancel));
    }

    /**
     * Type 34 sends 150/121 with fixed values in fields 21, 22, 25 and 26. Type 52 sends 146/70
     * with only the phone. Every other type sends 146/253 with only the phone.
     */
    public void sendSmsRequest(String phone, int type) {
        RecordSet record = new RecordSet();
        record.putString(20, phone);
        if (type == 34) {
            record.putString(25, "def");
            record.putString(22, "5");
            record.putString(21, "xxx[%s]xx");
            record.putString(26, "QLSJ");
            this.sendRequest(150, 121, record);
        } else if (type == 52) {
            this.sendRequest(146, 70, record);
        } else {
            this.sendRequest(146, 253, record);
        }
    }

    /**
     * Type 34 sends 150/122 and type 52 sends 146/71 with extraParam in field 22. Any other type
     * builds the record and sends nothing.
     */
    public void sendAuthRequest(PhoneAuthBean request, int type) {
        RecordSet record = new RecordSet();
        record.putString(20, request.phone);
        record.putString(21, request.authCode);
        LogUtils.info("phone:" + request.phone);
        if (type == 34) {
            record.putString(25, "def");
            record.putString(24, "60");
            this.sendRequest(150, 122, record);
        } else if (type == 52) {
            record.putString(22, request.extraParam);
            this.sendRequest(146, 71, record);
        }

    }

    /**
     * Puts the value in field 20. Child type 72 has no case of its own, so the reply goes through
     * handleSingleResponse.
     */
    public void sendQuery72(String value) {
        RecordSet record = new RecordSet();
        record.putString(20, value);
        this.sendRequest(146, 72, record);
    }

    public void sendQuery252(String text, int type, String firstValue, String secondValue) {
        this.sendRequest(146, 252, RequestBuilder.buildTransferRequest(text, type, firstValue, secondValue));
    }

    public void sendQuery225(OrderParams params) {
        this.sendRequest(146, 225, RequestBuilder.buildOrderRequest(params));
    }

    /**
     * 245, 226, 237 and 238 all use the same session body as 217 and differ only in child type.
     * None has its own case, so their replies become RecordSets in handleSingleResponse.
     */
    public void sendQuery245(BaseTradeBean trade) {
        this.sendRequest(146, 245, RequestBuilder.buildSessionRequest(trade));
    }

    public void sendQuery228(LockableQueryRequest params) {
        this.sendRequest(146, 228, RequestBuilder.buildPingRequest(params));
    }

    public void sendQuery215(FundParams params) {
        this.sendRequest(146, 215, RequestBuilder.buildFundRequest(params));
    }

    public void sendQuery236(HeartbeatParams params) {
        this.sendRequest(146, 236, RequestBuilder.buildHeartbeatRequest(params));
    }

    public void sendQuery216(SubmitOrderRequest params) {
        this.sendRequest(146, 216, RequestBuilder.buildSubmitRequest(params));
    }

    public void sendQuery226(BaseTradeBean trade) {
        this.sendRequest(146, 226, RequestBuilder.buildSessionRequest(trade));
    }

    public void sendQuery237(BaseTradeBean trade) {
        this.sendRequest(146, 237, RequestBuilder.buildSessionRequest(trade));
    }

    public void sendQuery238(BaseTradeBean trade) {
        this.sendRequest(146, 238, RequestBuilder.buildSessionRequest(trade));
    }

    public void sendQuery240(OrderParams params) {
        this.sendRequest(146, 240, RequestBuilder.buildBankTransferDetailRequest(params));
    }

    public void sendQuery21(AccountQueryRequest params) {
        this.sendRequest(146, 21, RequestBuilder.buildQueryRequest(params));
    }

    public void sendQuery22(ConditionOrderParams params) {
        this.sendRequest(146, 22, RequestBuilder.buildConditionRequest(params));
    }

    public void sendQuery231(StockAccountInfo params) {
        this.sendRequest(146, 231, RequestBuilder.buildPlaceOrderRequest(params));
    }

    public void sendQuery232(CancelOrderParams params) {
        this.sendRequest(146, 232, RequestBuilder.buildCancelOrderRequest(params));
    }

    /**
     * Keeps the full first-row RecordSet as result. Nothing in this class sends 146/2.
     */
    private void handleRecord2(byte[] buffer, int size) {
        RecordSet record = new RecordSet();
        record.load(buffer, 0, size);
        record.first();
        this.result = record;
        LogUtils.info(TAG, "146_2:" + this.result);
    }

    /**
     * sendQuery40, 43, 41 and 44 each have a matching case in handleRecord146. Each handler stores
     * the reply's RecordSet positioned on its first row.
     */
    public void sendQuery40(AccountFundBean lockable) {
        this.sendRequest(146, 40, RequestBuilder.buildBankTransferRequest(lockable));
    }

    private void handleRecord40(byte[] buffer, int size) {
        RecordSet record = new RecordSet();
        record.load(buffer, 0, size);
        record.first();
        this.result = record;
        LogUtils.error(TAG, "146_40:" + this.result);
    }

    public void sendQuery43(AccountFundBean lockable) {
        this.sendRequest(146, 43, RequestBuilder.buildBankTransferSubmitRequest(lockable));
    }

    private void handleRecord43(byte[] buffer, int size) {
        RecordSet record = new RecordSet();
        record.load(buffer, 0, size);
        record.first();
        this.result = record;
        LogUtils.error(TAG, "146_40:" + this.result);
    }

    public void sendQuery41(AccountFundBean lockable) {
        this.sendRequest(146, 41, RequestBuilder.buildBankTransferLogRequest(lockable));
    }

    private void handleRecord41(byte[] buffer, int size) {
        RecordSet record = new RecordSet();
        record.load(buffer, 0, size);
        record.first();
        this.result = record;
        LogUtils.error(TAG, "146_40:" + this.result);
    }

    public void sendQuery44(AccountFundBean lockable) {
        this.sendRequest(146, 44, RequestBuilder.buildBankTransferAckRequest(lockable));
    }

    private void handleRecord44(byte[] buffer, int size) {
        RecordSet record = new RecordSet();
        record.load(buffer, 0, size);
        record.first();
        this.result = record;
        LogUtils.error(TAG, "146_44:" + this.result);
    }

    /**
     * sendQueryCode, sendQueryCodeAlt and sendQueryCodeMain differ only in which RequestBuilder
     * method builds the body. The caller chooses both types.
     */
    public void sendQueryCode(int mainType, int childType, BaseTradeBean lockable) {
        this.sendRequest(mainType, childType, RequestBuilder.buildSessionExtRequest(lockable));
    }

    public void sendQueryCodeAlt(int mainType, int childType, BaseTradeBean lockable) {
        this.sendRequest(mainType, childType, RequestBuilder.buildSessionFlagRequest(lockable));
    }

    public void sendQueryCodeMain(int mainType, int childType, BaseTradeBean lockable) {
        this.sendRequest(mainType, childType, RequestBuilder.buildSessionFlagExtRequest(lockable));
    }

    /**
     * Stores the reply to sendQuery254.
     */
    private void handleRecord254(byte[] buffer, int size) {
        RecordSet record = new RecordSet();
        record.load(buffer, 0, size);
        record.first();
        this.result = record;
        LogUtils.error(TAG, "146_254:" + this.result);
    }

    /**
     * Stores the reply to sendAuthRequest with type 34.
     */
    private void handleRecord150_122(byte[] buffer, int size) {
        RecordSet record = new RecordSet();
        record.load(buffer, 0, size);
        record.first();
        this.result = record;
        LogUtils.info(TAG, "150_122:" + this.result);
    }

    /**
     * Stores the reply to sendSmsRequest with type 34.
     */
    private void handleRecord150_121(byte[] buffer, int size) {
        RecordSet record = new RecordSet();
        record.load(buffer, 0, size);
        record.first();
        this.result = record;
        LogUtils.info(TAG, "150_121:" + this.result);
    }

    //获取网络交易配置文件
    private void handleRecord146_17(byte[] buffer, int length, PacketHead head) {

        LogUtils.error("//获取交易配置信息文件:", "starthead.PackageNum==" + (int) head.packageNum + "head.PackageNo==" + (int) head.packageNo);
        // Multi-page files are collected in configStream, which page 0 restarts. The file is saved
        // once packageNo + 1 equals packageNum. A single-page reply saves the first length bytes of buffer.
        if (head.packageNum > 1) {
            if (head.packageNo == 0) {
                this.configStream = new ByteArrayOutputStream();
            }

            if (this.configStream != null) {
                this.configStream.write(buffer, 0, length);
            }
        }

        // Example: with packageNum 3, pages 0, 1 and 2 are appended, and the stream is saved when
        // page 2 arrives. A page that arrives before any page 0 is dropped, because configStream
        // is still null.
        if (head.packageNo + 1 == head.packageNum) {
            if (head.packageNum == 1) {
                this.app.saveConfigFile("trade_server.ini", Arrays.copyOf(buffer, length));
            } else if (this.configStream != null) {
                this.app.saveConfigFile("trade_server.ini", this.configStream.toByteArray());
            }
        }
    }

    /**
     * Builds a single-row ResponsePacket for main type 16 and sends it through the overload that
     * writes every row. Main type 16 has no case in parsePacket, so only a reply flagged with
     * unused set to 1 is dispatched.
     */
    public void sendConfigA112(OrderRequest request) {
        ResponsePacket packet = new ResponsePacket();
        packet.putString(148, request.field148);
        packet.putString(2, request.field2);
        packet.putString(22, request.field22);
        packet.putString(1695, request.field1695);
        packet.putString(1696, request.field1696);
        packet.putString(219, request.field219);
        packet.putString(1697, request.field1697);
        packet.putString(1698, request.field1698);
        packet.putString(1699, request.field1699);
        packet.putString(1700, request.field1700);
        this.sendRequest(16, 112, packet);
    }

    /**
     * Sends the same fields as sendConfigA112 plus field 360, as child type 113.
     */
    public void sendConfigB113(OrderRequest request) {
        ResponsePacket packet = new ResponsePacket();
        packet.putString(148, request.field148);
        packet.putString(2, request.field2);
        packet.putString(22, request.field22);
        packet.putString(1695, request.field1695);
        packet.putString(1696, request.field1696);
        packet.putString(219, request.field219);
        packet.putString(1697, request.field1697);
        packet.putString(1698, request.field1698);
        packet.putString(1699, request.field1699);
        packet.putString(1700, request.field1700);
        packet.putString(360, request.field360);
        this.sendRequest(16, 113, packet);
    }

    /**
     * Sends the fields of sendConfigA112 without 1698 and 1700, as child type 114.
     */
    public void sendConfigC114(OrderRequest request) {
        ResponsePacket packet = new ResponsePacket();
        packet.putString(148, request.field148);
        packet.putString(2, request.field2);
        packet.putString(22, request.field22);
        packet.putString(1695, request.field1695);
        packet.putString(1696, request.field1696);
        packet.putString(219, request.field219);
        packet.putString(1697, request.field1697);
        packet.putString(1699, request.field1699);
        this.sendRequest(16, 114, packet);
    }

    /**
     * Performs one connection attempt. It replaces the SocketThread, connects a channel, hands it
     * over and then starts the key exchange. A failed attempt returns early and does not request a
     * login.
     */
    private class ConnectThread extends Thread {
        public ConnectThread() {
        }

        @Override
        public void run() {
            // Closes the previous SocketThread before replacing it, so that two reader loops do
            // not share the direct buffer.
            if (TradeConnection.this.socketThread != null && TradeConnection.this.socketThread.running) {
                TradeConnection.this.socketThread.closeNetThread();
                TradeConnection.this.socketThread.running = false;
                TradeConnection.this.socketThread.resetSendLength();
            }
            // The new thread starts with no channel and idles in 50 ms sleeps until the channel is
            // set further down.
            TradeConnection.this.socketThread = new SocketThread();
            TradeConnection.this.socketThread.running = true;
            TradeConnection.this.socketThread.start();

            // Right after the new SocketThread is created its channel is null, so the connector
            // branch is the one normally taken.
            if (!TradeConnection.this.isConnected()) {
                SocketConnector connector = new SocketConnector();
                connector.setAddresses(addresses, addressCount);
                ConnectResult result = new ConnectResult();
                // Tries the sorted addresses with a 20,000 ms limit. The chosen address is copied
                // into mConnectAddress even when the attempt fails.
                boolean ret = connector.connect(result, 20000);
                TradeConnection.this.app.mConnectAddress.address = result.address;
                TradeConnection.this.app.mConnectAddress.qqTradeAddress = result.address;
                connector.close();
                // A failure disconnects, sends 204 to the Handler and posts the matching EventBus
                // event.
                if (!ret || result.channel == null) {
                    LogUtils.error(TAG, "Connect Failed!");
                    TradeConnection.this.disconnect();
                    if (TradeConnection.this.handler != null) {
                        Message message = TradeConnection.this.handler.obtainMessage(204, 0, 0, 0);
                        TradeConnection.this.handler.sendMessage(message);
                    }

                    EventBus.getDefault().post(new MessageEvent(1, 204, TradeConnection.this.mainType, 0, ""));
                    return;
                }

                SocketThread thread = TradeConnection.this.socketThread;
                // Locks the thread because isChannelConnected and closeNetThread synchronize on
                // it, so they see either no channel or the complete new one.
                synchronized (thread) {
                    thread.channel = result.channel;
                }
            } else {
                LogUtils.info("trade", "run--->IsConnected() = " + TradeConnection.this.isConnected());
            }
            LogUtils.info(TAG, "初始SocketChannel成功");

            try {
                Thread.sleep(0L);
            } catch (InterruptedException ex) {
                LogUtils.error(ex.toString());
            }

            // The fixed version string becomes field 20 of the 146/0 request.
            TradeConnection.this.app.mTradeqqNet.requestTradeLogin("20090514.01");
        }
    }

    /**
     * A read-write loop for one channel. Once running turns false, the thread cannot be restarted
     * and is replaced instead.
     */
    public class SocketThread extends Thread {
        private volatile SocketChannel channel;
        private volatile boolean running = true;
        /**
         * sendBuffer queues outgoing frames up to 9100 bytes. recvBuffer holds up to 18200 bytes
         * of partial and whole frames across reads.
         */
        private byte[] sendBuffer = new byte[9100];
        private int sendLength = 0;
        private byte[] recvBuffer = new byte[18200];
        private int recvLength = 0;
        private Message message;

        public synchronized boolean isChannelConnected() {
            return this.channel != null && this.channel.isConnected();
        }

        /**
         * Stops the loop, resets the session and request code, empties both queues and the shared
         * buffer and closes the channel. It then sleeps 300 ms while still holding this lock,
         * which makes addSendData and isChannelConnected wait. Example: called from disconnect
         * with the count at 0, disconnect raises it to 1 and this method to 2, so no reLogin comes
         * from here. A close by the reader with the count at 0 reaches 1 and calls reLogin.
         */
        public synchronized void closeNetThread() {
            LogUtils.info(TAG, "NetSendThread--->closeNetThread");
            LogUtils.info(TAG, "NetSendThread--->recount:" + TradeConnection.this.reconnectCount);
            this.running = false;
            TradeConnection.this.sessionId = 0;
            TradeConnection.this.requestCode = 0;
            if (this.channel != null) {
                this.running = false;
                this.sendLength = 0;
                this.recvLength = 0;
                ((Buffer) TradeConnection.this.buffer).clear();

                try {
                    this.channel.close();
                } catch (IOException ex) {
                    LogUtils.error(ex.toString());
                }

                this.channel = null;
            }

            try {
                Thread.sleep(300L);
                QlMobileApp.getInstance().isTradeLogin = false;
                ++TradeConnection.this.reconnectCount;
                if (TradeConnection.this.reconnectCount == 1) {
                    ReLoginManager.getInstance().reLogin();
                }

                if (TradeConnection.this.reconnectCount == 3) {
                    TradeConnection.this.reconnectCount = 0;
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }

        /**
         * Drops every queued outgoing byte.
         */
        public void resetSendLength() {
            this.sendLength = 0;
        }

        /**
         * All or nothing: the data is either appended whole or refused. Example: sendLength 9000
         * and size 200 gives 9200 > 9100, so nothing is copied and -1 is returned.
         */
        public int addSendData(byte[] bytes, int srcPos, int size) {
            int result;
            synchronized (this) {
                if (this.sendLength + size > this.sendBuffer.length) {
                    LogUtils.error("trade", "addSendData->buffer is not enough!");
                    result = -1;
                } else {
                    System.arraycopy(bytes, srcPos, this.sendBuffer, this.sendLength, size);
                    this.sendLength += size;
                    result = this.sendLength;
                }
            }

            return result;
        }

        /**
         * One loop flushes queued outgoing bytes, then reads, then parses every complete frame in
         * the receive buffer. The direct buffer is shared by both directions, so each clear, put
         * and flip runs under this thread's lock. Write, read and parse failures and the end of the
         * stream close the channel and send message 204.
         */
        @Override
        public void run() {
            while (this.running) {
                // sleep between rounds when nothing was sent or received
                boolean idle;
                if (this.channel != null) {
                    // Everything queued by addSendData is written in one call, then dropped from
                    // the queue; bytes queued meanwhile stay for the next round.
                    if (this.sendLength > 0) {
                        int queued;
                        synchronized (this) {
                            // Takes a snapshot of the queue length. Frames that addSendData
                            // appends after this point are kept for the next round.
                            queued = this.sendLength;
                            ((Buffer) TradeConnection.this.buffer).clear();
                            TradeConnection.this.buffer.put(this.sendBuffer, 0, queued);
                            ((Buffer) TradeConnection.this.buffer).flip();
                        }

                        synchronized (this) {
                            try {
                                this.channel.write(TradeConnection.this.buffer);
                            } catch (Exception ex) {
                                LogUtils.error(ex.toString());
                                LogUtils.error(TAG, "send data IOException...");
                                closeNetThread();
                                if (TradeConnection.this.handler != null) {
                                    Message message = TradeConnection.this.handler.obtainMessage(204, 0, 0, 0);
                                    TradeConnection.this.handler.sendMessage(message);
                                }

                                EventBus.getDefault().post(new MessageEvent(1, 204, TradeConnection.this.mainType, TradeConnection.this.childType, ""));
                                return;
                            }

                            // Moves bytes that were queued during the write to the front. Example:
                            // 100 bytes written while sendLength grew to 130 moves 30 bytes to
                            // offset 0 and leaves sendLength at 30.
                            System.arraycopy(this.sendBuffer, queued, this.sendBuffer, 0, this.sendLength - queued);
                            this.sendLength -= queued;
                            idle = false;
                        }
                    } else {
                        idle = true;
                    }

                    try {
                        int ret;
                        synchronized (this) {
                            ((Buffer) TradeConnection.this.buffer).clear();

                            try {
                                ret = this.channel.read(TradeConnection.this.buffer);
                            } catch (Exception ex) {
                                LogUtils.error(ex.toString());
                                closeNetThread();
                                Message message = TradeConnection.this.handler.obtainMessage(204, 0, 0, 0);
                                TradeConnection.this.handler.sendMessage(message);
                                return;
                            }

                            ((Buffer) TradeConnection.this.buffer).flip();
                        }

                        // A negative read count means the peer closed the stream. The loop closes
                        // the channel and stops.
                        if (ret < 0) {
                            LogUtils.error(TAG, "mMsgId=" + TradeConnection.this.msgId + ";mMianType=" + TradeConnection.this.mainType + ";mChildType=" + TradeConnection.this.childType
                                    + ";mRequestChildID=" + TradeConnection.this.requestChildId
                                    + "readsize:" + ret);
                            closeNetThread();
                            if (TradeConnection.this.handler != null) {
                                Message message = TradeConnection.this.handler.obtainMessage(204, 0, 0, 0);
                                TradeConnection.this.handler.sendMessage(message);
                            }

                            EventBus.getDefault().post(new MessageEvent(1, 204, TradeConnection.this.mainType, TradeConnection.this.childType, ""));
                            return;
                        }

                        if (ret > 0) {
                            Handler currentHandler = TradeConnection.this.handler;
                            idle = false;
                            // Closes the connection if the new bytes would overflow recvBuffer.
                            // Example: 18000 bytes pending plus 300 read gives 18300 > 18200.
                            if (this.recvLength + ret > this.recvBuffer.length) {
                                closeNetThread();
                                if (TradeConnection.this.handler != null) {
                                    Message message = TradeConnection.this.handler.obtainMessage(204, 0, 0, 0);
                                    TradeConnection.this.handler.sendMessage(message);
                                }

                                return;
                            }

                            // Appends the bytes just read, taken from the flipped buffer, after
                            // the bytes still waiting in recvBuffer.
                            TradeConnection.this.buffer.get(this.recvBuffer, this.recvLength, ret);
                            this.recvLength += ret;

                            // the buffer may hold several frames; parse until it is used up
                            boolean parseError = false;
                            while (this.running) {
                                // Cleared before each frame so that a stale flag from an earlier
                                // frame is not dispatched again.
                                TradeConnection.this.responseReady = false;
                                int used = TradeConnection.this.parsePacket(this.recvBuffer, this.recvLength);
                                if (used < 0) {
                                    LogUtils.error(TAG, "解析数据错误");
                                    parseError = true;
                                    break;
                                }

                                if (used == 0) {
                                    break;
                                }

                                if (TradeConnection.this.responseReady && TradeConnection.this.handler != null) {
                                    // For the Handler, arg1 is childType and arg2 is mainType,
                                    // while the EventBus event lists mainType before childType.
                                    this.message = TradeConnection.this.handler.obtainMessage(TradeConnection.this.msgId, TradeConnection.this.childType, TradeConnection.this.mainType, TradeConnection.this.result);
                                    TradeConnection.this.handler.sendMessage(this.message);
                                }

                                if (TradeConnection.this.responseReady) {
                                    EventBus.getDefault().post(new MessageEvent(1, TradeConnection.this.msgId, TradeConnection.this.mainType, TradeConnection.this.childType, TradeConnection.this.result));
                                }

                                // Example: recvLength 120 with a frame that used 80 moves 40 bytes
                                // to the front and parses again. If those 40 bytes hold less than
                                // a whole frame, parsePacket returns 0 and they wait for the next
                                // read.
                                int rest = this.recvLength - used;
                                if (rest > 0) {
                                    System.arraycopy(this.recvBuffer, used, this.recvBuffer, 0, rest);
                                    this.recvLength = rest;
                                    continue;
                                }

                                this.recvLength = 0;
                                break;
                            }

                            if (parseError) {
                                LogUtils.error(TAG, "网络连接断开--->[" + TradeConnection.this.mainType + "," + TradeConnection.this.childType + "]");
                                closeNetThread();
                                if (TradeConnection.this.handler != null) {
                                    Message message = TradeConnection.this.handler.obtainMessage(204, 0, 0, 0);
                                    TradeConnection.this.handler.sendMessage(message);
                                }

                                EventBus.getDefault().post(new MessageEvent(1, 204, TradeConnection.this.mainType, TradeConnection.this.childType, ""));
                                return;
                            }
                        }
                    } catch (Exception ex) {
                        LogUtils.error(ex.toString());
                        LogUtils.error(TAG, "recieve: " + ex.getMessage());
                        closeNetThread();
                        if (TradeConnection.this.handler != null) {
                            Message message = TradeConnection.this.handler.obtainMessage(204, 0, 0, 0);
                            TradeConnection.this.handler.sendMessage(message);
                        }

                        EventBus.getDefault().post(new MessageEvent(1, 204, TradeConnection.this.mainType, TradeConnection.this.childType, ""));
                    }
                } else {
                    idle = true;
                }

                // Sleeps 50 ms when there was no channel, or when nothing was queued and nothing
                // arrived in this round.
                if (idle) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }
    }
}

/*
 * Part of the trade stand-ins (see StandIn.java): what the stock and the options trade servers
 * share. The key exchange [146,0] (the client's random bytes and then the server's random text
 * are mixed into the session key with Crypto.deriveKey, as TradeSocketClient and TradeConnection
 * do), the login [146,1] against the accounts file, heartbeats (page id 1), the SMS code requests
 * [150,121/122] and [146,70-72], error replies (errorFlag, a UTF-16 text) and paged replies.
 */
package server;

import com.sellalia.common.protocol.ByteUtils;
import com.sellalia.common.protocol.Crypto;
import com.sellalia.common.protocol.PacketHead;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.protocol.ResponsePacket;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TradeService implements StandIn.Service {

    /** Largest plain body of one reply page (the clients take 8100 bytes with the cipher's 32). */
    static final int PAGE = 7000;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** SMS codes sent, by phone (the stand-in's "SMS": printed to the log). */
    public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    /** The sessions logged in, by the service they logged in to. */
    private static final Map<StandIn.Session, TradeService> LOGINS = new ConcurrentHashMap<>();
    /** Logins answered, by account (a re-login after a drop counts again). */
    public static final Map<String, Integer> LOGIN_COUNT = new ConcurrentHashMap<>();

    /**
     * Fails every logged-in connection as the real server does when it loses its back end: the
     * error text "发送数据失败", after which the clients drop the link and log in again.
     */
    public static void dropLogins() throws IOException {
        for (StandIn.Session session : LOGINS.keySet()) {
            PacketHead head = new PacketHead();
            head.mainType = 146;
            head.childType = 2;
            byte[] text = "发送数据失败".getBytes(java.nio.charset.StandardCharsets.UTF_16LE);
            byte[] body = new byte[text.length + 2];
            System.arraycopy(text, 0, body, 0, text.length);
            send(session, head, body, 0, 0, 1, true);
        }
        LOGINS.clear();
    }

    /** The account kind this server logs in ("stock" or "options"). */
    protected abstract String kind();

    /** Answers a request of a logged-in session (body already decrypted). */
    protected abstract void answer(Call call) throws IOException;

    /** Whether this request's body is a ResponsePacket (wide keys) rather than a RecordSet. */
    protected boolean isPacketRequest(int main, int child) {
        return false;
    }

    /** One request: its head, its body and the reply helpers. */
    public final class Call {
        public final StandIn.Session session;
        public final PacketHead head;
        public final byte[] body;
        public RecordSet record;
        public ResponsePacket packet;
        public Accounts.Account account;

        Call(StandIn.Session session, PacketHead head, byte[] body) {
            this.session = session;
            this.head = head;
            this.body = body;
        }

        public int main() {
            return head.mainType;
        }

        public int child() {
            return head.childType;
        }

        public String text(int key) {
            return packet != null ? packet.getString(key) : record.getString(key);
        }

        public int number(int key) {
            if (packet != null) {
                return packet.getInt(key);
            }
            String text = record.getString(key).trim();
            try {
                return text.isEmpty() ? 0 : (int) Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public void reply(Rows rows) throws IOException {
            List<byte[]> pages = rows.recordPages(PAGE);
            for (int i = 0; i < pages.size(); i++) {
                send(session, head, pages.get(i), 0, i, pages.size(), false);
            }
        }

        /** A reply of two record sets back to back (the login reply). */
        public void reply(Rows first, Rows second) throws IOException {
            byte[] a = first.record();
            byte[] b = second.record();
            byte[] both = new byte[a.length + b.length];
            System.arraycopy(a, 0, both, 0, a.length);
            System.arraycopy(b, 0, both, a.length, b.length);
            send(session, head, both, 0, 0, 1, false);
        }

        /** A reply in the ResponsePacket layout (head unused 1). */
        public void replyPacket(Rows rows) throws IOException {
            send(session, head, rows.packet(), 1, 0, 1, false);
        }

        /** Refuses with the server's error text. */
        public void error(String text) throws IOException {
            byte[] body = new byte[text.length() * 2 + 2];
            for (int i = 0; i < text.length(); i++) {
                ByteUtils.writeChar(body, i * 2, text.charAt(i));
            }
            send(session, head, body, 0, 0, 1, true);
        }
    }

    @Override
    public void handle(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        Integer sessionId = (Integer) session.state.get("sessionId");
        if (sessionId == null) {
            sessionId = 1 + RANDOM.nextInt(0x7FFFFFFE);
            session.state.put("sessionId", sessionId);
            byte[] key = new byte[17];
            System.arraycopy(Crypto.DEFAULT_KEY, 0, key, 0, 16);
            session.state.put("key", key);
        }
        byte[] key = (byte[]) session.state.get("key");
        int length = body.length;
        if (head.crypt == 1) {
            length = Crypto.decrypt(body, 0, body.length, body, 0, body.length, key);
            if (length < 0) {
                return;
            }
        }
        if (head.pageId == 1) {
            // heartbeat: answered with an empty heartbeat, which the clients pass over
            PacketHead beat = copy(head);
            beat.pageId = 1;
            beat.crypt = 0;
            beat.sessionId = sessionId;
            session.send(beat, new byte[0], 0);
            return;
        }
        Call call = new Call(session, head, body);
        if (isPacketRequest(head.mainType, head.childType)) {
            call.packet = new ResponsePacket();
            call.packet.load(body, 0, length);
        } else {
            call.record = new RecordSet();
            call.record.load(body, 0, length);
            call.record.first();
        }
        if (head.mainType == 146 && head.childType == 0) {
            keyExchange(call, key);
            return;
        }
        if (head.mainType == 146 && head.childType == 1) {
            login(call);
            return;
        }
        if (sms(call)) {
            return;
        }
        Accounts.Account account = (Accounts.Account) session.state.get("account");
        if (account == null) {
            call.error("请先登录");
            return;
        }
        call.account = account;
        synchronized (account) {
            account.match();
            answer(call);
        }
    }

    private void keyExchange(Call call, byte[] key) throws IOException {
        String clientRandom = call.record.getString(21);
        byte[] bytes = clientRandom.getBytes();
        Crypto.deriveKey(bytes, bytes.length, key, 16);
        byte[] serverRandom = new byte[32];
        Crypto.fillRandom(serverRandom, serverRandom.length);
        String random = new String(serverRandom);
        Rows reply = new Rows().row().put(20, "stand-in " + kind() + " trade (1.0)").put(21, random);
        call.reply(reply);
        // the reply went out under the first key; every later packet uses the mixed one
        Crypto.deriveKey(random.getBytes(), random.length(), key, 16);
    }

    private void login(Call call) throws IOException {
        String id = call.record.getString(1);
        String password = call.record.getString(2);
        Accounts.Account account = Accounts.get().find(id);
        if (account == null || !account.kind.equals(kind())) {
            call.error("账号不存在");
            return;
        }
        if (!account.password.equals(password)) {
            call.error("账号或密码错误");
            return;
        }
        call.session.state.put("account", account);
        LOGINS.put(call.session, this);
        LOGIN_COUNT.merge(account.id, 1, Integer::sum);
        Rows detail = new Rows().row()
                .put(1, account.id)
                .put(21, account.name)
                .put(23, account.password)
                .put(4, "0001")
                .put(35, 0)
                .put(60, account.pwdFlag);
        Rows holders = new Rows();
        for (Map.Entry<Integer, String> holder : account.shareholders.entrySet()) {
            holders.row().put(5, holder.getValue()).put(7, holder.getKey()).put(6, holder.getKey());
        }
        call.reply(detail, holders);
    }

    /**
     * The SMS code requests. [150,121], [146,70] and [146,253] send a code to the phone (20); the
     * reply of [146,253] hands the code (21) to the app, which checks it itself, [146,70] gives
     * the code's id (22). [150,122] checks it (21), the result's first digit in 26 (0 right, 1 no
     * such phone, 2 no code sent, 3 wrong code); [146,71] checks it, 23 is 1 when right. [146,72]
     * binds the phone to the session.
     */
    private boolean sms(Call call) throws IOException {
        int main = call.main();
        int child = call.child();
        if ((main == 150 && child == 121) || (main == 146 && (child == 70 || child == 253))) {
            String phone = call.text(20).trim();
            if (!phone.matches("1\\d{10}")) {
                call.error("手机号码不正确");
                return true;
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            SMS_CODES.put(phone, code);
            // the stand-in's SMS: the code goes to the log
            System.out.println("stand-in SMS to " + phone + ": " + code);
            Rows reply = new Rows().row().put(20, phone).put(22, "V" + phone).put(23, "验证码已发送");
            if (child == 253) {
                reply.put(21, code);
            }
            call.reply(reply);
            return true;
        }
        if ((main == 150 && child == 122) || (main == 146 && child == 71)) {
            String phone = call.text(20).trim();
            String code = SMS_CODES.get(phone);
            String entered = call.text(21).trim();
            String reason = !phone.matches("1\\d{10}") ? "1手机号不存在" : code == null ? "2验证码不存在"
                    : code.equals(entered) ? "0验证成功" : "3验证码错误";
            if (reason.startsWith("0")) {
                SMS_CODES.remove(phone);
                call.session.state.put("phone", phone);
            }
            call.reply(new Rows().row().put(20, phone).put(26, reason).put(23, reason.startsWith("0") ? 1 : 0));
            return true;
        }
        if (main == 146 && child == 72) {
            String phone = call.text(20).trim();
            call.session.state.put("phone", phone);
            call.reply(new Rows().row().put(20, phone).put(23, "手机号已绑定"));
            return true;
        }
        return false;
    }

    private static PacketHead copy(PacketHead head) {
        PacketHead out = new PacketHead();
        out.mainType = head.mainType;
        out.childType = head.childType;
        out.requestCode = head.requestCode;
        return out;
    }

    /** Sends one reply page, encrypted with the session key. */
    static void send(StandIn.Session session, PacketHead request, byte[] plain, int unused, int pageNo,
                     int pages, boolean error) throws IOException {
        PacketHead head = copy(request);
        head.sessionId = (Integer) session.state.get("sessionId");
        head.unused = unused;
        head.errorFlag = error ? 1 : 0;
        head.packageNo = pageNo;
        head.packageNum = pages;
        head.crypt = 1;
        byte[] key = (byte[]) session.state.get("key");
        byte[] out = new byte[plain.length + 48];
        int length = Crypto.encrypt(plain, 0, plain.length, out, 0, out.length, key);
        session.send(head, out, length);
    }
}

/*
 * Part of the stand-ins (see StandIn.java): the futures trade server that NetConnection
 * (mTradeqhNet) talks to, at the address futures_trade.ini [QhIp] names. Main type 180:
 * [180,0] RSA key exchange (the client's public key in field 21; the reply carries the session key,
 * RSA-encrypted, in field 21; it is the AES key of every later body), [180,2] login against the
 * accounts file (kind "futures"), [180,3] password change, [180,30] orders, [180,51] funds,
 * [180,52] today's orders, [180,53] deals, [180,54] positions, [180,56] cancellable orders. The
 * reply fields are those futures_trade.ini's sections name.
 *
 * Each futures account keeps its state here: the account's cash from the file is its static
 * balance; an open freezes margin and fee and fills at Market's price once that price crosses the
 * limit (or stays open); a close needs closable lots of the opposite position.
 */
package server;

import com.sellalia.common.protocol.ByteUtils;
import com.sellalia.common.protocol.Crypto;
import com.sellalia.common.protocol.PacketHead;
import com.sellalia.common.protocol.RecordSet;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

public class FuturesTradeService implements StandIn.Service {

    public static final int PORT = 20002;
    static final int MAIN = 180;
    /** Margin rate of an open position; fee rate of the turnover. */
    static final double MARGIN_RATE = 0.12, FEE_RATE = 0.0001;
    /** Largest plain body of one reply page (the client takes 9100 bytes a packet). */
    static final int PAGE = 7000;
    static final String BROKER = "0188";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    /** State of each futures account, by account id. */
    private static final Map<String, Book> BOOKS = new LinkedHashMap<>();
    private static int nextNo = 5001;

    @Override
    public void handle(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        int length = body.length;
        if (head.crypt == 1) {
            byte[] key = (byte[]) session.state.get("key");
            length = key == null ? -1 : Crypto.decrypt(body, 0, body.length, body, 0, body.length, key);
            if (length < 0) {
                return;
            }
        }
        RecordSet request = new RecordSet();
        request.load(body, 0, length);
        request.first();
        if (head.mainType != MAIN) {
            return;
        }
        try {
            if (head.childType == 0) {
                keyExchange(session, head, request);
                return;
            }
            if (head.childType == 2) {
                login(session, head, request);
                return;
            }
            Accounts.Account account = (Accounts.Account) session.state.get("account");
            if (account == null) {
                throw new IllegalArgumentException("请先登录");
            }
            Book book = book(account);
            synchronized (book) {
                book.match();
                answer(session, head, request, account, book);
            }
        } catch (IllegalArgumentException e) {
            error(session, head, e.getMessage());
        }
    }

    private void answer(StandIn.Session session, PacketHead head, RecordSet request, Accounts.Account account,
                        Book book) throws IOException {
        switch (head.childType) {
            case 3:
                changePassword(session, head, request, account);
                break;
            case 30: {
                Order order = book.order(request.getString(20).trim(), number(request, 21), number(request, 26),
                        decimal(request.getString(27)), number(request, 28));
                reply(session, head, new Rows().row().put(70, order.no).put(20, order.instrument.code));
                break;
            }
            case 51:
                reply(session, head, book.funds());
                break;
            case 52:
                reply(session, head, book.orders(false));
                break;
            case 56:
                reply(session, head, book.orders(true));
                break;
            case 53:
                reply(session, head, book.deals());
                break;
            case 54:
                reply(session, head, book.positions());
                break;
            default:
                throw new IllegalArgumentException("不支持的功能[180," + head.childType + "]");
        }
    }

    /** [180,0]: a session key of 16 letters, sent RSA-encrypted under the client's public key (21). */
    private void keyExchange(StandIn.Session session, PacketHead head, RecordSet request) throws IOException {
        byte[] key = new byte[16];
        Crypto.fillRandom(key, key.length);
        String sealed;
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getMimeDecoder().decode(request.getString(21).trim())));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            sealed = Base64.getEncoder().encodeToString(cipher.doFinal(key));
        } catch (Exception e) {
            throw new IllegalArgumentException("公钥无效");
        }
        session.state.put("sessionId", 1 + RANDOM.nextInt(0x7FFFFFFE));
        session.state.remove("key");
        session.state.remove("account");
        // the reply goes out plain: the client has no session key before it
        send(session, head, new Rows().row().put(20, "stand-in futures trade 1.0").put(21, sealed).record(), 0, 1, false);
        session.state.put("key", key);
    }

    /** [180,2]: account (22) and password (16) against the accounts file. */
    private void login(StandIn.Session session, PacketHead head, RecordSet request) throws IOException {
        if (session.state.get("key") == null) {
            throw new IllegalArgumentException("请先连接");
        }
        Accounts.Account account = Accounts.get().find(request.getString(22));
        if (account == null || !"futures".equals(account.kind)) {
            throw new IllegalArgumentException("期货资金账号不存在");
        }
        if (!account.password.equals(request.getString(16).trim())) {
            throw new IllegalArgumentException("资金账号或密码错误");
        }
        session.state.put("account", account);
        reply(session, head, new Rows().row().put(3, BROKER).put(22, account.id).put(23, account.name));
    }

    /** [180,3]: old (96) and new (97) password; an empty new password leaves it as it is. */
    private void changePassword(StandIn.Session session, PacketHead head, RecordSet request, Accounts.Account account)
            throws IOException {
        String oldPassword = request.getString(96).trim();
        String newPassword = request.getString(97).trim();
        if (!newPassword.isEmpty()) {
            if (!account.password.equals(oldPassword)) {
                throw new IllegalArgumentException("原密码错误");
            }
            account.password = newPassword;
        }
        reply(session, head, new Rows().row().put(22, account.id).put(24, newPassword.isEmpty() ? "密码未修改" : "密码修改成功"));
    }

    private static synchronized Book book(Accounts.Account account) {
        Book book = BOOKS.get(account.id);
        if (book == null) {
            book = new Book(account);
            BOOKS.put(account.id, book);
        }
        return book;
    }

    private static synchronized String nextNo() {
        return String.valueOf(nextNo++);
    }

    private static int number(RecordSet request, int key) {
        try {
            return Integer.parseInt(request.getString(key).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static double decimal(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    // ---- replies ----

    private static void reply(StandIn.Session session, PacketHead head, Rows rows) throws IOException {
        List<byte[]> pages = rows.recordPages(PAGE);
        for (int i = 0; i < pages.size(); i++) {
            send(session, head, pages.get(i), i, pages.size(), false);
        }
    }

    /** Refuses with the server's error text (UTF-16, zero-ended). */
    private static void error(StandIn.Session session, PacketHead head, String text) throws IOException {
        byte[] body = new byte[text.length() * 2 + 2];
        for (int i = 0; i < text.length(); i++) {
            ByteUtils.writeChar(body, i * 2, text.charAt(i));
        }
        send(session, head, body, 0, 1, true);
    }

    /** One reply page, encrypted with the session key once there is one. */
    private static void send(StandIn.Session session, PacketHead request, byte[] plain, int pageNo, int pages,
                             boolean error) throws IOException {
        PacketHead head = new PacketHead();
        head.mainType = request.mainType;
        head.childType = request.childType;
        head.requestCode = request.requestCode;
        Integer sessionId = (Integer) session.state.get("sessionId");
        head.sessionId = sessionId == null ? 0 : sessionId;
        head.errorFlag = error ? 1 : 0;
        head.packageNo = pageNo;
        head.packageNum = pages;
        byte[] key = (byte[]) session.state.get("key");
        if (key == null) {
            session.send(head, plain, plain.length);
            return;
        }
        head.crypt = 1;
        byte[] out = new byte[plain.length + 48];
        int length = Crypto.encrypt(plain, 0, plain.length, out, 0, out.length, key);
        session.send(head, out, length);
    }

    // ---- the account state ----

    /** One futures account: its orders, deals and positions. */
    static final class Book {
        final Accounts.Account account;
        final List<Order> orders = new ArrayList<>();
        final List<Deal> deals = new ArrayList<>();
        /** by code and direction ("IF2601:0" long, "IF2601:1" short) */
        final Map<String, Position> positions = new LinkedHashMap<>();
        /** realized profit and fees today */
        double closeProfit, fees;

        Book(Accounts.Account account) {
            this.account = account;
        }

        /** Margin and fee one order of quantity at price takes. */
        static double margin(Market.Instrument instrument, double price, int quantity) {
            return price * instrument.multiplier * quantity * MARGIN_RATE;
        }

        static double fee(Market.Instrument instrument, double price, int quantity) {
            return price * instrument.multiplier * quantity * FEE_RATE;
        }

        double floatingProfit() {
            double profit = 0;
            for (Position p : positions.values()) {
                profit += p.profit();
            }
            return profit;
        }

        double usedMargin() {
            double margin = 0;
            for (Position p : positions.values()) {
                margin += p.margin;
            }
            return margin;
        }

        /** Margin and fees held by open orders. */
        double frozen() {
            double frozen = 0;
            for (Order o : orders) {
                if (o.isOpen()) {
                    frozen += o.frozenMargin + o.frozenFee;
                }
            }
            return frozen;
        }

        /** Dynamic equity: the static balance (cash after realized profit and fees) plus floating profit. */
        double equity() {
            return account.cash + floatingProfit();
        }

        double available() {
            return equity() - usedMargin() - frozen();
        }

        /** side 0 buy, 1 sell; offset 0 open, 1 close. Returns the order or throws with the refusal. */
        Order order(String code, int side, int offset, double price, int quantity) {
            Market.Instrument instrument = Market.get().find(code);
            if (instrument == null || !instrument.isFuture()) {
                throw new IllegalArgumentException("合约代码不存在");
            }
            if (side != 0 && side != 1 || offset != 0 && offset != 1) {
                throw new IllegalArgumentException("买卖方向或开平标志不正确");
            }
            if (quantity <= 0) {
                throw new IllegalArgumentException("委托数量必须大于0");
            }
            price = instrument.round(price);
            if (price <= 0) {
                throw new IllegalArgumentException("委托价格不正确");
            }
            if (price > instrument.upLimit() + 1e-9 || price < instrument.downLimit() - 1e-9) {
                throw new IllegalArgumentException("委托价格超出涨跌停板");
            }
            double frozenMargin = 0;
            if (offset == 0) {
                frozenMargin = margin(instrument, price, quantity);
                if (frozenMargin + fee(instrument, price, quantity) > available() + 1e-6) {
                    throw new IllegalArgumentException("可用资金不足");
                }
            } else {
                // a buy closes the short position, a sell the long one
                Position p = positions.get(key(instrument.code, 1 - side));
                if (p == null || p.closable < quantity) {
                    throw new IllegalArgumentException("可平仓数量不足");
                }
                p.closable -= quantity;
            }
            Order o = new Order(nextNo(), instrument, side, offset, price, quantity);
            o.frozenMargin = frozenMargin;
            o.frozenFee = fee(instrument, price, quantity);
            orders.add(o);
            match();
            return o;
        }

        /** Fills every open order whose limit the market's price has crossed, at that price. */
        void match() {
            for (Order o : orders) {
                if (!o.isOpen()) {
                    continue;
                }
                double last = o.instrument.lastPrice();
                if (last > 0 && (o.side == 0 ? last <= o.price : last >= o.price)) {
                    fill(o, last);
                }
            }
        }

        private void fill(Order o, double at) {
            Market.Instrument instrument = o.instrument;
            double fee = fee(instrument, at, o.quantity);
            o.frozenMargin = 0;
            o.frozenFee = 0;
            if (o.offset == 0) {
                String key = key(instrument.code, o.side);
                Position p = positions.get(key);
                if (p == null) {
                    p = new Position(instrument, o.side);
                    positions.put(key, p);
                }
                p.price = (p.price * p.quantity + at * o.quantity) / (p.quantity + o.quantity);
                p.quantity += o.quantity;
                p.closable += o.quantity;
                p.margin += margin(instrument, at, o.quantity);
            } else {
                Position p = positions.get(key(instrument.code, 1 - o.side));
                double profit = (at - p.price) * instrument.multiplier * o.quantity * (p.direction == 0 ? 1 : -1);
                p.margin -= p.margin * o.quantity / p.quantity;
                p.quantity -= o.quantity;
                if (p.quantity == 0) {
                    positions.remove(key(instrument.code, p.direction));
                }
                account.cash += profit;
                closeProfit += profit;
            }
            account.cash -= fee;
            fees += fee;
            o.filled = o.quantity;
            o.status = "全部成交";
            deals.add(new Deal(o, at));
        }

        static String key(String code, int direction) {
            return code + ":" + direction;
        }

        Rows funds() {
            double equity = equity();
            double used = usedMargin();
            return new Rows().row()
                    .put(50, money(equity))
                    .put(51, money(available()))
                    .put(36, money(used))
                    .put(52, money(frozen()))
                    .put(53, money(closeProfit))
                    .put(25, money(floatingProfit()))
                    .put(54, money(fees))
                    .put(55, equity > 0 ? String.format(Locale.ROOT, "%.2f%%", used / equity * 100) : "0.00%");
        }

        Rows positions() {
            Rows rows = new Rows();
            for (Position p : positions.values()) {
                rows.row().put(20, p.instrument.code)
                        .put(21, p.direction == 0 ? "买" : "卖")
                        .put(22, String.valueOf(p.quantity))
                        .put(23, String.valueOf(p.closable))
                        .put(24, money(p.price))
                        .put(25, money(p.profit()))
                        .put(36, money(p.margin));
            }
            return rows;
        }

        /** Today's orders, or only the open (cancellable) ones. */
        Rows orders(boolean openOnly) {
            Rows rows = new Rows();
            for (Order o : orders) {
                if (openOnly && !o.isOpen()) {
                    continue;
                }
                rows.row().put(70, o.no)
                        .put(20, o.instrument.code)
                        .put(21, o.side == 0 ? "买" : "卖")
                        .put(26, o.offset == 0 ? "开仓" : "平仓")
                        .put(27, price(o.instrument, o.price))
                        .put(28, String.valueOf(o.quantity))
                        .put(33, String.valueOf(o.filled))
                        .put(34, o.status)
                        .put(35, o.time);
            }
            return rows;
        }

        Rows deals() {
            Rows rows = new Rows();
            for (Deal d : deals) {
                rows.row().put(71, d.no)
                        .put(20, d.order.instrument.code)
                        .put(21, d.order.side == 0 ? "买" : "卖")
                        .put(26, d.order.offset == 0 ? "开仓" : "平仓")
                        .put(72, price(d.order.instrument, d.price))
                        .put(73, String.valueOf(d.order.quantity))
                        .put(74, d.time)
                        .put(70, d.order.no);
            }
            return rows;
        }

        static String price(Market.Instrument instrument, double value) {
            return String.format(Locale.ROOT, "%." + instrument.decimals + "f", value);
        }
    }

    static final class Position {
        final Market.Instrument instrument;
        /** 0 long, 1 short */
        final int direction;
        int quantity;
        int closable;
        /** average open price */
        double price;
        double margin;

        Position(Market.Instrument instrument, int direction) {
            this.instrument = instrument;
            this.direction = direction;
        }

        double profit() {
            return (instrument.lastPrice() - price) * instrument.multiplier * quantity * (direction == 0 ? 1 : -1);
        }
    }

    static final class Order {
        final String no;
        final Market.Instrument instrument;
        final int side;
        final int offset;
        final double price;
        final int quantity;
        final String time = LocalTime.now().format(TIME);
        int filled;
        String status = "未成交";
        double frozenMargin, frozenFee;

        Order(String no, Market.Instrument instrument, int side, int offset, double price, int quantity) {
            this.no = no;
            this.instrument = instrument;
            this.side = side;
            this.offset = offset;
            this.price = price;
            this.quantity = quantity;
        }

        boolean isOpen() {
            return "未成交".equals(status);
        }
    }

    static final class Deal {
        final String no;
        final Order order;
        final double price;
        final String time = LocalTime.now().format(TIME);

        Deal(Order order, double price) {
            this.no = "T" + order.no;
            this.order = order;
            this.price = price;
        }
    }
}

/*
 * Stand-in quote server (port 20010): the quote login [144,7] and the [145,x] quote requests of
 * ProtocolClient, answered from Market in the binary layouts PacketDecoder reads. Requests that ask
 * for pushed fields ([145,10], [145,27]) are pushed again every few seconds (head responseMode 2)
 * until the client asks for another push, cancels it or goes away: a connection has one push
 * subscription, which each request that may ask for one replaces. The heartbeat ([145,26] with
 * page 1 and an empty body) is not answered: ProtocolClient would take an answer for a menu reply.
 */
package server;

import com.sellalia.common.protocol.ByteUtils;
import com.sellalia.common.protocol.PacketHead;
import com.sellalia.common.protocol.RecordSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class QuoteService implements StandIn.Service {

    static final int PORT = 20010;
    /** Largest body of one page; longer replies go in several pages. */
    static final int PAGE = 7000;
    /** Seconds between two pushes. */
    static final int PUSH_SECONDS = 3;
    /** The newest version and its update address (see the file). */
    static final String UPGRADE_FILE = "stubs/server/upgrade.txt";

    private final Market market = Market.get();
    private final QuoteCharts charts = new QuoteCharts();
    private final QuoteLists lists = new QuoteLists();

    @Override
    public void handle(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        if (head.mainType == 144 && head.childType == 7) {
            login(session, head, body);
            return;
        }
        if (head.mainType != 145) {
            sendError(session, head, "不支持的请求");
            return;
        }
        switch (head.childType) {
            case 26:
                if (isHeartbeat(head, body)) {
                    return;
                }
                menu(session, head, body);
                break;
            case 36:
                quotes(session, head, body);
                break;
            case 10:
                singleQuote(session, head, body);
                break;
            case 27:
                tQuote(session, head, body);
                break;
            case 28:
                lists.screener(session, head, body);
                break;
            case 29:
                lists.notices(session, head, body);
                break;
            case 17:
                lists.ranking(session, head, body);
                break;
            case 24:
                lists.board(session, head, body);
                break;
            case 12:
                lists.watchQuotes(session, head, body);
                break;
            case 11:
                lists.search(session, head, body);
                break;
            case 53:
                lists.watchList(session, head, body);
                break;
            case 33:
                charts.trend(session, head, body);
                break;
            case 32:
                charts.kLine(session, head, body);
                break;
            case 14:
                charts.ticks(session, head, body);
                break;
            default:
                sendError(session, head, "不支持的请求");
        }
    }

    /**
     * [144,7]: k46 update address and k28 its message when the app's version (k20) is older than
     * the newest of upgrade.txt (else empty: no upgrade), k38 the newest notice.
     */
    private void login(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        RecordSet request = new RecordSet();
        request.load(body, 0, body.length);
        RecordSet reply = new RecordSet();
        reply.putInt(51, request.getInt(51));
        String[] newest = newestVersion();
        boolean older = newest != null && compareVersions(request.getString(20), newest[0]) < 0;
        reply.putString(46, older ? newest[1] : "");
        reply.putString(28, older ? newest[2] : "");
        reply.putString(38, NewsService.latestNoticeTitle());
        sendRecordSet(session, head, reply);
    }

    /** The line of upgrade.txt (version, address, message), or null when it has none. */
    private static String[] newestVersion() throws IOException {
        Path file = Paths.get(System.getProperty("standin.upgrade", UPGRADE_FILE));
        if (!Files.exists(file)) {
            return null;
        }
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] f = line.split("\\|", -1);
                return new String[] {f[0].trim(), f[1].trim(), f.length > 2 ? f[2].trim() : ""};
            }
        }
        return null;
    }

    /** Compares two dotted versions number by number (1.0.9 before 1.0.10). */
    private static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int n = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int m = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (n != m) {
                return Integer.compare(n, m);
            }
        }
        return 0;
    }

    /** [145,26]: the option underlyings of the market asked for, one item per expiry month. */
    private void menu(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        int optionMarket = body.length > 0 ? body[0] & 0xFF : Market.SH_OPTION;
        List<Market.Instrument> underlyings = new ArrayList<>();
        for (Market.Instrument ins : market.all()) {
            if (ins.isOption() && ins.market == optionMarket || ins.isOption() && optionMarket == 0) {
                Market.Instrument u = ins.underlyingInstrument();
                if (!underlyings.contains(u)) {
                    underlyings.add(u);
                }
            }
        }
        QuoteBytes items = new QuoteBytes();
        int count = 0;
        for (Market.Instrument u : underlyings) {
            for (LocalDate expiry : market.expiriesOf(u.code)) {
                items.u8(u.market).text(u.code, 8).i32(date(expiry));
                count++;
            }
        }
        QuoteBytes out = new QuoteBytes();
        out.u16(0).u16(count).u16(count).zeros(10).raw(items.bytes());
        send(session, head, out.bytes(), 0, 1, 0);
    }

    /** [145,36]: the fields asked for of each instrument in the request's list. */
    private void quotes(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        int count = body[0] & 0xFF;
        List<Market.Instrument> list = new ArrayList<>();
        int pos = 2;
        for (int i = 0; i < count; i++) {
            Market.Instrument ins = find(body[pos], code(body, pos + 1));
            if (ins != null) {
                list.add(ins);
            }
            pos += 9;
        }
        int[] tags = tags(body, pos);
        sendRecords(session, head, list, tags, 0, (page, total, rows) -> new QuoteBytes().u16(rows), 0);
    }

    /** [145,10]: one instrument's fields; pushed again while it asks for push fields. */
    private void singleQuote(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        Market.Instrument ins = find(body[0], code(body, 1));
        int[] asked = tags(body, 9);
        int[] tags = withBase(asked);
        int[] push = tags(body, 10 + asked.length);
        if (ins == null) {
            sendError(session, head, "无此合约");
            return;
        }
        Runnable reply = () -> {
            QuoteBytes out = new QuoteBytes().tags(tags);
            QuoteSnapshot q = QuoteSnapshot.of(ins);
            for (int tag : tags) {
                out.field(tag, ins, q);
            }
            trySend(session, head, out.bytes(), 0);
        };
        reply.run();
        int[] pushed = withBase(push);
        Pushes.of(session).set(10, push.length > 0 ? () -> {
            QuoteBytes out = new QuoteBytes().tags(pushed);
            QuoteSnapshot q = QuoteSnapshot.of(ins);
            for (int tag : pushed) {
                out.field(tag, ins, q);
            }
            trySend(session, head, out.bytes(), 2);
        } : null);
    }

    /** [145,27]: the T-quote of an underlying's expiry month, strike by strike, call then put. */
    private void tQuote(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        String underlying = code(body, 1);
        int month = ByteUtils.readInt(body, 10);
        if (body.length <= 32) {
            Pushes.of(session).set(27, null); // the list with no fields stops the push
            return;
        }
        int[] tags = tags(body, 32);
        int[] push = 33 + tags.length < body.length ? tags(body, 33 + tags.length) : new int[0];
        List<Market.Instrument> rows = new ArrayList<>();
        for (Market.Instrument option : market.optionsOf(underlying)) {
            if (date(option.expiry) == month || month < 10000 && option.expiry.getMonthValue() == month) {
                rows.add(option);
            }
        }
        rows.sort(Comparator.comparingDouble((Market.Instrument o) -> o.strike).thenComparing(o -> !o.call));
        Header header = (page, total, count) -> new QuoteBytes().zeros(14).u16(total).zeros(2).u16(count)
                .zeros(12);
        sendRecords(session, head, rows, tags, 0, header, 0);
        Pushes.of(session).set(27, push.length > 0 ? () -> {
            try {
                sendRecords(session, head, rows, tags, 0, header, 2);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } : null);
    }

    // ---- shared helpers ----

    /** Writes the head fields of a list page: page number, pages, rows in all, rows in this page. */
    interface Header {
        QuoteBytes write(int page, int total, int rows);
    }

    /**
     * Sends records (the tags of each instrument) in pages: each page is the header, the tag list
     * and that page's rows.
     */
    static void sendRecords(StandIn.Session session, PacketHead head, List<Market.Instrument> list, int[] asked,
                            int total, Header header, int responseMode) throws IOException {
        int[] tags = withBase(asked);
        List<byte[]> records = new ArrayList<>();
        for (Market.Instrument ins : list) {
            QuoteSnapshot q = QuoteSnapshot.of(ins);
            QuoteBytes record = new QuoteBytes();
            for (int tag : tags) {
                record.field(tag, ins, q);
            }
            records.add(record.bytes());
        }
        sendPages(session, head, records, Math.max(total, records.size()),
                (page, all, rows) -> header.write(page, all, rows).tags(tags), responseMode);
    }

    /** Sends records in pages of at most PAGE bytes, each led by its header. */
    static void sendPages(StandIn.Session session, PacketHead head, List<byte[]> records, int total, Header header,
                          int responseMode) throws IOException {
        List<List<byte[]>> pages = new ArrayList<>();
        List<byte[]> page = new ArrayList<>();
        int size = 0;
        for (byte[] record : records) {
            if (!page.isEmpty() && size + record.length > PAGE) {
                pages.add(page);
                page = new ArrayList<>();
                size = 0;
            }
            page.add(record);
            size += record.length;
        }
        pages.add(page);
        for (int i = 0; i < pages.size(); i++) {
            QuoteBytes out = header.write(i, total, pages.get(i).size());
            for (byte[] record : pages.get(i)) {
                out.raw(record);
            }
            send(session, head, out.bytes(), i, pages.size(), responseMode);
        }
    }

    /**
     * ProtocolClient's heartbeat: a [145,26] packet of page 1 with an empty request (the menu
     * request names its market there).
     */
    static boolean isHeartbeat(PacketHead head, byte[] body) {
        return head.mainType == 145 && head.childType == 26 && head.pageId == 1 && (body.length == 0 || body[0] == 0);
    }

    /** Sends one page of a reply to the request head. */
    static void send(StandIn.Session session, PacketHead request, byte[] body, int pageNo, int pages,
                     int responseMode) throws IOException {
        PacketHead head = new PacketHead();
        head.mainType = request.mainType;
        head.childType = request.childType;
        head.pageId = request.pageId;
        head.sessionId = sessionId(session);
        head.requestCode = request.requestCode;
        head.packageNo = pageNo;
        head.packageNum = pages;
        head.responseMode = responseMode;
        session.send(head, body, body.length);
    }

    private static void trySend(StandIn.Session session, PacketHead head, byte[] body, int responseMode) {
        try {
            send(session, head, body, 0, 1, responseMode);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a record set (one row) as the whole reply. */
    static void sendRecordSet(StandIn.Session session, PacketHead request, RecordSet reply) throws IOException {
        byte[] buf = new byte[8192];
        int length = reply.save(buf, 0, buf.length);
        byte[] body = new byte[length];
        System.arraycopy(buf, 0, body, 0, length);
        send(session, request, body, 0, 1, 0);
    }

    /** Sends an error reply: head errorFlag 1, the text as the body. */
    static void sendError(StandIn.Session session, PacketHead request, String text) throws IOException {
        PacketHead head = new PacketHead();
        head.mainType = request.mainType;
        head.childType = request.childType;
        head.pageId = request.pageId;
        head.sessionId = sessionId(session);
        head.errorFlag = 1;
        head.errorCode = 1;
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        session.send(head, body, body.length);
    }

    /** The session id this connection's replies carry (the client takes the first one it sees). */
    static int sessionId(StandIn.Session session) {
        synchronized (session.state) {
            Object id = session.state.get("quote.sessionId");
            if (id == null) {
                id = ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
                session.state.put("quote.sessionId", id);
            }
            return (Integer) id;
        }
    }

    /**
     * The fields asked for, and after them the market (9), decimal places and volume unit (19) and
     * previous close (4) where they are missing: every screen formats prices with them.
     */
    static int[] withBase(int[] tags) {
        List<Integer> list = new ArrayList<>();
        for (int tag : tags) {
            list.add(tag);
        }
        for (int base : new int[]{9, 19, 4}) {
            if (!list.contains(base)) {
                list.add(base);
            }
        }
        return list.stream().mapToInt(Integer::intValue).toArray();
    }

    /** The field list at pos: a count byte and one byte per field. */
    static int[] tags(byte[] body, int pos) {
        if (pos >= body.length) {
            return new int[0];
        }
        int n = Math.min(body[pos] & 0xFF, body.length - pos - 1);
        int[] tags = new int[n];
        for (int i = 0; i < n; i++) {
            tags[i] = body[pos + 1 + i] & 0xFF;
        }
        return tags;
    }

    /** The 8-byte code at pos. */
    static String code(byte[] body, int pos) {
        int n = ByteUtils.validLength(body, pos, Math.min(8, body.length - pos));
        return new String(body, pos, n, StandardCharsets.US_ASCII).trim();
    }

    static Market.Instrument find(int marketId, String code) {
        return Market.get().find(code, marketId & 0xFF);
    }

    static int date(LocalDate d) {
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    /**
     * The push of one connection, sent every PUSH_SECONDS until the client goes away. Each request
     * that may ask for one replaces it, so the screen that sent the last request gets only the
     * replies it asked for (a list screen no [145,10] push of the contract page it left).
     */
    static final class Pushes {
        private final Map<Integer, Runnable> byChild = new LinkedHashMap<>();

        static Pushes of(StandIn.Session session) {
            synchronized (session.state) {
                Pushes pushes = (Pushes) session.state.get("quote.pushes");
                if (pushes == null) {
                    pushes = new Pushes();
                    session.state.put("quote.pushes", pushes);
                    Pushes running = pushes;
                    Thread thread = new Thread(() -> running.loop(), "stand-in quote push");
                    thread.setDaemon(true);
                    thread.start();
                }
                return pushes;
            }
        }

        synchronized void set(int child, Runnable push) {
            byChild.clear();
            if (push != null) {
                byChild.put(child, push);
            }
        }

        private void loop() {
            while (true) {
                try {
                    Thread.sleep(PUSH_SECONDS * 1000L);
                    List<Runnable> now;
                    synchronized (this) {
                        now = new ArrayList<>(byChild.values());
                    }
                    for (Runnable push : now) {
                        push.run();
                    }
                } catch (InterruptedException | RuntimeException e) {
                    return; // the connection is gone
                }
            }
        }
    }
}

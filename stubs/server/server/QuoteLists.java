/*
 * The list requests of the quote server, each filtered and sorted from Market: screener [145,28]
 * (the options of an underlying by call/put, month, moneyness and activity), ranking [145,17]
 * (stock markets, indexes, boards, futures, or the watch list uploaded by [145,53]), board stocks
 * [145,24], watch-list quotes [145,12], code search [145,11], and the watch-list upload [145,53].
 */
package server;

import com.sellalia.common.protocol.ByteUtils;
import com.sellalia.common.protocol.FieldWriter;
import com.sellalia.common.protocol.PacketHead;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class QuoteLists {

    /** Sort codes of the requests (StockFieldUtils.getSortType, bit 0x80 descending) to field ids. */
    private static final Map<Integer, Integer> SORT_FIELDS = new HashMap<>();

    static {
        int[][] pairs = {{0x0f, 1}, {0x18, 2}, {0x10, 3}, {0x11, 4}, {0x03, 5}, {0x06, 6}, {0x07, 7}, {0x2d, 8},
                {0x23, 10}, {0x13, 14}, {0x04, 15}, {0x05, 16}, {0x02, 17}, {0x01, 23}, {0x1e, 60}, {0x20, 61},
                {0x21, 62}, {0x1d, 72}, {0x1f, 73}, {0x26, 160}, {0x34, 171}, {0x36, 172}, {0x37, 173},
                {0x38, 174}, {0x39, 175}, {0x3a, 176}, {0x31, 177}, {0x2f, 178}, {0x30, 179}, {0x32, 180},
                {0x33, 181}, {0x2e, 182}, {0x35, 183}, {0x3b, 188}};
        for (int[] pair : pairs) {
            SORT_FIELDS.put(pair[0], pair[1]);
        }
    }

    /** Boards of the 板块 tab ([145,17] market 9, type 1 industry, 2 concept, 3 region): code, name, members. */
    private static final String[][] BOARDS = {
            {"1", "880471", "银行", "600000,600036,000001"},
            {"1", "880472", "保险", "601318"},
            {"1", "880380", "酿酒", "600519,000858"},
            {"1", "880482", "房地产", "000002"},
            {"1", "880446", "电气设备", "300750"},
            {"2", "880903", "沪股通", "600000,600036,600519,601318"},
            {"2", "880905", "锂电池", "300750"},
            {"3", "880201", "上海板块", "600000,600036,600519,601318"},
            {"3", "880207", "深圳板块", "000001,000002,000858,300750"},
    };

    private final Market market = Market.get();
    private final Map<String, Market.Instrument> boards = new LinkedHashMap<>();

    QuoteLists() {
        for (String[] board : BOARDS) {
            boards.put(board[1], market.board(board[1], board[2]));
        }
    }

    /**
     * [145,28]: the options of the underlying; byte 9 call (0) / put (1) / all, byte 10 the sort,
     * byte 11 the month (0 this, 1 next, 2 and 3 the quarter months, else all), byte 12 the
     * moneyness (0 deep in the money .. 5 deep out of it, else all), byte 13 the activity (0 very
     * active, 1 active, 2 quiet, else all); start and count at 15 and 17.
     */
    void screener(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        String underlying = QuoteService.code(body, 1);
        int callPut = body[9];
        int sort = body[10] & 0xFF;
        int month = body[11];
        int moneyness = body[12];
        int activity = body[13];
        int start = ByteUtils.readShort(body, 15);
        int count = ByteUtils.readShort(body, 17);
        int[] tags = QuoteService.tags(body, 32);
        int[] push = QuoteService.tags(body, 33 + tags.length);
        Market.Instrument u = market.find(underlying);
        List<Market.Instrument> rows = new ArrayList<>();
        List<Market.Instrument> chain = new ArrayList<>();
        if (underlying.isEmpty()) { // 全部: the options of every underlying
            for (Market.Instrument ins : market.all()) {
                if (ins.isOption()) {
                    chain.add(ins);
                }
            }
        } else {
            chain = market.optionsOf(u == null ? underlying : u.code);
        }
        List<Market.Instrument> byActivity = new ArrayList<>(chain);
        byActivity.sort(Comparator.comparingDouble(QuoteLists::turnover).reversed());
        for (Market.Instrument option : chain) {
            List<LocalDate> expiries = market.expiriesOf(option.underlying);
            if ((callPut == 0 || callPut == 1) && option.call != (callPut == 0)) {
                continue;
            }
            if (month >= 0 && month < expiries.size() && !option.expiry.equals(expiries.get(month))) {
                continue;
            }
            if (moneyness >= 0 && moneyness <= 5 && moneynessClass(option) != moneyness) {
                continue;
            }
            if (activity >= 0 && activity <= 2 && byActivity.indexOf(option) * 3 / byActivity.size() != activity) {
                continue;
            }
            rows.add(option);
        }
        sort(rows, sort);
        rows = page(rows, start, count);
        int total = rows.size();
        QuoteService.Header header = (page, all, n) -> new QuoteBytes().zeros(15).u16(all).zeros(2).u16(n)
                .zeros(11);
        List<Market.Instrument> list = rows;
        QuoteService.sendRecords(session, head, list, tags, total, header, 0);
        QuoteService.Pushes.of(session).set(28, push.length > 0 ? () -> {
            try {
                QuoteService.sendRecords(session, head, list, tags, total, header, 2);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } : null);
    }

    /**
     * [145,29]: the important notices of the option markets the request lists (18, 19): the
     * contracts with a notice (newly listed, expiring: the flag bits of field 22, the date in
     * 0xBD), paged by start (21) and count (23).
     */
    void notices(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        int start = ByteUtils.readShort(body, 21);
        int count = ByteUtils.readShort(body, 23);
        int[] markets = QuoteService.tags(body, 32);
        List<Market.Instrument> rows = new ArrayList<>();
        for (Market.Instrument ins : market.all()) {
            if (ins.isOption() && contains(markets, ins.market) && QuoteSnapshot.of(ins).noticeFlags != 0) {
                rows.add(ins);
            }
        }
        int total = rows.size();
        int[] tags = {9, 10, 32, 22, 0xBD};
        QuoteService.sendRecords(session, head, page(rows, start, count), tags, total,
                (page, all, n) -> new QuoteBytes().u8(0).text(Integer.toHexString(all * 7919 + start), 20)
                        .u16(all).u16(start).u16(n).zeros(5), 0);
    }

    /** 0..5 from deep in the money to deep out of it, by (underlying - strike) / strike. */
    private static int moneynessClass(Market.Instrument option) {
        double s = option.underlyingInstrument().lastPrice();
        double m = (option.call ? s - option.strike : option.strike - s) / option.strike;
        if (m > 0.06) return 0;
        if (m > 0.03) return 1;
        if (m >= 0) return 2;
        if (m > -0.03) return 3;
        if (m > -0.06) return 4;
        return 5;
    }

    /** Today's volume against open interest: the third of the chain most traded so is very active (0), the next active (1), the rest quiet (2). */
    private static double turnover(Market.Instrument option) {
        return option.volume(Market.get().now()) / (double) Math.max(1, option.openInterest());
    }

    /**
     * [145,17]: market 0 the uploaded watch list; 100 Shanghai and Shenzhen (type 1 A shares, 2 and 3
     * the two markets), 1 Shanghai, 2 Shenzhen; 101 the indexes; 9 the boards of a type; 4 and 7
     * the futures of the exchanges. Sorted by byte 2, rows start at 3, count at 5.
     */
    void ranking(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        int marketId = body[0] & 0xFF;
        int type = body[1] & 0xFF;
        int sort = body[2] & 0xFF;
        int start = ByteUtils.readShort(body, 3);
        int count = ByteUtils.readShort(body, 5);
        int[] tags = QuoteService.tags(body, 7);
        int[] push = QuoteService.tags(body, 8 + tags.length);
        List<Market.Instrument> rows = new ArrayList<>();
        if (marketId == 0) {
            rows.addAll(watchList(session));
        } else if (marketId == 9) {
            for (String[] board : BOARDS) {
                if (board[0].equals(String.valueOf(type))) {
                    rows.add(boards.get(board[1]));
                }
            }
        } else {
            for (Market.Instrument ins : market.all()) {
                if (inRanking(ins, marketId, type)) {
                    rows.add(ins);
                }
            }
        }
        sort(rows, sort);
        int total = rows.size();
        List<Market.Instrument> list = page(rows, start, count);
        QuoteService.Header header = (page, all, n) -> new QuoteBytes().u8(marketId).u8(type).u8(sort).u16(start)
                .u16(all).u16(n);
        QuoteService.sendRecords(session, head, list, tags, total, header, 0);
        int[] pushed = push.length > 0 ? push : new int[0];
        QuoteService.Pushes.of(session).set(17, pushed.length > 0 ? () -> {
            try {
                QuoteService.sendRecords(session, head, list, tags, total, header, 2);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } : null);
    }

    private static boolean inRanking(Market.Instrument ins, int marketId, int type) {
        switch (marketId) {
            case 100:
                return ins.kind == Market.Kind.STOCK && (type == 1 || type == 2 && ins.market == Market.SH
                        || type == 3 && ins.market == Market.SZ);
            case 1:
            case 2:
                return ins.market == marketId && (ins.kind == Market.Kind.STOCK || ins.kind == Market.Kind.FUND);
            case 101:
                return ins.kind == Market.Kind.INDEX;
            case 4:
                // type 40 the index futures, 41 the government bond futures (codes T...)
                return ins.isFuture() && ins.market == Market.CFFEX && (type == 41) == ins.code.startsWith("T");
            case 7:
                return ins.isFuture() && (type == 57 && ins.market == Market.SHFE || type == 58 && ins.market == Market.DCE
                        || type == 59 && ins.market == Market.CZCE);
            default:
                return false;
        }
    }

    /**
     * [145,24]: the stocks of a board (code at 0, sort at 8, start at 9, count at 11), answered in
     * the [145,17] layout under child 17, the only list head ProtocolClient takes for it.
     */
    void board(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        String code = QuoteService.code(body, 0);
        int sort = body[8] & 0xFF;
        int start = ByteUtils.readShort(body, 9);
        int count = ByteUtils.readShort(body, 11);
        int[] tags = QuoteService.tags(body, 53);
        List<Market.Instrument> rows = new ArrayList<>();
        for (String[] board : BOARDS) {
            if (board[1].equals(code)) {
                for (String member : board[3].split(",")) {
                    rows.add(market.find(member, member.startsWith("6") ? Market.SH : Market.SZ));
                }
            }
        }
        sort(rows, sort);
        int total = rows.size();
        PacketHead as17 = new PacketHead();
        as17.mainType = head.mainType;
        as17.childType = 17;
        as17.pageId = head.pageId;
        QuoteService.sendRecords(session, as17, page(rows, start, count), tags, total,
                (page, all, n) -> new QuoteBytes().u8(9).u8(0).u8(sort).u16(start).u16(all).u16(n), 0);
    }

    /** [145,12]: the quotes of the watch list in the request (entries of market and code), pushed again. */
    void watchQuotes(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        int count = body[0] & 0xFF;
        List<Market.Instrument> list = new ArrayList<>();
        int pos = 2;
        for (int i = 0; i < count; i++) {
            Market.Instrument ins = QuoteService.find(body[pos], QuoteService.code(body, pos + 1));
            if (ins != null) {
                list.add(ins);
            }
            pos += 9;
        }
        int[] tags = QuoteService.tags(body, pos);
        int[] push = QuoteService.tags(body, pos + 1 + tags.length);
        QuoteService.Header header = (page, total, rows) -> new QuoteBytes().u16(rows);
        QuoteService.sendRecords(session, head, list, tags, 0, header, 0);
        QuoteService.Pushes.of(session).set(12, push.length > 0 ? () -> {
            try {
                QuoteService.sendRecords(session, head, list, tags, 0, header, 2);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } : null);
    }

    /**
     * [145,11]: operation 1 (byte 8) finds the instruments whose code or name starts with the text
     * at 0; operation 2 looks up the code in the markets listed after byte 9. Names are 16 bytes
     * for a search, 40 for a lookup (QlMobileApp.queryCodeType 0 / 2).
     */
    void search(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        String key = QuoteService.code(body, 0).toUpperCase();
        int operation = body[8];
        int[] markets = QuoteService.tags(body, 9);
        List<Market.Instrument> found = new ArrayList<>();
        for (Market.Instrument ins : market.all()) {
            boolean match;
            if (operation == 2) {
                match = ins.code.equalsIgnoreCase(key) && contains(markets, ins.market);
            } else {
                match = !key.isEmpty() && (ins.code.toUpperCase().startsWith(key) || ins.name.startsWith(key));
            }
            if (match && found.size() < 20) {
                found.add(ins);
            }
        }
        int width = operation == 2 ? 40 : 16;
        QuoteBytes out = new QuoteBytes().u8(found.size()).u8(0);
        for (Market.Instrument ins : found) {
            out.u8(ins.market).text(ins.code, 8).u8(ins.decimals).wide(ins.name, width);
        }
        QuoteService.send(session, head, out.bytes(), 0, 1, 0);
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * [145,53]: the watch list uploaded as text fields (FieldWriter): 1 type, 2 user, 4 the codes
     * ("01510050,1810000001,"). It is kept for the connection and answered with the same fields and
     * 5 = 1 (updated), 3 the time of the update.
     */
    void watchList(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        FieldWriter request = new FieldWriter();
        request.append2(body, body.length);
        String codes = request.readField(4);
        session.state.put("quote.watchList", codes == null ? "" : codes);
        LocalDateTime now = LocalDateTime.now();
        FieldWriter reply = new FieldWriter();
        reply.writeIntPair(1, request.readInt(1));
        reply.writeString(2, request.readField(2) == null ? "" : request.readField(2));
        reply.writeTimedValue(3, now.getYear() * 10000 + now.getMonthValue() * 100 + now.getDayOfMonth(),
                now.getHour() * 10000 + now.getMinute() * 100 + now.getSecond());
        reply.writeString(4, codes == null ? "" : codes);
        reply.writeIntPair(5, 1);
        byte[] out = new byte[8192];
        int length = reply.drainTo(out, 0, out.length);
        byte[] bytes = new byte[length + 1];
        System.arraycopy(out, 0, bytes, 0, length);
        QuoteService.send(session, head, bytes, 0, 1, 0);
    }

    /** The instruments of the watch list this connection uploaded. */
    private List<Market.Instrument> watchList(StandIn.Session session) {
        List<Market.Instrument> list = new ArrayList<>();
        Object codes = session.state.get("quote.watchList");
        if (codes == null) {
            return list;
        }
        for (String entry : codes.toString().split(",")) {
            if (entry.length() > 2) {
                Market.Instrument ins = market.find(entry.substring(2), Integer.parseInt(entry.substring(0, 2)));
                if (ins != null) {
                    list.add(ins);
                }
            }
        }
        return list;
    }

    /** Sorts by the field of the sort code (bit 0x80: descending); 0 keeps the list's order. */
    private static void sort(List<Market.Instrument> rows, int sort) {
        Integer field = SORT_FIELDS.get(sort & 0x7F);
        if (field == null) {
            return;
        }
        Comparator<Market.Instrument> order;
        if (field == 10) {
            order = Comparator.comparing(ins -> ins.code);
        } else if (field == 188) {
            order = Comparator.comparing((Market.Instrument ins) -> ins.expiry == null ? LocalDate.MIN : ins.expiry)
                    .thenComparingDouble(ins -> ins.strike).thenComparing(ins -> !ins.call);
        } else {
            Map<Market.Instrument, Double> keys = new HashMap<>();
            for (Market.Instrument ins : rows) {
                keys.put(ins, value(field, ins, QuoteSnapshot.of(ins)));
            }
            order = Comparator.comparingDouble(keys::get);
        }
        rows.sort((sort & 0x80) != 0 ? order.reversed() : order);
    }

    private static double value(int field, Market.Instrument ins, QuoteSnapshot q) {
        switch (field) {
            case 1: return q.open;
            case 2: return q.high;
            case 3: return q.low;
            case 4: return q.preClose;
            case 5: return q.last;
            case 6: case 62: return q.volume;
            case 7: case 8: return q.amount;
            case 14: case 72: return q.bid[0];
            case 16: case 73: return q.ask[0];
            case 15: return q.average;
            case 17: return q.last - q.preClose;
            case 23: return q.preClose == 0 ? 0 : (q.last - q.preClose) / (double) q.preClose;
            case 60: case 160: return q.openInterest;
            case 61: return q.preOpenInterest;
            case 171: return q.theoretical;
            case 172: return q.delta;
            case 173: return q.gamma;
            case 174: return q.vega;
            case 175: return q.theta;
            case 176: return q.rho;
            case 177: return q.premium;
            case 178: return q.intrinsic;
            case 179: return q.last - q.intrinsic;
            case 180: return q.leverage;
            case 181: return q.leverage * Math.abs(q.delta);
            case 182: return q.moneyness;
            case 183: return q.impliedVol;
            default: return 0;
        }
    }

    /** Rows from start, count of them (count below 1: all). */
    private static List<Market.Instrument> page(List<Market.Instrument> rows, int start, int count) {
        int from = Math.max(0, Math.min(start, rows.size()));
        int to = count < 1 ? rows.size() : Math.min(rows.size(), from + count);
        return new ArrayList<>(rows.subList(from, to));
    }
}

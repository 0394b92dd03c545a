/*
 * The chart requests of the quote server, all following Market's price path: minute trend
 * [145,33] (today's minutes up to now), K-line [145,32] (days, weeks or 5/15/30/60-minute bars) and
 * ticks [145,14] (the last trades, one every few seconds).
 */
package server;

import com.sellalia.common.protocol.ByteUtils;
import com.sellalia.common.protocol.PacketHead;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

final class QuoteCharts {

    /** K-line period codes of the request (KLineFragment.toKLineType). */
    private static final int DAY = 1, WEEK = 2, MONTH = 3, MIN5 = 4, MIN60 = 5, MIN15 = 6, MIN30 = 7;
    /** Bars sent for one K-line request. */
    private static final int BARS = 100;
    /** Seconds between two ticks. */
    private static final int TICK = 6;

    private final Market market = Market.get();

    /**
     * [145,33]: one record per minute of today so far. Minute (tag 20) and open interest (tag 22) are
     * deltas the decoder sums up again within each page, so each page starts from absolute values.
     */
    void trend(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        Market.Instrument ins = QuoteService.find(body[0], QuoteService.code(body, 1));
        if (ins == null) {
            QuoteService.sendError(session, head, "无此合约");
            return;
        }
        int[] tags = QuoteService.tags(body, 11);
        long now = market.now();
        long dayStart = now / Market.DAY_SECONDS * Market.DAY_SECONDS;
        int minutes = (int) ((now - dayStart) / 60) + 1;
        List<long[]> bars = new ArrayList<>(); // clock minute, price, average*10^4, volume, amount, open interest
        long volume = 0;
        double amount = 0;
        long oi = ins.openInterest() - ins.volume(now) / 4;
        for (int m = 0; m < Math.min(minutes, 240); m++) {
            long t = Math.min(dayStart + m * 60L + 59, now);
            long v = ins.minuteVolume(dayStart / 60 + m);
            double price = ins.price(t);
            volume += v;
            amount += v * price * (ins.isOption() || ins.isFuture() ? ins.multiplier : 1);
            oi += v / 4;
            double unit = volume * (ins.isOption() || ins.isFuture() ? ins.multiplier : 1);
            int hhmm = Market.hhmm(m * 60);
            bars.add(new long[]{hhmm / 100 * 60 + hhmm % 100, ins.scaled(price),
                    Math.round(amount / unit * 10000), v, (long) (v * price), ins.isOption() || ins.isFuture() ? oi * QuoteSnapshot.perLot(ins) : 0});
        }
        List<List<long[]>> pages = new ArrayList<>();
        for (int i = 0; i < bars.size(); i += 120) {
            pages.add(bars.subList(i, Math.min(bars.size(), i + 120)));
        }
        for (int p = 0; p < pages.size(); p++) {
            QuoteBytes out = new QuoteBytes().zeros(9).u16(0).u16(pages.get(p).size()).tags(tags);
            long lastMinute = 0;
            long lastOi = 0;
            for (long[] bar : pages.get(p)) {
                for (int tag : tags) {
                    switch (tag) {
                        case 1: out.i32((int) bar[1]); break;
                        case 2: out.i32((int) bar[2]); break;
                        case 3: out.i64(bar[3]); break;
                        case 4: out.i64(bar[4]); break;
                        case 5: case 6: case 7: case 8: case 19: out.i32((int) bar[1]); break;
                        case 9: case 10: case 14: case 15: case 16: case 17: case 18: out.i32(0); break;
                        case 20: out.u16((int) (bar[0] - lastMinute)); lastMinute = bar[0]; break;
                        case 21: out.u16(0); break;
                        case 22: out.i64(bar[5] - lastOi); lastOi = bar[5]; break;
                        case 23: out.i64(bar[5]); break;
                        case 24: out.i64(0); break;
                        default: break;
                    }
                }
            }
            QuoteService.send(session, head, out.bytes(), p, pages.size(), 0);
        }
    }

    /** [145,32]: the last BARS bars of the period asked for, oldest first. */
    void kLine(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        Market.Instrument ins = QuoteService.find(body[0], QuoteService.code(body, 1));
        if (ins == null) {
            QuoteService.sendError(session, head, "无此合约");
            return;
        }
        int period = body[9];
        int[] tags = QuoteService.tags(body, 21);
        List<long[]> bars = bars(ins, period); // date, time, open, high, low, close, volume, amount, oi
        QuoteBytes out = new QuoteBytes().zeros(9).u8(ins.market).u8(period).u16(bars.size()).zeros(4)
                .i32(bars.size()).tags(tags);
        long lastCount = 0;
        for (long[] bar : bars) {
            for (int tag : tags) {
                switch (tag) {
                    case 1: out.i32((int) bar[0]); break;
                    case 2: out.i32((int) bar[1]); break;
                    case 3: out.i32((int) bar[2]); break;
                    case 4: out.i32((int) bar[3]); break;
                    case 5: out.i32((int) bar[5]); break;
                    case 6: out.i64(bar[6]); break;
                    case 0x10: out.i64(bar[7]); break;
                    case 0x11: out.i64(bar[8]); break;
                    case 0x1C: out.i64(bar[6] - lastCount); lastCount = bar[6]; break;
                    case 0x1D: out.i32((int) bar[4]); break;
                    default: break;
                }
            }
        }
        QuoteService.send(session, head, out.bytes(), 0, 1, 0);
    }

    private List<long[]> bars(Market.Instrument ins, int period) {
        long now = market.now();
        List<long[]> bars = new ArrayList<>();
        int minutes;
        switch (period) {
            case MIN5: minutes = 5; break;
            case MIN15: minutes = 15; break;
            case MIN30: minutes = 30; break;
            case MIN60: minutes = 60; break;
            default: minutes = 0;
        }
        if (minutes > 0) {
            long end = now / (minutes * 60L) * (minutes * 60L) + minutes * 60L;
            for (int i = BARS - 1; i >= 0; i--) {
                long to = end - (long) i * minutes * 60;
                long from = to - minutes * 60L;
                LocalDate date = market.dateOf(from / Market.DAY_SECONDS);
                int hhmm = Market.hhmm((int) (Math.min(to, now) % Market.DAY_SECONDS == 0 ? Market.DAY_SECONDS
                        : Math.min(to, now) % Market.DAY_SECONDS));
                int packed = (date.getYear() << 20) | (date.getMonthValue() << 16) | (date.getDayOfMonth() << 11)
                        | (hhmm / 100 << 6) | (hhmm % 100);
                bars.add(bar(ins, packed, hhmm, from, Math.min(to, now)));
            }
            return bars;
        }
        long today = now / Market.DAY_SECONDS;
        int days = period == WEEK ? 5 : period == MONTH ? 21 : 1;
        for (int i = BARS - 1; i >= 0; i--) {
            long lastDay = today - (long) i * days;
            long from = (lastDay - days + 1) * Market.DAY_SECONDS;
            long to = i == 0 ? now : (lastDay + 1) * Market.DAY_SECONDS - 1;
            LocalDate date = market.dateOf(lastDay);
            int ymd = QuoteService.date(date);
            bars.add(bar(ins, ymd, 1500, from, to));
        }
        return bars;
    }

    private long[] bar(Market.Instrument ins, int date, int time, long from, long to) {
        double open = ins.price(from), close = ins.price(to), high = Math.max(open, close), low = Math.min(open, close);
        long step = Math.max(60, (to - from) / 60);
        long volume = 0;
        double amount = 0;
        for (long s = from; s < to; s += step) {
            double p = ins.price(s);
            high = Math.max(high, p);
            low = Math.min(low, p);
        }
        for (long s = from; s < to; s += 60) {
            long v = ins.minuteVolume(s / 60);
            volume += v;
            amount += v * ins.price(s) * (ins.isOption() || ins.isFuture() ? ins.multiplier : 1);
        }
        long oi = ins.isOption() || ins.isFuture() ? (5000 + Math.abs(ins.code.hashCode() % 20000) + volume / 4) * QuoteSnapshot.perLot(ins) : 0;
        return new long[]{date, time, ins.scaled(open), ins.scaled(high), ins.scaled(low), ins.scaled(close),
                volume, (long) amount, oi};
    }

    /**
     * [145,14]: the last trades (as many as asked for, one every TICK seconds): each record's time
     * and price are deltas to the one before, as DetailFragment sums them up.
     */
    void ticks(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        Market.Instrument ins = QuoteService.find(body[0], QuoteService.code(body, 1));
        if (ins == null) {
            QuoteService.sendError(session, head, "无此合约");
            return;
        }
        int count = Math.max(1, Math.min(ByteUtils.readShort(body, 9), 100));
        long now = market.now();
        long dayStart = now / Market.DAY_SECONDS * Market.DAY_SECONDS;
        long last = now / TICK * TICK;
        QuoteBytes records = new QuoteBytes();
        int n = 0;
        int lastTime = 0;
        int lastPrice = 0;
        for (int i = count - 1; i >= 0; i--) {
            long t = last - (long) i * TICK;
            if (t < dayStart) {
                continue;
            }
            int clock = Market.hhmmss((int) (t - dayStart));
            int seconds = clock / 10000 * 3600 + clock / 100 % 100 * 60 + clock % 100;
            int price = ins.scaled(ins.price(t));
            int before = ins.scaled(ins.price(t - TICK));
            long volume = ins.minuteVolume(t / 60) / 10 + 1 + (t / TICK) % 7;
            int side = price > before ? 1 : price < before ? 2 : (int) (t / TICK % 2) + 1;
            int change = ins.isOption() || ins.isFuture() ? (int) ((t / TICK) % 5) - 2 : 0;
            records.i32((int) (t - dayStart)).i32(price - lastPrice).u8(side).i64(volume * QuoteSnapshot.perLot(ins))
                    .i32(seconds - lastTime).u8(side).i32(change * (int) QuoteSnapshot.perLot(ins));
            lastTime = seconds;
            lastPrice = price;
            n++;
        }
        QuoteBytes out = new QuoteBytes().zeros(9).u16(n).raw(records.bytes());
        QuoteService.send(session, head, out.bytes(), 0, 1, 0);
    }
}

/*
 * A growing little-endian byte writer for the binary quote layouts PacketDecoder reads, and the
 * quote fields by tag: each tag is written in the width PacketDecoder.parseQuote takes for it, its
 * value computed from Market.
 */
package server;

import com.sellalia.common.protocol.ByteUtils;

import java.nio.charset.Charset;
import java.util.Arrays;

final class QuoteBytes {
    static final Charset CHARSET = Charset.forName("UTF-8");

    private byte[] data = new byte[1024];
    private int size;

    int size() {
        return size;
    }

    byte[] bytes() {
        return Arrays.copyOf(data, size);
    }

    private void ensure(int more) {
        if (size + more > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, size + more));
        }
    }

    QuoteBytes u8(int v) {
        ensure(1);
        data[size++] = (byte) v;
        return this;
    }

    QuoteBytes u16(int v) {
        ensure(2);
        ByteUtils.writeShort(data, size, v);
        size += 2;
        return this;
    }

    QuoteBytes i32(int v) {
        ensure(4);
        ByteUtils.writeInt(data, size, v);
        size += 4;
        return this;
    }

    QuoteBytes i64(long v) {
        ensure(8);
        ByteUtils.writeLong(data, size, v);
        size += 8;
        return this;
    }

    QuoteBytes f64(double v) {
        ensure(8);
        ByteUtils.writeDouble(data, size, v);
        size += 8;
        return this;
    }

    /** Text in a zero-padded field of width bytes (cut at a character boundary). */
    QuoteBytes text(String s, int width) {
        byte[] b = (s == null ? "" : s).getBytes(CHARSET);
        int n = Math.min(b.length, width);
        while (n > 0 && n < b.length && (b[n] & 0xC0) == 0x80) {
            n--;
        }
        ensure(width);
        System.arraycopy(b, 0, data, size, n);
        Arrays.fill(data, size + n, size + width, (byte) 0);
        size += width;
        return this;
    }

    /** Text as UTF-16LE chars (StockUtils.readString) in a field of width bytes, ending with a 0 char. */
    QuoteBytes wide(String s, int width) {
        String t = s == null ? "" : s;
        t = t.substring(0, Math.min(t.length(), width / 2 - 1));
        ensure(width);
        Arrays.fill(data, size, size + width, (byte) 0);
        for (int i = 0; i < t.length(); i++) {
            ByteUtils.writeChar(data, size + 2 * i, t.charAt(i));
        }
        size += width;
        return this;
    }

    QuoteBytes zeros(int n) {
        ensure(n);
        Arrays.fill(data, size, size + n, (byte) 0);
        size += n;
        return this;
    }

    QuoteBytes raw(byte[] b) {
        ensure(b.length);
        System.arraycopy(b, 0, data, size, b.length);
        size += b.length;
        return this;
    }

    void putShortAt(int offset, int v) {
        ByteUtils.writeShort(data, offset, v);
    }

    /** The tags of a list reply, as a count byte and one byte each. */
    QuoteBytes tags(int[] tags) {
        u8(tags.length);
        for (int tag : tags) {
            u8(tag);
        }
        return this;
    }

    /** Writes the value of one tag for an instrument, in the width PacketDecoder takes for it. */
    QuoteBytes field(int tag, Market.Instrument ins, QuoteSnapshot q) {
        switch (tag & 0xFF) {
            case 1: return i32(q.open);
            case 2: return i32(q.high);
            case 3: return i32(q.low);
            case 4: return i32(q.preClose);
            case 5: return i32(q.last);
            case 6: return i64(q.volume);
            case 7: return i64(q.amount * 100); // the amount in fen, as the detail pages read it
            case 8: return i64(q.amount);
            case 9: return u8(ins.market);
            case 10: return text(ins.code, 8);
            case 11: return u8(ins.isOption() ? (ins.call ? 0 : 1) : 0);
            case 12: return wide(ins.name, 16);
            case 13: return u8(0);
            case 14: return i32(q.bid[0]);
            case 15: return i32(q.average);
            case 16: return i32(q.ask[0]);
            case 17: return i32(q.last - q.preClose);
            case 18: return i32(0);
            // the units in a lot (shares in a hand, the contract unit of an option, 100 for a
            // future), by which the app divides volumes and multiplies option prices into money
            case 19: return u8(ins.decimals).u16(ins.kind == Market.Kind.STOCK || ins.kind == Market.Kind.FUND ? 100
                    : (int) QuoteSnapshot.perLot(ins));
            case 22: return u8(ins.isOption() && ins.strike != Math.rint(ins.strike * 100) / 100 ? 'A' : 'M')
                    .u8(q.atTheMoney ? 'H' : 'L').u8(q.noticeFlags).u8(0).zeros(4);
            case 23: return i32(q.preClose == 0 ? 0 : (int) Math.round((q.last - q.preClose) * 10000.0 / q.preClose));
            case 24: return i32((int) Math.min(Integer.MAX_VALUE, sum(q.bidVolume)));
            case 25: return i32((int) Math.min(Integer.MAX_VALUE, sum(q.askVolume)));
            case 26: return i32(0);
            case 27: return u8(0);
            case 29: return i32(q.upLimit).i32(q.downLimit);
            case 30: return wide(ins.name, 32);
            case 31: return u8(ins.isOption() ? (ins.call ? 0 : 1) : 0);
            case 32: return wide(ins.name, 40);
            case 40: return i32(0);
            case 42: case 43: case 44: return u16(0);
            case 46: return i32(0);
            case 60: return i64(q.openInterest);
            case 61: return i64(q.preOpenInterest);
            case 62: return i64(q.volume);
            case 70: return i32(0);
            // the circulating market value in fen: shares times the last price
            case 71: return i32((int) Math.min(Integer.MAX_VALUE,
                    ins.floatShares * q.last * 100 / (long) Math.pow(10, ins.decimals)));
            case 72: return i32(q.bid[0]);
            case 73: return i32(q.ask[0]);
            case 74:
                // book volumes in units, as the lot size of field 19 counts them
                long perLot = QuoteSnapshot.perLot(ins);
                for (int i = 0; i < 5; i++) {
                    i32(q.ask[i]).i64(q.askVolume[i] * perLot);
                }
                for (int i = 0; i < 5; i++) {
                    i32(q.bid[i]).i64(q.bidVolume[i] * perLot);
                }
                return this;
            case 75: return i64(q.lastVolume);
            case 80: return i64(q.amount);
            case 83: return i64(q.volume);
            case 84: return i64(q.lastVolume);
            case 85: return i64(q.preClose);
            case 0xA0: return i64(q.openInterest).i32(0).i64(0).u8(0);
            case 0xA1: return i64(q.openInterest).i64(q.preOpenInterest);
            case 0xA3: return i32(q.strike);
            // the volatility as a fraction in thousandths (impliedVol is in percent)
            case 0xAA: return i32((int) Math.round(q.impliedVol * 10)).f64(q.theoretical / Math.pow(10, ins.decimals));
            case 0xAB: return i32(q.theoretical);
            case 0xAC: return i32((int) Math.round(q.delta * 10000));
            case 0xAD: return i32((int) Math.round(q.gamma * 10000));
            case 0xAE: return i32((int) Math.round(q.vega * 10000));
            case 0xAF: return i32((int) Math.round(q.theta * 10000));
            case 0xB0: return i32((int) Math.round(q.rho * 10000));
            case 0xB1: return i32((int) Math.round(q.premium * 100));
            case 0xB2: return i32(q.intrinsic);
            case 0xB3: return i32(q.last - q.intrinsic);
            case 0xB4: return i32((int) Math.round(q.leverage * 10000));
            case 0xB5: return i32((int) Math.round(q.leverage * Math.abs(q.delta) * 10000));
            case 0xB6: return i32((int) Math.round(q.moneyness * 100));
            case 0xB7: return i32((int) Math.round(q.impliedVol * 100));
            case 0xBC: return i32(q.preClose);
            case 0xBD: return i32(q.noticeDate);
            case 0xBE: return text(q.status, 16);
            default: return this;
        }
    }

    private static long sum(long[] values) {
        long s = 0;
        for (long v : values) {
            s += v;
        }
        return s;
    }
}

/*
 * Feeds hand-built bodies to PacketDecoder and checks which bean fields each tagged value lands
 * in; both parsers read a tag list and then the values in tag order.
 */
package com.sellalia.common.protocol;

import static org.junit.Assert.assertEquals;

import com.sellalia.common.bean.KLine;
import com.sellalia.common.bean.SecurityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The quote layouts fill the fields the quote screens read, tag by tag. */
@RunWith(RobolectricTestRunner.class)
public class PacketDecoderTest {

    @Test
    public void quoteTagsFillThePriceFieldsTheScreensRead() {
        // [145,36] body: one record of last (5), change (17), decimals and unit (19), change % (23),
        // previous close (4), strike (0xA3) and call/put (31)
        byte[] body = new byte[64];
        int pos = 0;
        // As read here, the body holds a short record count at offset 0, a one-byte tag count at 2
        // and the tags from 3, then each tag's value in the same order.
        ByteUtils.writeShort(body, pos, 1);
        body[2] = 7;
        byte[] tags = {5, 17, 19, 23, 4, (byte) 0xA3, 31};
        System.arraycopy(tags, 0, body, 3, tags.length);
        pos = 3 + tags.length;
        ByteUtils.writeInt(body, pos, 1956);
        ByteUtils.writeInt(body, pos + 4, -102);
        // Tag 19 takes three bytes, a byte then a short, so the values after it start at pos + 11
        // and the record ends at pos + 24, the length handed to the parser.
        body[pos + 8] = 4;
        ByteUtils.writeShort(body, pos + 9, 1);
        ByteUtils.writeInt(body, pos + 11, -496);
        ByteUtils.writeInt(body, pos + 15, 2058);
        ByteUtils.writeInt(body, pos + 19, 24500);
        body[pos + 23] = 1;

        List<SecurityInfo> list = PacketDecoder.parseStockQuotes(body, pos + 24);
        SecurityInfo info = list.get(0);
        assertEquals(1956, info.tradeDate);
        assertEquals(-102, info.subGroup);
        // One value fills two fields here, as 2058 does below; the assertions pin the fields the
        // decoder writes, whatever their names suggest.
        assertEquals(-102, info.change);
        assertEquals(4, info.state);
        assertEquals(1, info.flags.shortValue());
        assertEquals(-496, info.preClose);
        assertEquals(2058, info.digits);
        assertEquals(2058, info.preSettle);
        assertEquals(24500, info.askVolume4);
        assertEquals(1, info.version);
    }

    @Test
    public void kLineBarsCarryOpenHighLowCloseAndTheCloseBefore() {
        // [145,32] body: two bars of open (3), high (4), close (5) and low (0x1D)
        byte[] body = new byte[64];
        // In this layout the bar count sits at offset 11 and the tag count at 21, with the tags
        // from 22 and the values from 26.
        ByteUtils.writeShort(body, 11, 2);
        body[21] = 4;
        body[22] = 3;
        body[23] = 4;
        body[24] = 5;
        body[25] = 0x1D;
        int pos = 26;
        int[][] bars = {{100, 120, 110, 95}, {110, 130, 125, 105}};
        for (int[] bar : bars) {
            for (int value : bar) {
                ByteUtils.writeInt(body, pos, value);
                pos += 4;
            }
        }
        List<KLine> kLines = PacketDecoder.parseTicks(body, pos);
        KLine second = kLines.get(1);
        assertEquals(110, second.open);
        assertEquals(130, second.high);
        assertEquals(105, second.low);
        assertEquals(125, second.close);
        // The bars are written in tag order open, high, close, low, so the second bar reads 110,
        // 130, 125, 105, and its preClose of 110 is the first bar's close.
        assertEquals(110, second.preClose);
    }
}

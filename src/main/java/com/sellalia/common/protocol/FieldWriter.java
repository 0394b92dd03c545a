/*
 * Builds a text record in a growable byte store as field-number/value pairs, and reads values back
 * out of it by field number. Each pair is the decimal field number, a byte of value 1, then the
 * value text, and every pair after the first starts with a byte of value 2, so two pairs look like
 * 5<1>abc<2>6<1>xyz. The write methods append to the shared buffer, readField scans it, and
 * readInt, readDateField and readTimeField parse the text readField returns. drainTo copies the
 * bytes out, and reset empties the buffer for reuse.
 */
package com.sellalia.common.protocol;

import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.text.DecimalFormat;

/**
 * 记录集写入
 */
public class FieldWriter {
    /**
     * 参数分隔符号
     */
    final char SEPARATOR = 1;
    /**
     * Written before every pair except the first; readField also ends a value at this byte.
     */
    final char FormatPara_Start = 2;
    /**
     * Never written by this class; readField ends a value when it meets this byte.
     */
    final char FormatSentence_End = 3;

    /**
     * Holds every pair written so far, in write order.
     */
    protected ByteStore buffer;

    public FieldWriter() {
        buffer = new ByteStore();
    }

    /**
     * Clears size bytes of out from offset, then copies at most size-1 buffered bytes and returns
     * that count: size 10 with 25 buffered bytes copies 9, and an empty buffer returns 0 after the
     * clear.
     */
    public int drainTo(byte[] out, int offset, int size) {
        if (out != null && size > 0) {
            StockUtils.clearBytes(out, offset, size);
        }
        int length = 0;

        if (buffer.size > 0) {
            length = Math.min(size - 1, buffer.size);
            StockUtils.copyBytes(out, buffer.data, offset, length);
        }

        return length;
    }

    public void reset() {
        buffer.clear();
    }

    /**
     * 添加字节流
     *
     * @param buf 字流
     * @param len 流长度
     */
    public void append2(byte[] buf, int len) {
        // Appends raw bytes with no field number or separators, so the caller supplies the whole
        // encoding.
        buffer.append(buf, len);
    }

    /**
     * 写入字段对应的字符串。
     */
    public void writeString(int field, String lpszData) {
        // Value bytes use the platform default charset; only as many as
        // StockUtils.byteStringLength reports are appended.
        byte[] buf = lpszData.getBytes();
        StringBuffer exp = new StringBuffer();
        // Only an empty buffer omits the 2 byte, which is why readField checks the buffer start
        // separately. The prefix is ASCII, so exp.length() equals its byte count.
        if (buffer.size > 0)
            exp.append(FormatPara_Start).append(field).append(SEPARATOR);
        else
            exp.append(field).append(SEPARATOR);
        //先将字段名和分隔符放进去
        buffer.append(exp.toString().getBytes(), exp.length());
        //将内容放进去
        buffer.append(buf, StockUtils.byteStringLength(buf));
    }

    /**
     * Field 7 and data -12 give 7<1>-12.
     */
    public void writeIntPair(int field, int data) {
        StringBuffer exp = new StringBuffer();
        if (buffer.size > 0)
            exp.append(FormatPara_Start).append(field).append(SEPARATOR).append(data);
        else
            exp.append(field).append(SEPARATOR).append(data);

        buffer.append(exp.toString().getBytes(), exp.length());
    }

    /**
     * Data 1234 and time 930 give 00001234 000930, the layout readDateField and readTimeField
     * split. Wider numbers print in full and shift the space.
     */
    public void writeTimedValue(int field, int data, int time) {
        StringBuffer exp = new StringBuffer();
        DecimalFormat format = new DecimalFormat("00000000");
        String s = format.format(data);
        format = new DecimalFormat("000000");
        String t = format.format(time);

        if (buffer.size > 0)
            exp.append(FormatPara_Start).append(field).append(SEPARATOR).append(s).append(' ').append(t);
        else
            exp.append(field).append(SEPARATOR).append(s).append(' ').append(t);

        buffer.append(exp.toString().getBytes(), exp.length());
    }

    /**
     * 查找返回域对应的字符串表示 ---
     *
     * @param field 用于获取数据field的key
     * @return field对应的range
     */
    public String readField(int field) {
        // Returns the first value for this field, or null when the buffer is empty or the key is
        // absent. Keys include the 1 byte, so field 5 never matches 55. For 5<1>abc<2>6<1>xyz,
        // field 6 is found at index 5 and pos moves 3 past it to 8, giving xyz.
        int length = 0;
        StringBuffer rfo = new StringBuffer();
        if (buffer.size <= 0) {
            return null;
        }

        byte[] bits = buffer.getData();
        StringBuffer exp = new StringBuffer().append(field).append(SEPARATOR);
        int len = exp.length();
        int pos = 0;
        byte[] bb = buffer.getData();
        // A 0 result is taken as a match at the very start, where no 2 byte precedes the key.
        pos = StockUtils.compareBytes(bb, exp.toString().getBytes(), len);
        if (pos != 0) {
            exp.delete(0, exp.length());
            exp.append(FormatPara_Start).append(field).append(SEPARATOR);
            len = exp.length();
            pos = StockUtils.indexOfBytes(bits, 0, exp.toString().getBytes(), bb.length);
            if (pos < 0)
                return null;
        } else {
            pos = 0;
        }
        pos += len;
        int start = pos;

        // The value ends at the first 0, 2 or 3 byte.
        while (bits[pos] != 0) {
            char ch = (char) bits[pos];
            if (ch == FormatPara_Start || ch == FormatSentence_End) {
                break;
            }
            rfo.append(ch);
            pos++;
            length++;
        }
        return new String(bits, start, length);
    }

    /**
     * 返回域对应的整数表示。
     */
    public int readInt(int field) {
        // A missing field gives null, which Integer.parseInt rejects with NumberFormatException,
        // so absent, empty or non-numeric values log and return 0.
        String field_range = readField(field);
        int value = 0;
        try {
            value = Integer.parseInt(field_range);
        } catch (NumberFormatException e) {
            LogUtils.error(e.toString());
            value = 0;
        }
        return value;
    }

    /**
     * 返回域对应的时间表示。
     */
    public int readTimeField(int field) {
        // A missing field or a value shorter than 9 chars gives 0.
        String field_range = readField(field);
        if (field_range == null || field_range.length() < 9)
            return 0;
        // Skips the 8 digits and the space: 00001234 000930 leaves 000930, which parses to 930.
        field_range = field_range.substring(9);
        int value = 0;
        try {
            value = Integer.parseInt(field_range);
        } catch (NumberFormatException e) {
            LogUtils.error(e.toString());
            value = 0;
        }
        return value;
    }

    /**
     * 返回域对应的日期表示。
     */
    public int readDateField(int field) {
        // A missing field or a value shorter than 8 chars gives 0.
        String field_range = readField(field);
        if (field_range == null || field_range.length() < 8)
            return 0;
        // Keeps the data part: 00001234 000930 gives 1234.
        field_range = field_range.substring(0, 8);
        int value = 0;
        try {
            value = Integer.parseInt(field_range);
        } catch (NumberFormatException e) {
            // value stays 0 on a parse failure.
            LogUtils.error(e.toString());
        }
        return value;
    }

}

package com.sellalia.common.protocol;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Record set with two-byte field keys (up to 65535), as the option trade server's wide requests
 * and paged replies use (head unused 1). Layout, little-endian:
 * <pre>
 *  0  column count            2 bytes
 *  2  total rows of the reply 4 bytes (all pages)
 *  6  rows in this body       2 bytes
 *  8  columns                 5 bytes each: key 2, width 2, type 1 (0 text, 1 number)
 *     rows                    fixed width, the columns in order
 * </pre>
 * Text is UTF-8, zero-padded to the column width; numbers are 1, 2, 4 or 8 bytes wide.
 */
public class ResponsePacket {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int HEAD = 8;
    private static final int COLUMN = 5;

    /** key to {type, width}, in column order */
    private final LinkedHashMap<Integer, int[]> columns = new LinkedHashMap<>();
    private final List<Map<Integer, byte[]>> rows = new ArrayList<>();
    private int currentRow = -1;
    private int totalCount;

    public void clear() {
        columns.clear();
        rows.clear();
        currentRow = -1;
        totalCount = 0;
    }

    /** Replaces the content with the packet at src[offset]; returns the bytes read or -1. */
    public int load(byte[] src, int offset, int length) {
        clear();
        return read(src, offset, length, true);
    }

    /** Adds the rows of a further page at src[offset]; returns the bytes read or -1. */
    public int append(byte[] src, int offset, int length) {
        return read(src, offset, length, rows.isEmpty());
    }

    private int read(byte[] src, int offset, int length, boolean takeTotal) {
        if (length < HEAD) {
            return -1;
        }
        int columnCount = ByteUtils.readShort(src, offset) & 0xFFFF;
        int total = ByteUtils.readInt(src, offset + 2);
        int rowCount = ByteUtils.readShort(src, offset + 6) & 0xFFFF;
        int pos = offset + HEAD;
        int end = offset + length;
        if (pos + columnCount * COLUMN > end) {
            return -1;
        }
        int[] keys = new int[columnCount];
        int[] types = new int[columnCount];
        int[] widths = new int[columnCount];
        int recordSize = 0;
        for (int i = 0; i < columnCount; i++) {
            keys[i] = ByteUtils.readShort(src, pos) & 0xFFFF;
            widths[i] = ByteUtils.readShort(src, pos + 2) & 0xFFFF;
            types[i] = src[pos + 4];
            recordSize += widths[i];
            pos += COLUMN;
        }
        if (pos + (long) recordSize * rowCount > end) {
            return -1;
        }
        for (int i = 0; i < columnCount; i++) {
            defineColumn(keys[i], types[i], widths[i]);
        }
        for (int r = 0; r < rowCount; r++) {
            Map<Integer, byte[]> row = new HashMap<>();
            for (int i = 0; i < columnCount; i++) {
                byte[] value = new byte[widths[i]];
                System.arraycopy(src, pos, value, 0, widths[i]);
                row.put(keys[i], value);
                pos += widths[i];
            }
            rows.add(row);
        }
        if (takeTotal) {
            totalCount = total;
        }
        first();
        return pos - offset;
    }

    /**
     * Writes rowCount rows from row offset (as many as fit in bufferLength bytes) into buffer;
     * the total written is the larger of getTotalCount() and getRowCount(). Returns the bytes
     * written, or -1 when not even the columns fit.
     */
    public int saveTo(int offset, int rowCount, byte[] buffer, int bufferOffset, int bufferLength) {
        int recordSize = 0;
        for (int[] column : columns.values()) {
            recordSize += column[1];
        }
        int size = HEAD + columns.size() * COLUMN;
        if (size > bufferLength) {
            return -1;
        }
        offset = Math.max(offset, 0);
        rowCount = Math.max(0, Math.min(rowCount, rows.size() - offset));
        if (recordSize > 0) {
            rowCount = Math.min(rowCount, (bufferLength - size) / recordSize);
        }
        ByteUtils.writeShort(buffer, bufferOffset, columns.size());
        ByteUtils.writeInt(buffer, bufferOffset + 2, Math.max(totalCount, rows.size()));
        ByteUtils.writeShort(buffer, bufferOffset + 6, rowCount);
        int pos = bufferOffset + HEAD;
        for (Map.Entry<Integer, int[]> column : columns.entrySet()) {
            ByteUtils.writeShort(buffer, pos, column.getKey());
            ByteUtils.writeShort(buffer, pos + 2, column.getValue()[1]);
            ByteUtils.writeByte(buffer, pos + 4, column.getValue()[0]);
            pos += COLUMN;
        }
        for (int r = offset; r < offset + rowCount; r++) {
            Map<Integer, byte[]> row = rows.get(r);
            for (Map.Entry<Integer, int[]> column : columns.entrySet()) {
                int width = column.getValue()[1];
                java.util.Arrays.fill(buffer, pos, pos + width, (byte) 0);
                byte[] value = row.get(column.getKey());
                if (value != null) {
                    System.arraycopy(value, 0, buffer, pos, Math.min(width, value.length));
                }
                pos += width;
            }
        }
        return pos - bufferOffset;
    }

    public int save(byte[] buffer, int bufferOffset, int bufferLength) {
        return saveTo(0, rows.size(), buffer, bufferOffset, bufferLength);
    }

    /** Total rows of the whole reply, as its pages announce. */
    public int getTotalCount() {
        return totalCount;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columns.size();
    }

    /** Moves to row; returns it, or -1 when out of range. */
    public int seek(int row) {
        currentRow = (row >= 0 && row < rows.size()) ? row : -1;
        return currentRow;
    }

    public int first() {
        return seek(0);
    }

    public void putString(int key, String value) {
        put(key, 0, (value == null ? "" : value).getBytes(UTF8));
    }

    public void putInt(int key, int value) {
        byte[] bytes = new byte[4];
        ByteUtils.writeInt(bytes, 0, value);
        put(key, 1, bytes);
    }

    /** Sets key in the current row (the first row is made when there is none). */
    private void put(int key, int type, byte[] value) {
        if (rows.isEmpty()) {
            rows.add(new HashMap<Integer, byte[]>());
            currentRow = 0;
        }
        int[] column = columns.get(key);
        if (column != null && column[0] != type) {
            column[0] = type;
            column[1] = 0;
        }
        defineColumn(key, type, value.length);
        rows.get(Math.max(currentRow, 0)).put(key, value);
    }

    private void defineColumn(int key, int type, int width) {
        int[] column = columns.get(key);
        if (column == null) {
            columns.put(key, new int[]{type, width});
        } else if (width > column[1]) {
            column[1] = width;
        }
    }

    public String getString(int key) {
        int[] column = columns.get(key);
        byte[] value = value(key);
        if (column == null || value == null) {
            return "";
        }
        if (column[0] == 1) {
            return Long.toString(readNumber(value));
        }
        return new String(value, 0, ByteUtils.validLength(value, 0, value.length), UTF8);
    }

    public long getLong(int key) {
        int[] column = columns.get(key);
        byte[] value = value(key);
        if (column == null || value == null) {
            return 0;
        }
        if (column[0] == 1) {
            return readNumber(value);
        }
        String text = getString(key).trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public int getInt(int key) {
        return (int) getLong(key);
    }

    private byte[] value(int key) {
        if (currentRow < 0 || currentRow >= rows.size()) {
            return null;
        }
        return rows.get(currentRow).get(key);
    }

    private static long readNumber(byte[] value) {
        switch (value.length) {
            case 1:
                return value[0];
            case 2:
                return ByteUtils.readShort(value, 0);
            case 4:
                return ByteUtils.readInt(value, 0);
            case 8:
                return ByteUtils.readLong(value, 0);
            default:
                return 0;
        }
    }
}

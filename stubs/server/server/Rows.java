/*
 * Part of the trade stand-ins (see StandIn.java): a reply table, rows of numbered fields, that
 * is written as the app's RecordSet (keys up to 100) or ResponsePacket (wide keys) layout through
 * those same classes.
 */
package server;

import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.protocol.ResponsePacket;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Rows {

    /** Rows of key to value: an Integer is a number column, anything else text. */
    public final List<Map<Integer, Object>> rows = new ArrayList<>();
    private Map<Integer, Object> current;

    /** Starts a new row; put adds to it. */
    public Rows row() {
        current = new LinkedHashMap<>();
        rows.add(current);
        return this;
    }

    public Rows put(int key, Object value) {
        if (current == null) {
            row();
        }
        current.put(key, value == null ? "" : value);
        return this;
    }

    public int size() {
        return rows.size();
    }

    private Set<Integer> keys() {
        Set<Integer> keys = new LinkedHashSet<>();
        for (Map<Integer, Object> row : rows) {
            keys.addAll(row.keySet());
        }
        return keys;
    }

    private static boolean isNumber(Object value) {
        return value instanceof Integer;
    }

    /** Column widths: the widest text of each text column, 4 for numbers. */
    private Map<Integer, Integer> widths() {
        Map<Integer, Integer> widths = new LinkedHashMap<>();
        for (int key : keys()) {
            int width = 1;
            boolean number = true;
            for (Map<Integer, Object> row : rows) {
                Object value = row.get(key);
                if (value != null && !isNumber(value)) {
                    number = false;
                    width = Math.max(width, value.toString().getBytes(StandardCharsets.UTF_8).length);
                }
            }
            widths.put(key, number ? -4 : width);
        }
        return widths;
    }

    /** One row as a RecordSet with every column at its width (text zero-padded). */
    private static RecordSet recordRow(Map<Integer, Object> row, Map<Integer, Integer> widths) {
        RecordSet rs = new RecordSet();
        for (Map.Entry<Integer, Integer> column : widths.entrySet()) {
            Object value = row.get(column.getKey());
            if (column.getValue() < 0) {
                rs.putInt(column.getKey(), value == null ? 0 : (Integer) value);
            } else {
                byte[] bytes = new byte[column.getValue()];
                if (value != null) {
                    byte[] text = value.toString().getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(text, 0, bytes, 0, text.length);
                }
                rs.putBytes(column.getKey(), bytes);
            }
        }
        return rs;
    }

    /**
     * The rows as RecordSet pages of at most maxBytes each (one page when they fit); every page
     * has the same columns, so the client merges them.
     */
    public List<byte[]> recordPages(int maxBytes) {
        List<byte[]> pages = new ArrayList<>();
        Map<Integer, Integer> widths = widths();
        byte[] buf = new byte[65536];
        RecordSet page = null;
        int pageSize = 0;
        for (Map<Integer, Object> row : rows) {
            RecordSet one = recordRow(row, widths);
            int len = one.save(buf, 0, buf.length);
            if (page != null && pageSize + len > maxBytes) {
                pages.add(save(page));
                page = null;
            }
            if (page == null) {
                page = new RecordSet();
                page.load(buf, 0, len);
                pageSize = len;
            } else {
                page.merge(buf, 0, len);
                pageSize += len - 7 - 4 * widths.size();
            }
        }
        if (page == null) {
            page = new RecordSet();
        }
        pages.add(save(page));
        return pages;
    }

    /** All rows as one RecordSet body. */
    public byte[] record() {
        List<byte[]> pages = recordPages(Integer.MAX_VALUE);
        return pages.get(0);
    }

    private static byte[] save(RecordSet rs) {
        byte[] buf = new byte[65536];
        int len = rs.save(buf, 0, buf.length);
        byte[] out = new byte[len];
        System.arraycopy(buf, 0, out, 0, len);
        return out;
    }

    /** The rows as one ResponsePacket body (wide keys), for replies the client reads that way. */
    public byte[] packet() {
        ResponsePacket packet = new ResponsePacket();
        byte[] buf = new byte[65536];
        Map<Integer, Integer> widths = widths();
        for (Map<Integer, Object> row : rows) {
            ResponsePacket one = new ResponsePacket();
            for (int key : widths.keySet()) {
                Object value = row.get(key);
                if (widths.get(key) < 0) {
                    one.putInt(key, value == null ? 0 : (Integer) value);
                } else {
                    one.putString(key, value == null ? "" : value.toString());
                }
            }
            int len = one.save(buf, 0, buf.length);
            packet.append(buf, 0, len);
        }
        int len = packet.save(buf, 0, buf.length);
        byte[] out = new byte[len];
        System.arraycopy(buf, 0, out, 0, len);
        return out;
    }
}

/*
 * Stand-in news server (port 20011), the app's mMessageNet. Its items come from the data file
 * stubs/server/news.txt. Replies are record sets (the layout RecordSet.load reads):
 * [145,81] titles of a contract's news (26 type, 27 page, 28 page size, 29 the code) with 21 date,
 * 22 item id, 23 title; [145,82] the text (24) of item 22; [145,114] the news types (32 id, 33 name,
 * 74 count); [145,115] the items of a type (32) from a start (75, from 1), count 76: 23 title, 24 page address, 73 date;
 * [145,110] the notice file (20 name, 21 type 0); [145,111] the notice text itself (plain text,
 * which ProtocolClient keeps whole); [145,116] the notices as an HTML page (22).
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsService implements StandIn.Service {
    static final int PORT = 20011;
    /** Items a page of [145,115]. */
    private static final int PAGE_SIZE = 10;
    private static final String[] TYPES = {"", "交易所公告", "市场动态", "期权学堂"};

    /** One news item of the data file. */
    static final class Item {
        int id;
        int type;
        String code;
        String date;
        String title;
        String text;
    }

    private static List<Item> items;

    /** The items of stubs/server/news.txt (read once). */
    static synchronized List<Item> items() {
        if (items == null) {
            items = new ArrayList<>();
            Path file = Paths.get("stubs", "server", "news.txt");
            try {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|", 5);
                    Item item = new Item();
                    item.id = items.size() + 1;
                    item.type = Integer.parseInt(f[0].trim());
                    item.code = f[1].trim();
                    item.date = f[2].trim();
                    item.title = f[3].trim();
                    item.text = f[4].trim().replace("\\n", "\n");
                    items.add(item);
                }
            } catch (IOException e) {
                System.err.println("stand-in news: no data file " + file.toAbsolutePath());
            }
        }
        return items;
    }

    /** The newest exchange notice's title (the quote login's k38), or "". */
    static String latestNoticeTitle() {
        Item notice = latestNotice();
        return notice == null ? "" : notice.title;
    }

    private static Item latestNotice() {
        Item latest = null;
        for (Item item : items()) {
            if (item.type == 1 && (latest == null || item.date.compareTo(latest.date) > 0)) {
                latest = item;
            }
        }
        return latest;
    }

    @Override
    public void handle(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        if (QuoteService.isHeartbeat(head, body)) {
            return; // not answered, as on the quote server
        }
        if (head.mainType != 145) {
            QuoteService.sendError(session, head, "不支持的请求");
            return;
        }
        RecordSet request = new RecordSet();
        request.load(body, 0, body.length);
        switch (head.childType) {
            case 81:
                titles(session, head, request);
                break;
            case 82:
                detail(session, head, request);
                break;
            case 114:
                types(session, head);
                break;
            case 115:
                typeItems(session, head, request);
                break;
            case 110:
                noticeFile(session, head);
                break;
            case 111:
                noticeText(session, head, request);
                break;
            case 116:
                noticePage(session, head);
                break;
            default:
                QuoteService.sendError(session, head, "不支持的请求");
        }
    }

    /** [145,81]: the items about the contract (its code, or its underlying's), newest first. */
    private void titles(StandIn.Session session, PacketHead head, RecordSet request) throws IOException {
        String code = request.getString(29).trim();
        int type = request.getInt(26);
        Market.Instrument ins = Market.get().find(code);
        String underlying = ins != null && ins.isOption() ? ins.underlying : code;
        Table table = new Table(new int[]{21, 22, 23}, new int[]{0, 0, 0});
        for (Item item : newestFirst()) {
            boolean about = item.code.equals("*") || item.code.equals(code) || item.code.equals(underlying);
            if (about && (type <= 0 || type > 3 || item.type == type || item.type == 2)) {
                table.add(item.date, String.valueOf(item.id), item.title);
            }
        }
        send(session, head, table);
    }

    /** [145,82]: the text of the item whose id is in 22. */
    private void detail(StandIn.Session session, PacketHead head, RecordSet request) throws IOException {
        String id = request.getString(22).trim();
        for (Item item : items()) {
            if (String.valueOf(item.id).equals(id)) {
                Table table = new Table(new int[]{22, 23, 24}, new int[]{0, 0, 0});
                table.add(id, item.title, item.text);
                send(session, head, table);
                return;
            }
        }
        QuoteService.sendError(session, head, "资讯不存在");
    }

    /** [145,114]: the news types with their item counts. */
    private void types(StandIn.Session session, PacketHead head) throws IOException {
        Table table = new Table(new int[]{32, 33, 74}, new int[]{1, 0, 1});
        for (int type = 1; type < TYPES.length; type++) {
            int count = 0;
            for (Item item : items()) {
                if (item.type == type) {
                    count++;
                }
            }
            table.add(type, TYPES[type], count);
        }
        send(session, head, table);
    }

    /** [145,115]: one page of the items of the type in 32, newest first: 75 the start (from 1), 76 the count. */
    private void typeItems(StandIn.Session session, PacketHead head, RecordSet request) throws IOException {
        int type = parse(request.getString(32));
        int start = Math.max(1, request.getInt(75)) - 1;
        int count = request.getInt(76) > 0 ? request.getInt(76) : PAGE_SIZE;
        Table table = new Table(new int[]{23, 24, 73}, new int[]{0, 0, 0});
        int index = 0;
        for (Item item : newestFirst()) {
            if (item.type != type) {
                continue;
            }
            if (index >= start && index < start + count) {
                table.add(item.title, "data:text/html;charset=utf-8," + html(item), item.date);
            }
            index++;
        }
        send(session, head, table);
    }

    /** [145,110]: the notice file there is to fetch: the newest exchange notice. */
    private void noticeFile(StandIn.Session session, PacketHead head) throws IOException {
        Item notice = latestNotice();
        RecordSet reply = new RecordSet();
        reply.putInt(21, 0);
        reply.putString(20, notice == null ? "" : "notice" + notice.id);
        QuoteService.sendRecordSet(session, head, reply);
    }

    /** [145,111]: the text of the notice file named in 20. */
    private void noticeText(StandIn.Session session, PacketHead head, RecordSet request) throws IOException {
        String name = request.getString(20).trim();
        for (Item item : items()) {
            if (("notice" + item.id).equals(name)) {
                byte[] text = (item.title + "\n" + item.text).getBytes(StandardCharsets.UTF_8);
                QuoteService.send(session, head, text, 0, 1, 0);
                return;
            }
        }
        QuoteService.sendError(session, head, "通告不存在");
    }

    /** [145,116]: the exchange notices as one HTML page. */
    private void noticePage(StandIn.Session session, PacketHead head) throws IOException {
        StringBuilder page = new StringBuilder("<html><body>");
        for (Item item : newestFirst()) {
            if (item.type == 1) {
                page.append(html(item));
            }
        }
        page.append("</body></html>");
        RecordSet reply = new RecordSet();
        reply.putString(22, page.toString());
        QuoteService.sendRecordSet(session, head, reply);
    }

    private static String html(Item item) {
        return "<h3>" + item.title + "</h3><p>" + item.date + "</p><p>" + item.text.replace("\n", "<br/>") + "</p>";
    }

    private static List<Item> newestFirst() {
        List<Item> list = new ArrayList<>(items());
        list.sort((a, b) -> b.date.compareTo(a.date));
        return list;
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void send(StandIn.Session session, PacketHead head, Table table) throws IOException {
        QuoteService.send(session, head, table.bytes(), 0, 1, 0);
    }

    /** A record set of several rows in RecordSet's layout: text (type 0, UTF-8) or int (type 1) columns. */
    static final class Table {
        private final int[] keys;
        private final int[] types;
        private final List<Object[]> rows = new ArrayList<>();

        Table(int[] keys, int[] types) {
            this.keys = keys;
            this.types = types;
        }

        void add(Object... row) {
            rows.add(row);
        }

        byte[] bytes() {
            int[] widths = new int[keys.length];
            for (int c = 0; c < keys.length; c++) {
                widths[c] = types[c] == 1 ? 4 : 1;
                for (Object[] row : rows) {
                    if (types[c] == 0) {
                        widths[c] = Math.max(widths[c], row[c].toString().getBytes(StandardCharsets.UTF_8).length + 1);
                    }
                }
            }
            int recordSize = Arrays.stream(widths).sum();
            byte[] out = new byte[7 + keys.length * 4 + recordSize * rows.size()];
            ByteUtils.writeByte(out, 0, keys.length);
            ByteUtils.writeShort(out, 1, rows.size());
            ByteUtils.writeShort(out, 3, 0);
            ByteUtils.writeShort(out, 5, rows.size());
            int pos = 7;
            for (int c = 0; c < keys.length; c++) {
                ByteUtils.writeByte(out, pos, keys[c]);
                ByteUtils.writeShort(out, pos + 1, widths[c]);
                ByteUtils.writeByte(out, pos + 3, types[c]);
                pos += 4;
            }
            for (Object[] row : rows) {
                for (int c = 0; c < keys.length; c++) {
                    if (types[c] == 1) {
                        ByteUtils.writeInt(out, pos, ((Number) row[c]).intValue());
                    } else {
                        byte[] text = row[c].toString().getBytes(StandardCharsets.UTF_8);
                        System.arraycopy(text, 0, out, pos, text.length);
                    }
                    pos += widths[c];
                }
            }
            return out;
        }
    }
}

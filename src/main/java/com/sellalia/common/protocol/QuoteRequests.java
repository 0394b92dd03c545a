/*
 * Static helpers that each encode one query packet and send it through a ProtocolClient. Each
 * method picks a field id list, either fixed or built from the caller's list, usually stores a
 * type number in client.retryCount, and passes sessionId and the post-incremented serialNo to a
 * PacketBuilder method. That method encodes into a fresh 9000-byte array and returns the length,
 * and sendData sends that many bytes from offset 0. Because serialNo++ hands the builder the
 * current value, consecutive calls on one client carry successive serial numbers.
 * sendPositionQuery27, sendIndexQuery26, sendCodeNameQuery10 and sendRawQuery store nothing in
 * retryCount, so they send the value the previous call left.
 */
package com.sellalia.common.protocol;

import com.sellalia.common.bean.AccountBean;
import com.sellalia.common.bean.BoardRequest;
import com.sellalia.common.bean.HybjRequest;
import com.sellalia.common.bean.LoginBean;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.PushBean;
import com.sellalia.common.bean.QuoteBean;
import com.sellalia.common.bean.RawRequest;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.utils.LogUtils;

import java.util.Iterator;
import java.util.List;

public class QuoteRequests {

    /**
     * Each method logs its query label under this tag.
     */
    private static final String TAG = QuoteRequests.class.getSimpleName();

    public static void sendQuery32(ProtocolClient client, LoginBean loginBean) {
        LogUtils.info(TAG, "[145,32]");
        // valSize is passed as 0 by every method in this class.
        int len = 0, valSize = 0;
        byte[] data = new byte[9000];
        // The same ten ids serve as both the key list and the field list, so keySize and
        // fieldCount are both 10.
        byte[] fieldIdList = new byte[]{1, 2, 3, 4, 5, 6, 16, 17, 29, 28};
        int keySize = fieldIdList.length;
        int fieldCount = fieldIdList.length;
        // The stored number matches the one in the log label and is passed to the builder as an
        // argument.
        client.retryCount = 32;
        len = PacketBuilder.buildLoginPacket(client.sessionId, client.serialNo++, client.retryCount, loginBean, keySize, fieldIdList, fieldCount, fieldIdList, data, valSize);
        client.sendData(data, 0, len);
    }

    /**
     * Quote query with eight fixed fields and no separate key list.
     */
    public static void sendTradeQuery33(ProtocolClient client, QuoteBean quoteBean) {
        LogUtils.info(TAG, "[145,33]");
        int len = 0, valSize = 0;
        byte[] data = new byte[9000];
        byte[] fieldIdList = new byte[]{1, 2, 3, 4, 5, 9, 0x14, 0x16};
        int fieldCount = fieldIdList.length;
        client.retryCount = 33;
        len = PacketBuilder.buildQuotePacket(client.sessionId, client.serialNo++, client.retryCount, quoteBean, fieldCount, fieldIdList, data, valSize);
        client.sendData(data, 0, len);
    }

    /**
     * Account query with seven fixed fields, sent in array order.
     */
    public static void sendStockListQuery14(ProtocolClient client, AccountBean accountBean) {
        LogUtils.info(TAG, "[145,14]");
        int len = 0, valSize = 0;
        byte[] data = new byte[9000];
        byte[] fieldIdList = new byte[]{6, 2, 4, 9, 7, 8, 3};
        int fieldCount = fieldIdList.length;
        client.retryCount = 14;
        len = PacketBuilder.buildAccountPacket(client.sessionId, client.serialNo++, client.retryCount, accountBean, fieldCount, fieldIdList, data, valSize);
        client.sendData(data, 0, len);
    }

    public static void sendStockCodeListQuery(ProtocolClient client, List<SecurityInfo> securityInfoList, List<Integer> hashMap) {
        LogUtils.info(TAG, "[145,36]");
        int len = 0, valSize = 0;
        byte[] data = new byte[9000];

        // A null or empty id list sends nothing and leaves serialNo and retryCount untouched.
        if (hashMap == null || hashMap.size() == 0) {
            return;
        }
        byte[] fieldIdList = new byte[hashMap.size()];

        int i = 0;
        Iterator it = hashMap.iterator();
        while (it.hasNext()) {
            // Each Integer is unboxed and narrowed to a byte, so values outside -128..127 wrap
            // (200 becomes -56), and a null element throws NullPointerException.
            fieldIdList[i++] = (byte) ((int) it.next());
        }

        int fieldCount = fieldIdList.length;
        client.retryCount = 36;
        // securityInfoList must be non-null because its size is read here.
        len = PacketBuilder.buildPositionListPacket(client.sessionId, client.serialNo++, client.retryCount, securityInfoList, securityInfoList.size(), fieldCount, fieldIdList, data, valSize);
        client.sendData(data, 0, len);
    }

    public static void sendBlockQuery12(ProtocolClient client, List<ZxStockInfo> zxStockInfoList, List<Integer> hashMap) {
        LogUtils.info(TAG, "[145,12]");
        int len = 0, valSize = 0;
        byte[] data = new byte[9000];
        // hashMap must be non-null. The array holds eight fixed ids followed by the caller's ids,
        // so three caller ids give 11 entries, and duplicates are kept.
        byte[] fieldIdList = new byte[hashMap.size() + 8];
        int index = 0;
        fieldIdList[index++] = (byte) 1;
        fieldIdList[index++] = (byte) 9;
        fieldIdList[index++] = (byte) 10;
        fieldIdList[index++] = (byte) 11;
        fieldIdList[index++] = (byte) 19;
        fieldIdList[index++] = (byte) 22;
        fieldIdList[index++] = (byte) 32;
        fieldIdList[index++] = (byte) -68;

        Iterator it = hashMap.iterator();
        while (it.hasNext()) {
            fieldIdList[index++] = (byte) ((int) it.next());
        }

        // The key list and the field list are the same array, so both counts equal its length.
        int keySize = fieldIdList.length;
        int fieldCount = fieldIdList.length;
        client.retryCount = 12;
        len = PacketBuilder.buildStockListPacket(client.sessionId, client.serialNo++, client.retryCount, zxStockInfoList, zxStockInfoList.size(), keySize, fieldIdList, fieldCount, fieldIdList, data, valSize);
        client.sendData(data, 0, len);
    }

    public static void sendBoardQuery29(ProtocolClient client, BoardRequest boardRequest, List<Integer> hashMap) {
        LogUtils.info(TAG, "[145,29]");
        int len = 0, valSize = 0;

        // Only null is rejected; an empty list still sends a query with a field count of 0.
        if (hashMap == null) {
            return;
        }

        byte[] data = new byte[9000];
        byte[] fieldIdList = new byte[hashMap.size()];

        int i = 0;
        Iterator it = hashMap.iterator();
        while (it.hasNext()) {
            fieldIdList[i++] = (byte) ((int) it.next());
        }

        int fieldCount = fieldIdList.length;
        client.retryCount = 29;
        len = PacketBuilder.buildBusinessPacket(client.sessionId, client.serialNo++, client.retryCount, boardRequest, fieldCount, fieldIdList, data, valSize);
        client.sendData(data, 0, len);
    }

    public static void sendMarketQuery28(ProtocolClient client, HybjRequest hybjRequest, List<Integer> hashMap) {
        LogUtils.info(TAG, "[145,28]");
        int len = 0, valSize = 0;
        byte[] data = new byte[9000];
        // Same layout as sendBlockQuery12, eight fixed ids and then the caller's ids, but the
        // first fixed id differs.
        byte[] fieldIdList = new byte[hashMap.size() + 8];
        int index = 0;
        fieldIdList[index++] = (byte) -93;
        fieldIdList[index++] = (byte) 9;
        fieldIdList[index++] = (byte) 10;
        fieldIdList[index++] = (byte) 11;
        fieldIdList[index++] = (byte) 19;
        fieldIdList[index++] = (byte) 22;
        fieldIdList[index++] = (byte) 32;
        fieldIdList[index++] = (byte) -68;

        Iterator it = hashMap.iterator();
        while (it.hasNext()) {
            fieldIdList[index++] = (byte) ((int) it.next());
        }

        int keySize = fieldIdList.length;
        int fieldCount = fieldIdList.length;
        client.retryCount = 28;
        len = PacketBuilder.buildHybjPacket(client.sessionId, client.serialNo++, client.retryCount, hybjRequest, keySize, fieldIdList, fieldCount, fieldIdList, data, valSize);
        client.sendData(data, 0, len);
    }

    public static void sendSortQuery17(ProtocolClient client, PushBean pushBean, List<Integer> hashMap) {
        LogUtils.info(TAG, "[145,17] 请求排名数据");
        int len = 0, valSize = 0;
        byte[] data = new byte[9000];
        // Nine fixed ids come first: sendBlockQuery12's eight plus one more at the end.
        byte[] fieldIdList = new byte[hashMap.size() + 9];
        int index = 0;
        fieldIdList[index++] = (byte) 1;
        fieldIdList[index++] = (byte) 9;
        fieldIdList[index++] = (byte) 10;
        fieldIdList[index++] = (byte) 11;
        fieldIdList[index++] = (byte) 19;
        fieldIdList[index++] = (byte) 22;
        fieldIdList[index++] = (byte) 32;
        fieldIdList[index++] = (byte) -68;
        fieldIdList[index++] = (byte) -93;
        Iterator it = hashMap.iterator();
        while (it.hasNext()) {
            fieldIdList[index++] = (byte) ((int) it.next());
        }

        int keySize = fieldIdList.length;
        int fieldCount = fieldIdList.length;
        client.retryCount = 17;
        len = PacketBuilder.buildPushPacket(client.sessionId, client.serialNo++, client.retryCount, pushBean, keySize, fieldIdList, fieldCount, fieldIdList, data, valSize);
        client.sendData(data, 0, len);
    }

    /**
     * 按指定字段请求排名数据
     */
    public static void sendSortQueryRaw(ProtocolClient client, PushBean pushBean, int retryCount, byte[] fieldIdList, byte[] fieldearnIDList) {
        int len = 0, valSize = 0;
        byte[] data = new byte[9000];

        // The bean fields are cast to int only for this log line.
        LogUtils.info(TAG, "[145,17]--->market" + (int) pushBean.market + ", stocktype = " + (int) pushBean.stockType + ", sorttype = " + (int) pushBean.sortType + ", start = " + (int) pushBean.start + ", num = " + (int) pushBean.num);
        client.retryCount = retryCount;
        // Unlike sendSortQuery17, the caller picks retryCount and both lists: fieldearnIDList
        // fills the key position and fieldIdList the field position, each with its own length.
        len = PacketBuilder.buildPushPacket(client.sessionId, client.serialNo++, client.retryCount, pushBean, fieldearnIDList.length, fieldearnIDList, fieldIdList.length, fieldIdList, data, valSize);
        client.sendData(data, 0, len);
    }

    public static int sendCodeQuery19(ProtocolClient client, String code) {
        // Returns 0 whatever happens in the send.
        LogUtils.info(TAG, "[145,11]--->code" + code);
        int len = 0, valSize = 0;
        byte[] data = new byte[9000];
        client.retryCount = 19;
        // Only the code string is encoded, with no field list.
        len = PacketBuilder.buildRegisterPacket(client.sessionId, client.serialNo++, client.retryCount, code, data, valSize);
        client.sendData(data, 0, len);
        return 0;
    }

    public static int sendCodeMarketQuery11(ProtocolClient client, String code, byte[] fieldIdList) {
        LogUtils.info(TAG, "[145,11]--->code:" + code + " market num:" + fieldIdList.length);
        int len = 0, valSize = 0;
        byte[] data = new byte[9000];
        client.retryCount = 11;
        // The length of fieldIdList is logged as the market count and is sent along with the code.
        len = PacketBuilder.buildUnregisterPacket(client.sessionId, client.serialNo++, client.retryCount, code, fieldIdList, data, valSize);
        client.sendData(data, 0, len);
        return 0;
    }

    /**
     * 板块下股票请求查询
     */
    public static int sendBoardPageQuery24(ProtocolClient client, String listComp, int stocktype, int flag_ts, int startpos, int num, byte[] stock_fields) {
        int len = 0, valSize = 0;
        byte[] data = new byte[9000];
        // retryCount is set to 24 here.
        client.retryCount = 24;
        // serialNo is read by the builder and then incremented, as in the other queries.
        LogUtils.info(TAG, "[145,24]--->boardID" + listComp + ", stocktype = " + stocktype + ", flag_ts = " + flag_ts + ", startpos = " + startpos + ", num = " + num);
        // An empty string goes in the slot between num and the field count, and stock_fields must
        // be non-null because its length is read.
        len = PacketBuilder.buildStatusPacket(client.sessionId, client.serialNo++, client.retryCount, listComp, stocktype, flag_ts, startpos, num, "", stock_fields.length, stock_fields, data, valSize);
        client.sendData(data, 0, len);
        return 0;
    }

    public static void sendPositionQuery27(ProtocolClient client, MenuItem menuItem, List<Integer> hashMap, boolean isQuery) {
        LogUtils.info(TAG, "[145,27]");
        int len = 0, valSize = 0;
        byte[] data = new byte[9000];
        // Ten fixed ids come first, then the caller's ids. hashMap must be non-null even when
        // isQuery is false, because the list is built before that flag is checked.
        byte[] fieldIdList = new byte[hashMap.size() + 10];
        int index = 0;
        fieldIdList[index++] = (byte) -93;
        fieldIdList[index++] = (byte) 9;
        fieldIdList[index++] = (byte) 10;
        fieldIdList[index++] = (byte) 11;
        fieldIdList[index++] = (byte) 19;
        fieldIdList[index++] = (byte) 31;
        fieldIdList[index++] = (byte) 22;
        fieldIdList[index++] = (byte) 32;
        fieldIdList[index++] = (byte) -68;
        fieldIdList[index++] = (byte) -86;

        Iterator it = hashMap.iterator();
        while (it.hasNext()) {
            fieldIdList[index++] = (byte) ((int) it.next());
        }

        // With isQuery false, both counts are 0 and both arrays are null, so the list built above
        // is not sent.
        len = PacketBuilder.buildNoticePacket(client.sessionId, client.serialNo++, client.retryCount,
                menuItem, isQuery ? fieldIdList.length : 0, isQuery ? fieldIdList : null, isQuery ? fieldIdList.length : 0, !isQuery ? null : fieldIdList, data, valSize);
        client.sendData(data, 0, len);
    }

    public static void sendIndexQuery26(ProtocolClient client, int startPos, int request_num) {
        LogUtils.info(TAG, "[145,26]");
        int valSize = 0;

        byte[] data = new byte[9000];
        // The builder's returned length goes straight to sendData. Only the start position and the
        // count are encoded, with no field list.
        client.sendData(data, 0, PacketBuilder.buildShortPacket(client.sessionId, client.serialNo++, client.retryCount, startPos, request_num, data, valSize));
    }

    public static void sendCodeNameQuery10(ProtocolClient client, int listtype, String entrust_prop) {
        LogUtils.info(TAG, "[145,10]");
        int valSize = 0;
        byte[] data = new byte[9000];
        // This fixed list has 56 entries, and 83 and 84 each appear twice; the array is sent as
        // is, so both copies go out.
        byte[] fieldIdList = new byte[]{1, 2, 3, 4, 5, 7, 62, 75, 83, 84, 9, 10, 32, 14, 15, 8, 27, 29, 18, 17, 23, 19, -66, -67, 74, 70, 71, -93, 60, 61, 72, 73, -73, -79, -96, 6, -85, -84, -83, -82, -81, -80, -78, -77, -76, -75, -74, 11, 85, 83, 84, 80, 40, 25, 24, 22};
        client.sendData(data, 0, PacketBuilder.buildNamedPacket(client.sessionId, client.serialNo++, client.retryCount, listtype, entrust_prop, fieldIdList.length, fieldIdList, fieldIdList.length, fieldIdList, data, valSize));
    }

    public static void sendRawQuery(ProtocolClient client, RawRequest rawRequest) {
        byte[] data = new byte[9000];
        // The RawRequest is passed whole, with no field list and no valSize argument.
        client.sendData(data, 0, PacketBuilder.buildUserInfoPacket(client.sessionId, client.serialNo++, client.retryCount, rawRequest, data));
    }
}

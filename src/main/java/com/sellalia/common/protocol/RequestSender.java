/*
 * Sends record-set requests. Each public method fills a RecordSet through RequestBuilder and
 * passes it to sendPacket with a main type of 144 or 145 and a child type. sendPacket stores both
 * types on the client, saves the record set into a 1024-byte array, has PacketCodec.buildPacket
 * frame it in place, and sends the framed bytes from offset 0.
 */
package com.sellalia.common.protocol;

import com.sellalia.common.bean.AccountRequest;
import com.sellalia.common.bean.ConfigParams;
import com.sellalia.common.bean.HqLoginRequest;
import com.sellalia.news.NewsParams;
import com.sellalia.utils.LogUtils;

public class RequestSender {

    private static final String TAG = RequestSender.class.getSimpleName();

    /**
     * Main type 144, child type 7; always returns 0.
     */
    public static int sendStockItemRequest(ProtocolClient client, HqLoginRequest request) {
        RecordSet data = RequestBuilder.buildHqLoginRequest(request);
        sendPacket(client, data, 144, 0x07);
        return 0;
    }

    /**
     * Main type 144, child type 6; always returns 0.
     */
    public static int sendAccountRequest(ProtocolClient client, AccountRequest request) {
        RecordSet data = RequestBuilder.buildDeviceLoginRequest(request);
        sendPacket(client, data, 144, 0x06);
        return 0;
    }

    /**
     * Sends a RecordSet with nothing added, so the body carries no fields.
     */
    public static void sendEmptyRequest(ProtocolClient client) {
        RecordSet data = new RecordSet();
        sendPacket(client, data, 145, 116);
    }

    public static void sendStringIntRequest(ProtocolClient client, String name, int value) {
        RecordSet data = RequestBuilder.buildStringTypeRequest(name, value);
        sendPacket(client, data, 145, 111);
    }

    public static void sendIntRequest(ProtocolClient client, int value) {
        RecordSet data = RequestBuilder.buildTypeRequest(value);
        sendPacket(client, data, 145, 110);
    }

    public static void sendNewsRequest(ProtocolClient client, NewsParams params) {
        RecordSet data = RequestBuilder.buildNewsRequest(params);
        sendPacket(client, data, 145, 81);
    }

    public static void sendStringRequest(ProtocolClient client, String value) {
        RecordSet data = RequestBuilder.buildStringRequest(value);
        sendPacket(client, data, 145, 82);
    }

    /**
     * A null client only logs, and nothing is saved or sent. The main and child types are set on
     * the client before the body is framed.
     */
    private static void sendPacket(ProtocolClient client, RecordSet data, int mainType, int childType) {
        LogUtils.info(TAG, "开始请求--->[" + mainType + "," + childType + "]");
        if (client == null) {
            LogUtils.error(TAG, "sendMdbf--->GlobalNet=null");
            return;
        }
        client.setMainType(mainType);
        client.setChildType(childType);

        // The first 16 bytes are kept free for PacketCodec.buildPacket, and the record set is saved
        // after them into the remaining 1008 bytes. The packet is header plus body: a 40-byte body
        // gives 56 bytes, and that becomes the length sent.
        int start = 16;
        byte[] content = new byte[1024];
        // save is given the 1008 bytes after the gap as its limit.
        int length = data.save(content, start, content.length - start);
        // 负数长度表示保存失败，原样传给发送
        if (length >= 0) {
            // The length passed in covers the gap plus the body. The zero arguments are the same
            // for every request sent through here.
            length = PacketCodec.buildPacket(mainType, childType, 0, 0, 0, content, 0, length + start, 0);
        }
        client.sendData(content, 0, length);
    }

    public static void sendRequestById(ProtocolClient client, int type) {
        // The body is built from type alone and sent as main type 145, child type 114.
        RecordSet data = RequestBuilder.buildIntRequest(type);
        sendPacket(client, data, 145, 114);
    }

    public static void sendOrderRequest(ProtocolClient client, ConfigParams params) {
        // Main type 145, child type 115.
        RecordSet data = RequestBuilder.buildConfigRequest(params);
        sendPacket(client, data, 145, 115);
    }
}

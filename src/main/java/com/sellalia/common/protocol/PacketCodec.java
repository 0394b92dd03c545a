package com.sellalia.common.protocol;

/**
 * Frames packets: writes the PacketHead in front of a body and checks a received head.
 */
public final class PacketCodec {

    private PacketCodec() {
    }

    /**
     * Writes a request head at ofs. length is head plus body (the body already sits at ofs + 16,
     * encrypted when crypt is 1). Returns length, the bytes to send, or -1 when it is too short.
     */
    public static int buildPacket(int mainType, int childType, int pageId, int sessionId, int requestCode,
                                  byte[] buf, int ofs, int length, int crypt) {
        if (length < PacketHead.SIZE) {
            return -1;
        }
        PacketHead head = new PacketHead();
        head.mainType = mainType;
        head.childType = childType;
        head.pageId = pageId;
        head.sessionId = sessionId;
        head.requestCode = requestCode;
        head.crypt = crypt;
        head.packageNo = 0;
        head.packageNum = 1;
        head.dataLength = length - PacketHead.SIZE;
        head.write(buf, ofs);
        return length;
    }

    /**
     * Reads the head at the start of buf, of which len bytes are received. Returns 16 plus the
     * body length when the whole packet is there, 0 when more bytes are needed, and -1 when the
     * head is corrupt.
     */
    public static int checkData(byte[] buf, int len, PacketHead head) {
        if (len < PacketHead.SIZE) {
            return 0;
        }
        if (!head.read(buf, 0)) {
            return -1;
        }
        int total = PacketHead.SIZE + head.dataLength;
        return len < total ? 0 : total;
    }
}

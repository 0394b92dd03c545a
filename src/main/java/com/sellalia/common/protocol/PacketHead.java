package com.sellalia.common.protocol;

/**
 * The 16-byte head in front of every packet, in both directions (little-endian):
 * <pre>
 *  0  mainType      1 byte
 *  1  childType     1 byte
 *  2  pageId        1 byte (1 marks a heartbeat)
 *  3  flags         bits 0-1 crypt, 2-3 zip, 4-5 responseMode, 6 errorFlag, 7 unused
 *  4  sessionId     4 bytes
 *  8  requestCode   2 bytes
 * 10  errorCode     1 byte
 * 11  check         1 byte: the sum of the other 15 bytes
 * 12  packageNo     1 byte (0-based page of a reply)
 * 13  packageNum    1 byte (pages of the reply)
 * 14  dataLength    2 bytes: length of the body that follows
 * </pre>
 * crypt 1: body encrypted with Crypto; zip 1: body compressed with Decompressor; responseMode 2:
 * a pushed quote; errorFlag 1: the body is an error text; unused 1: the body is a ResponsePacket.
 */
public class PacketHead {
    public static final int SIZE = 16;

    public int mainType;
    public int childType;
    public int pageId;
    public int crypt;
    public int zip;
    public int responseMode;
    public int errorFlag;
    public int unused;
    public int sessionId;
    public int requestCode;
    public int errorCode;
    public int packageNo;
    public int packageNum = 1;
    public int dataLength;

    /** Writes the head at offset. */
    public void write(byte[] buf, int offset) {
        ByteUtils.writeByte(buf, offset, mainType);
        ByteUtils.writeByte(buf, offset + 1, childType);
        ByteUtils.writeByte(buf, offset + 2, pageId);
        ByteUtils.writeByte(buf, offset + 3, (crypt & 3) | ((zip & 3) << 2) | ((responseMode & 3) << 4)
                | ((errorFlag & 1) << 6) | ((unused & 1) << 7));
        ByteUtils.writeInt(buf, offset + 4, sessionId);
        ByteUtils.writeShort(buf, offset + 8, requestCode);
        ByteUtils.writeByte(buf, offset + 10, errorCode);
        ByteUtils.writeByte(buf, offset + 12, packageNo);
        ByteUtils.writeByte(buf, offset + 13, packageNum);
        ByteUtils.writeShort(buf, offset + 14, dataLength);
        ByteUtils.writeByte(buf, offset + 11, checkSum(buf, offset));
    }

    /** Reads the head at offset; returns false when its check byte does not match. */
    public boolean read(byte[] buf, int offset) {
        mainType = buf[offset] & 0xFF;
        childType = buf[offset + 1] & 0xFF;
        pageId = buf[offset + 2] & 0xFF;
        int flags = buf[offset + 3] & 0xFF;
        crypt = flags & 3;
        zip = (flags >> 2) & 3;
        responseMode = (flags >> 4) & 3;
        errorFlag = (flags >> 6) & 1;
        unused = (flags >> 7) & 1;
        sessionId = ByteUtils.readInt(buf, offset + 4);
        requestCode = ByteUtils.readShort(buf, offset + 8) & 0xFFFF;
        errorCode = buf[offset + 10] & 0xFF;
        packageNo = buf[offset + 12] & 0xFF;
        packageNum = buf[offset + 13] & 0xFF;
        dataLength = ByteUtils.readShort(buf, offset + 14) & 0xFFFF;
        return (buf[offset + 11] & 0xFF) == checkSum(buf, offset);
    }

    private static int checkSum(byte[] buf, int offset) {
        int sum = 0;
        for (int i = 0; i < SIZE; i++) {
            if (i != 11) {
                sum += buf[offset + i] & 0xFF;
            }
        }
        return sum & 0xFF;
    }
}

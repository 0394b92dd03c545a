package com.sellalia.common.protocol;

/**
 * Reads and writes numbers in byte arrays. Every multi-byte value on the wire (packet heads,
 * record sets, quote layouts) is little-endian: the lowest byte comes first.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static byte readByte(byte[] src, int offset) {
        return src[offset];
    }

    public static short readShort(byte[] src, int offset) {
        return (short) ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8));
    }

    public static char readChar(byte[] src, int offset) {
        return (char) readShort(src, offset);
    }

    public static int readInt(byte[] src, int offset) {
        return (src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24);
    }

    public static long readLong(byte[] src, int offset) {
        return (readInt(src, offset) & 0xFFFFFFFFL) | ((long) readInt(src, offset + 4) << 32);
    }

    public static double readDouble(byte[] src, int offset) {
        return Double.longBitsToDouble(readLong(src, offset));
    }

    /** Same as readInt. */
    public static int bytesToInt(byte[] src, int offset) {
        return readInt(src, offset);
    }

    public static void writeByte(byte[] dest, int offset, int value) {
        dest[offset] = (byte) value;
    }

    public static void writeShort(byte[] dest, int offset, int value) {
        dest[offset] = (byte) value;
        dest[offset + 1] = (byte) (value >> 8);
    }

    public static void writeChar(byte[] dest, int offset, char value) {
        writeShort(dest, offset, value);
    }

    public static void writeInt(byte[] dest, int offset, int value) {
        writeShort(dest, offset, value);
        writeShort(dest, offset + 2, value >> 16);
    }

    public static void writeLong(byte[] dest, int offset, long value) {
        writeInt(dest, offset, (int) value);
        writeInt(dest, offset + 4, (int) (value >> 32));
    }

    public static void writeDouble(byte[] dest, int offset, double value) {
        writeLong(dest, offset, Double.doubleToLongBits(value));
    }

    /** Copies length bytes of src from srcOffset to dest at destOffset. */
    public static void writeBytes(byte[] dest, int destOffset, byte[] src, int srcOffset, int length) {
        System.arraycopy(src, srcOffset, dest, destOffset, length);
    }

    /** Same as writeBytes: destination first. */
    public static void copyBytes(byte[] dest, int destOffset, byte[] src, int srcOffset, int length) {
        writeBytes(dest, destOffset, src, srcOffset, length);
    }

    /** Same as writeByte. */
    public static void putByte(byte[] dest, int offset, int value) {
        writeByte(dest, offset, value);
    }

    /** Same as writeShort. */
    public static void putShort(byte[] dest, int offset, int value) {
        writeShort(dest, offset, value);
    }

    /** Same as writeInt. */
    public static void putInt(byte[] dest, int offset, int value) {
        writeInt(dest, offset, value);
    }

    /** Bit index (0 = lowest) of value, as 0 or 1. */
    public static byte getBit(int value, int index) {
        return (byte) ((value >> index) & 1);
    }

    /** Length of the text in a fixed-width field of at most maxLength bytes: up to its first 0. */
    public static int validLength(byte[] src, int offset, int maxLength) {
        int length = 0;
        while (length < maxLength && offset + length < src.length && src[offset + length] != 0) {
            length++;
        }
        return length;
    }
}

package com.sellalia.common.protocol;

/**
 * Growable byte buffer used by FieldWriter: data holds size valid bytes.
 */
public class ByteStore {
    public byte[] data;
    public int size;

    public ByteStore() {
        data = new byte[256];
        size = 0;
    }

    public byte[] getData() {
        return data;
    }

    public void clear() {
        java.util.Arrays.fill(data, 0, size, (byte) 0);
        size = 0;
    }

    /** Appends the first length bytes of src; one zero byte always stays free after the data. */
    public void append(byte[] src, int length) {
        if (length <= 0) {
            return;
        }
        if (size + length + 1 > data.length) {
            byte[] grown = new byte[Math.max(data.length * 2, size + length + 1)];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
        System.arraycopy(src, 0, data, size, length);
        size += length;
    }
}

package com.sellalia.common.protocol;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Compressed bodies (head zip 1) are zlib streams (java.util.zip).
 */
public class Decompressor {

    /**
     * Expands the zlib stream in the first length bytes of src into dest, at most maxLength bytes.
     * Returns the expanded length, or -1 when the data is corrupt or does not fit.
     */
    public int decompress(byte[] src, int length, byte[] dest, int maxLength) {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(src, 0, length);
            int size = inflater.inflate(dest, 0, Math.min(maxLength, dest.length));
            return inflater.finished() ? size : -1;
        } catch (DataFormatException e) {
            return -1;
        } finally {
            inflater.end();
        }
    }

    /**
     * Compresses the first length bytes of src into dest, at most maxLength bytes. Returns the
     * compressed length, or -1 when it does not fit.
     */
    public int compress(byte[] src, int length, byte[] dest, int maxLength) {
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(src, 0, length);
            deflater.finish();
            int size = deflater.deflate(dest, 0, Math.min(maxLength, dest.length));
            return deflater.finished() ? size : -1;
        } finally {
            deflater.end();
        }
    }
}

package com.sellalia.common.protocol;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Body cipher of every client and server: AES-128 in CBC mode with PKCS#5 padding. An encrypted
 * body is a random 16-byte IV followed by the cipher text, so it is 17 to 32 bytes longer than the
 * plain body. A key is the first 16 bytes of the given array (zero-filled when shorter).
 */
public final class Crypto {

    /** Key of the quote server's encrypted bodies. */
    public static final byte[] KEY = "QLQuoteBodyKey01".getBytes();
    /** Key of the 144/20 and 144/21 replies, which come before any session key. */
    public static final byte[] SYSTEM_KEY = "QLSystemLogin002".getBytes();
    /** Key of the trade connect request (146/0), which starts the key exchange. */
    public static final byte[] DEFAULT_KEY = "QLTradeConnect03".getBytes();

    private static final int BLOCK = 16;
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    /**
     * Encrypts srcLength bytes of src into dest at destOffset (the ranges may overlap). Returns the
     * encrypted length, -1 when it does not fit in destCapacity bytes, -2 on a cipher failure.
     */
    public static int encrypt(byte[] src, int srcOffset, int srcLength, byte[] dest, int destOffset,
                              long destCapacity, byte[] key) {
        try {
            byte[] iv = new byte[BLOCK];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
            byte[] out = cipher.doFinal(src, srcOffset, srcLength);
            if (BLOCK + out.length > destCapacity) {
                return -1;
            }
            System.arraycopy(iv, 0, dest, destOffset, BLOCK);
            System.arraycopy(out, 0, dest, destOffset + BLOCK, out.length);
            return BLOCK + out.length;
        } catch (Exception e) {
            return -2;
        }
    }

    /**
     * Decrypts srcLength bytes of src (IV and cipher text) into dest at destOffset (the ranges may
     * overlap). Returns the plain length, -1 for a malformed or too long input, -2 when the key does
     * not fit.
     */
    public static int decrypt(byte[] src, int srcOffset, int srcLength, byte[] dest, int destOffset,
                              int destCapacity, byte[] key) {
        if (srcLength < 2 * BLOCK || srcLength % BLOCK != 0) {
            return -1;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(src, srcOffset, BLOCK));
            byte[] out = cipher.doFinal(src, srcOffset + BLOCK, srcLength - BLOCK);
            if (out.length > destCapacity) {
                return -1;
            }
            System.arraycopy(out, 0, dest, destOffset, out.length);
            return out.length;
        } catch (Exception e) {
            return -2;
        }
    }

    /**
     * Mixes length bytes of data into the key: its first keyLength bytes become those of
     * SHA-256(key, data). Both ends apply the same steps, so they reach the same session key.
     */
    public static void deriveKey(byte[] data, int length, byte[] key, int keyLength) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(key, 0, keyLength);
            digest.update(data, 0, length);
            System.arraycopy(digest.digest(), 0, key, 0, keyLength);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fills the first length bytes of buf with random letters and digits (never a zero byte). */
    public static void fillRandom(byte[] buf, int length) {
        for (int i = 0; i < length; i++) {
            buf[i] = (byte) CHARS.charAt(RANDOM.nextInt(CHARS.length()));
        }
    }

    private static SecretKeySpec keySpec(byte[] key) {
        byte[] bytes = new byte[BLOCK];
        System.arraycopy(key, 0, bytes, 0, Math.min(key.length, BLOCK));
        return new SecretKeySpec(bytes, "AES");
    }
}

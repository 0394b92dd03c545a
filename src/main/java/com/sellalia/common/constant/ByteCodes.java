/*
 * Holds two fixed byte-code tables as shared public static arrays.
 */
package com.sellalia.common.constant;

public class ByteCodes {
	public final static byte[] firstCodes = { 4, 6, 7, 11, 12, 13, 14, 15 };
	public final static byte[] secondCodes = { 1, 2, 18, 19 };
}

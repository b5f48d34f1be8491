package com.util;

/**
 * Decodes the Base64 keys that the library reads, through android.util.Base64.
 */
public class Base64 {

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}

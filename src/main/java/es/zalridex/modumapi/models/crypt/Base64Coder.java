package es.zalridex.modumapi.models.crypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 with no line breaks. encodeString builds the Basic authorization headers, and
 * encode/decode carry the bytes of Generator.
 */
public class Base64Coder {

	/**
	 * Encodes the UTF-8 bytes of the string, e.g. "user:pass" gives "dXNlcjpwYXNz".
	 */
	public static String encodeString(String s) {

		return encode(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String encode(byte[] in) {

		return Base64.encodeToString(in, Base64.NO_WRAP);
	}

	/**
	 * Throws IllegalArgumentException when the text is not Base64.
	 */
	public static byte[] decode(String s) {

		return Base64.decode(s, Base64.NO_WRAP);
	}
}

package es.zalridex.modumapi.models.crypt;

import es.zalridex.modumapi.models.http.ModelConstants;

import java.nio.charset.StandardCharsets;

/**
 * Body transform of the "Crypt" requests: the UTF-8 text is XORed with ModelConstants.CRYPT_KEY,
 * repeated over the input, and carried as Base64 text. The key is read on every call, so it must
 * be set with ModelConstants.setCryptKey first; an empty key throws, and callers catch it.
 */
public class Generator {

	public byte[] getEncryptedData(String data) {

		return Base64Coder.encode(xor(data.getBytes(StandardCharsets.UTF_8), key())).getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * The reply text comes from StreamsHelper with a "\n" after each line, so it is trimmed first.
	 */
	public byte[] getDecryptedData(String data) {

		return xor(Base64Coder.decode(data.trim()), key());
	}

	private static byte[] key() {

		return ModelConstants.CRYPT_KEY.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] xor(byte[] input, byte[] secret) {
		byte[] output = new byte[input.length];
		int spos = 0;
		if (secret.length == 0) throw new IllegalArgumentException("empty security key");
		for (int pos = 0; pos < input.length; ++pos) {
			output[pos] = (byte) (input[pos] ^ secret[spos]);
			++spos;
			if (spos >= secret.length) {
				spos = 0;
			}
		}
		return output;
	}
}

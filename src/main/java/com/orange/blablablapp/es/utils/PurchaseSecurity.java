package com.orange.blablablapp.es.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Play purchase's signature (SHA1withRSA over its original JSON) against the app's own
 * public key.
 */
public class PurchaseSecurity {

	private static final String TAG = "PurchaseSecurity";
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * The app's Base64 X.509 public key. The project holds none, so every check refuses and no
	 * purchase is posted or consumed.
	 */
	private static final String BASE_64_ENCODED_PUBLIC_KEY = "";

	/**
	 * Returns true only when the signature verifies; empty data, an empty signature or a missing
	 * key give false.
	 */
	public static boolean verifyValidSignature(String signedData, String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY)) {
			Log.w(TAG, "Purchase verification failed: missing data, signature or key");
			return false;
		}
		try {
			byte[] decodedKey = Base64.decode(BASE_64_ENCODED_PUBLIC_KEY, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));

			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Purchase verification failed: " + e.getLocalizedMessage());
			return false;
		}
	}
}

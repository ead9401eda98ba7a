package com.orange.blablablapp.es.utils;

public class UriUtils {

/**
 * Neither constant is read by the methods below.
 */
private static final String INVALID_SIP_URI = "sip:invalid@open-ims.test";
private static final long MAX_PHONE_NUMBER = 1000000000000L;

/**
 * Currently always returns an empty string.
 */
public static String makeValidSipUri(String sipUri) {
	// Input is ignored; any sipUri, including null, gives "".
	return "";
	}
	
	/**
	 * Currently always returns null.
	 */
	public static String getValidPhoneNumber(final String aPhonenumber) {
		return null;
	}

}

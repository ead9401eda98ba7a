/*
 * Holds only a log tag constant.
 */
package com.orange.blablablapp.es.contact;

public class PhoneNumberHelper {

	private static String TAG = "PhoneNumberHelper";
}

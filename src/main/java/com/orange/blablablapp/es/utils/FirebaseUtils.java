package com.orange.blablablapp.es.utils;

import android.content.Context;

/**
 * Sends an event to Firebase Analytics, the same way as Utils.send_event.
 */
public class FirebaseUtils {

	public static void send_event(Context c, String event) {
		Utils.send_event(c, event);
	}
}

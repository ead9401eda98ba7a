/*
 * Stand-in for Firebase Analytics: events are only written to the log, nothing is sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

	private static final String TAG = "FirebaseAnalytics";
	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	public static class Param {
		public static final String ITEM_CATEGORY = "item_category";
		public static final String ITEM_NAME = "item_name";
		public static final String CONTENT_TYPE = "content_type";
	}

	public static class Event {
		public static final String SELECT_CONTENT = "select_content";
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	/**
	 * Params are ignored; the real method uploads the event with them.
	 */
	public void logEvent(String name, Bundle params) {
		Log.d(TAG, "logEvent " + name);
	}
}

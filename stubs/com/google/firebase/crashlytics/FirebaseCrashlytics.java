/*
 * Stand-in for Firebase Crashlytics: recorded exceptions are only written to the log, nothing is
 * sent; the settings calls do nothing.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

	private static final String TAG = "FirebaseCrashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void recordException(Throwable throwable) {
		Log.w(TAG, "recordException", throwable);
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
	}

	public void setUserId(String identifier) {
	}

	public void setCustomKey(String key, String value) {
	}
}

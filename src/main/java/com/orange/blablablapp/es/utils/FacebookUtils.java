/*
 * Static helpers that log an event, with or without a single string parameter, and swallow any
 * exception.
 */
package com.orange.blablablapp.es.utils;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * Sends app events to Facebook App Events; failures are only logged.
 */
public class FacebookUtils {

	public static void sendEvent(String event, Context context) {
		try {
			// A new logger is created from the given context for each event.
			AppEventsLogger.newLogger(context).logEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendEvent(String event, String key, String value, Context context) {
		try {
			Bundle params = new Bundle();
			params.putString(key, value);
			AppEventsLogger.newLogger(context).logEvent(event, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

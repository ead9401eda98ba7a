/* Stand-in for Facebook App Events: events are dropped. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
	}

	public void logEvent(String eventName, Bundle parameters) {
	}
}

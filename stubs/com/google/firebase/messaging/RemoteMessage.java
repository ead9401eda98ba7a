/* Stand-in for a Firebase Cloud Messaging message: its data payload, taken from a Bundle of strings. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> data = new LinkedHashMap<>();

	public RemoteMessage(Bundle bundle) {
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof String)
				data.put(key, (String) value);
		}
	}

	public Map<String, String> getData() {
		return data;
	}
}

/* Stand-in for the legacy Google Analytics hit builders: build a plain map of the hit's fields. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {
		private final Map<String, String> params = new HashMap<>();

		public EventBuilder setCategory(String category) {
			params.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			params.put("action", action);
			return this;
		}

		public Map<String, String> build() {
			return params;
		}
	}

	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			return new HashMap<>();
		}
	}
}

// Stand-in for Google Analytics (Play services, not served on Maven Central): hits as plain maps.
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class HitBuilders {

	public static class ExceptionBuilder {
		private final Map<String, String> hit = new TreeMap<String, String>();

		public ExceptionBuilder() {
			hit.put("type", "exception");
		}

		public ExceptionBuilder setDescription(String description) {
			hit.put("description", description);
			return this;
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			hit.put("fatal", String.valueOf(fatal));
			return this;
		}

		/**
		 * Fields are keyed by plain names such as "type" and "fatal", unlike the Analytics
		 * library, whose hits use its own parameter keys.
		 */
		public Map<String, String> build() {
			return new TreeMap<String, String>(hit);
		}
	}

	public static class EventBuilder {
		private final Map<String, String> hit = new TreeMap<String, String>();

		public EventBuilder() {
			hit.put("type", "event");
		}

		public EventBuilder setCategory(String category) {
			hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			hit.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			hit.put("value", String.valueOf(value));
			return this;
		}

		public Map<String, String> build() {
			return new TreeMap<String, String>(hit);
		}
	}
}

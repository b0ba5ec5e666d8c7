// Stand-in for Google Analytics (Play services, not served on Maven Central).
package com.google.android.gms.analytics;

public interface ExceptionParser {
	String getDescription(String threadName, Throwable throwable);
}

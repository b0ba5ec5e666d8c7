// Stand-in for Google Analytics (Play services, not served on Maven Central): reports an uncaught
// exception to the tracker, then hands it on to the handler it replaced.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler originalHandler;
	private ExceptionParser parser;

	public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
		this.tracker = tracker;
		this.originalHandler = originalHandler;
	}

	public void setExceptionParser(ExceptionParser parser) {
		this.parser = parser;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// Without a parser only the exception's class and the thread are described.
		String description = parser != null ? parser.getDescription(thread.getName(), throwable)
				: throwable.getClass().getSimpleName() + " (@" + thread.getName() + ")";
		tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(true).build());
		if (originalHandler != null) {
			originalHandler.uncaughtException(thread, throwable);
		}
	}
}

package com.torvozo;

import android.app.Application;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the analytics tracker that every hit goes through.
 */
public class MyApplication extends Application {
	/**
	 * Public so screens can reach it; null until onCreate runs.
	 */
	public Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		// Built before the handler below, which is given this tracker to report crashes through.
		tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_analytics);
		// Uncaught exceptions are reported first, then handed on to the handler already in place.
		Thread.setDefaultUncaughtExceptionHandler(
				new ExceptionReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this));
	}
}

// Stand-in for Google Analytics (Play services, not served on Maven Central): logs each hit under
// the tag "Tracker" and sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	public static final String TAG = "Tracker";
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
		Log.i(TAG, trackingId + " " + hit);
	}
}

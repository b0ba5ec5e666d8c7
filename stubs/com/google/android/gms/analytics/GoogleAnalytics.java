// Stand-in for Google Analytics (Play services, not served on Maven Central): sends nothing; its
// trackers log each hit.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GoogleAnalytics(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * A tracker for the property named by ga_trackingId in the given settings resource.
	 */
	public Tracker newTracker(int configResId) {
		String trackingId = null;
		try {
			XmlResourceParser parser = context.getResources().getXml(configResId);
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
					trackingId = parser.nextText();
				}
			}
			parser.close();
		} catch (Exception e) {
			Log.w(Tracker.TAG, "Cannot read analytics settings", e);
		}
		return new Tracker(trackingId);
	}

	public void reportActivityStart(Activity activity) {
		Log.i(Tracker.TAG, "activity start: " + activity.getClass().getName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i(Tracker.TAG, "activity stop: " + activity.getClass().getName());
	}
}

// Stand-in for the directions library (not served on Maven Central): no directions service is
// reached; a request reports its start, then its routes or its failure on the UI thread.
package com.directions.route;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public abstract class AbstractRouting {
	public enum TravelMode {
		BIKING, DRIVING, WALKING, TRANSIT
	}

	private final RoutingListener listener;

	protected AbstractRouting(RoutingListener listener) {
		this.listener = listener;
	}

	/**
	 * @return the routes found, or null when none can be made
	 */
	protected abstract ArrayList<Route> findRoutes();

	public void execute() {
		listener.onRoutingStart();
		// findRoutes runs on the calling thread here; in the library the request runs as a
		// background task.
		final ArrayList<Route> routes = findRoutes();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (routes == null) {
					listener.onRoutingFailure();
				} else {
					listener.onRoutingSuccess(routes, 0);
				}
			}
		});
	}
}

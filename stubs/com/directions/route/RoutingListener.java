// Stand-in for the directions library (not served on Maven Central).
package com.directions.route;

import java.util.ArrayList;

public interface RoutingListener {
	void onRoutingFailure();
	void onRoutingStart();
	void onRoutingSuccess(ArrayList<Route> route, int shortestRouteIndex);
	void onRoutingCancelled();
}

// Stand-in for the directions library (not served on Maven Central): one route as its points.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {
	private final List<LatLng> points;

	Route(List<LatLng> points) {
		this.points = points;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}

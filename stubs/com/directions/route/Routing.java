// Stand-in for the directions library (not served on Maven Central): one route through the
// waypoints in straight legs; optimized, the waypoints between the fixed first and last are
// visited nearest first.
package com.directions.route;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Routing extends AbstractRouting {
	private final List<LatLng> waypoints;
	private final boolean optimize;

	private Routing(Builder builder) {
		super(builder.listener);
		this.waypoints = builder.waypoints;
		this.optimize = builder.optimize;
	}

	@Override
	protected ArrayList<Route> findRoutes() {
		if (waypoints == null || waypoints.size() < 2) {
			return null;
		}
		List<LatLng> points = new ArrayList<LatLng>(waypoints);
		if (optimize) {
			List<LatLng> stops = new ArrayList<LatLng>(points.subList(1, points.size() - 1));
			List<LatLng> ordered = new ArrayList<LatLng>();
			ordered.add(points.get(0));
			while (!stops.isEmpty()) {
				LatLng nearest = nearest(ordered.get(ordered.size() - 1), stops);
				stops.remove(nearest);
				ordered.add(nearest);
			}
			ordered.add(points.get(points.size() - 1));
			points = ordered;
		}
		ArrayList<Route> routes = new ArrayList<Route>();
		routes.add(new Route(points));
		return routes;
	}

	private static LatLng nearest(LatLng from, List<LatLng> candidates) {
		LatLng nearest = null;
		float nearestDistance = Float.MAX_VALUE;
		float[] distance = new float[1];
		for (LatLng candidate : candidates) {
			Location.distanceBetween(from.latitude, from.longitude, candidate.latitude, candidate.longitude, distance);
			if (distance[0] < nearestDistance) {
				nearestDistance = distance[0];
				nearest = candidate;
			}
		}
		return nearest;
	}

	public static class Builder {
		private RoutingListener listener;
		private List<LatLng> waypoints;
		private boolean optimize = false;

		public Builder travelMode(TravelMode travelMode) {
			// every mode travels the same straight legs here
			return this;
		}

		public Builder withListener(RoutingListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder waypoints(List<LatLng> waypoints) {
			this.waypoints = waypoints;
			return this;
		}

		public Builder optimize(boolean optimize) {
			this.optimize = optimize;
			return this;
		}

		public Routing build() {
			return new Routing(this);
		}
	}
}

// Stand-in for the Google Maps API (not served on Maven Central): a line drawn on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
	private final List<Polyline> map;
	private final List<LatLng> points;

	/**
	 * @param map the map's list of lines, which remove() takes this line out of
	 */
	public Polyline(List<Polyline> map, PolylineOptions options) {
		this.map = map;
		this.points = new ArrayList<LatLng>(options.points);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void remove() {
		map.remove(this);
	}
}

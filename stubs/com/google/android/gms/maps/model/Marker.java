// Stand-in for the Google Maps API (not served on Maven Central): a pin's state on the map.
package com.google.android.gms.maps.model;

public class Marker {
	private final LatLng position;
	private final String title;
	private BitmapDescriptor icon;
	private boolean visible = true;
	private boolean infoWindowShown = false;

	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	/**
	 * As on a real map, a new icon closes the info window.
	 */
	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		infoWindowShown = false;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			infoWindowShown = false;
		}
	}

	public void showInfoWindow() {
		infoWindowShown = visible;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}

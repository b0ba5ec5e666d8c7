// Stand-in for the Google Maps API (not served on Maven Central): the map's UI switches.
package com.google.android.gms.maps;

public class UiSettings {
	/**
	 * False here; Maps API defaults true.
	 */
	private boolean myLocationButtonEnabled;
	private boolean zoomControlsEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}

// Stand-in for the Google Maps API (not served on Maven Central): a marker icon, kept as its hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	public float getHue() {
		return hue;
	}
}

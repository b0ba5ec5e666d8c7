// Stand-in for the Google Maps API (not served on Maven Central): pin icons of a given hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	public static final float HUE_RED = 0;

	public static BitmapDescriptor defaultMarker() {
		return defaultMarker(HUE_RED);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}

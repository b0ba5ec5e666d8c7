// Stand-in for the Google Maps API (not served on Maven Central): a camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
	private final LatLng target;
	/** NaN keeps the current zoom. */
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom);
	}
}

// Stand-in for the Google Maps API (not served on Maven Central): draws nothing, but keeps the
// markers, polylines, camera, UI settings and listeners, and takes a user's taps on markers
// through clickMarker and clickInfoWindow.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private final Context context;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private boolean myLocationEnabled = false;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public GoogleMap(Context context) {
		this.context = context;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(polylines, options);
		polylines.add(polyline);
		return polyline;
	}

	/**
	 * Removes every marker and polyline.
	 */
	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
	}

	public void animateCamera(CameraUpdate update) {
		// Moves at once, unlike the Maps API, which animates the camera over time.
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// No location permission is checked here, unlike the Maps API, which throws
		// SecurityException without it.
		myLocationEnabled = enabled;
	}

	/**
	 * The device's last known location while the my-location layer is on, else null.
	 */
	public Location getMyLocation() {
		return myLocationEnabled ? FusedLocationProviderApi.getLastLocation(context) : null;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/**
	 * A tap on a marker: the listener may consume it; otherwise the camera centers on the marker
	 * and its info window opens.
	 */
	public void clickMarker(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
			marker.showInfoWindow();
		}
	}

	/**
	 * A tap on the open info window of a marker.
	 */
	public void clickInfoWindow(Marker marker) {
		if (marker.isInfoWindowShown() && infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}

// Stand-in for the Google Maps API (not served on Maven Central): the map renderer is not rebuilt;
// the fragment shows a plain view and hands over a GoogleMap that keeps the map's state.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(0xE5, 0xF0, 0xD8));
		return view;
	}

	/**
	 * Hands the map to the callback on the main thread, as the real fragment does once the map is
	 * ready.
	 */
	public void getMapAsync(final OnMapReadyCallback callback) {
		// No main-thread check here, unlike the Maps API, which throws.
		if (map == null) {
			map = new GoogleMap(getActivity());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}

/*
 * Requests an optimized driving route that starts at the current location, visits every saved sale
 * and returns, then draws the result on the map. The request runs through the routing library with
 * a RouteListener. A ProgressHandler message posted 200 ms after the request shows a progress
 * dialog, and every listener callback removes that pending message and dismisses any dialog
 * already shown. Drawn polylines go into a static list shared by all instances, so building a new
 * handler first erases the previous route.
 */
package com.torvozo.data;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.torvozo.AnalyticsHandler;
import com.torvozo.activity.MainActivity;
import com.torvozo.model.SavedSale;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RoutingHandler {
	private final GoogleMap map;
	private final MainActivity activity;
	private Handler handler;
	/**
	 * Static so that a later RoutingHandler, or a removePolylines call from elsewhere, can clear
	 * lines drawn by an earlier one.
	 */
	private static List<Polyline> polylines = new ArrayList<Polyline>();
	private ProgressDialog progressDialog = null;
	
	
	public RoutingHandler(Set<SavedSale> sales, GoogleMap map, MainActivity activity, Location currentLocation) {
		this.map = map;
		this.activity = activity;
		
		RoutingHandler.removePolylines();
		
		// The current location is both first and last; for example, three saved sales give five
		// waypoints.
		List<LatLng> waypoints = new ArrayList<LatLng>();
		LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
		waypoints.add(currentLatLng);
		for (SavedSale sale : sales) {
			waypoints.add(new LatLng(sale.getSale().lat, sale.getSale().lng));
		}
		waypoints.add(currentLatLng);
		
		Routing routing = new Routing.Builder()
		.travelMode(AbstractRouting.TravelMode.DRIVING)
		.withListener(new RouteListener())
		.waypoints(waypoints)
		.optimize(true)
		.build();
		routing.execute();
		
		// Clears any old dialog reference, then posts message 100 with a 200 ms delay; a route
		// that completes sooner removes the message, so no dialog appears. The Handler binds to
		// the calling thread's Looper, so the constructor must run on a thread that has one.
		this.setMyProgressDialog(null);
		this.handler = new ProgressHandler(this);
		handler.sendEmptyMessageDelayed(100, 200);
	}

	public void setMyProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public ProgressDialog getMyProgressDialog() {
		return progressDialog;
	}
	
	/**
     * Routing listener that dismisses the progress dialog and draws the route
     */
	
	class RouteListener implements RoutingListener {

		@Override
		public void onRoutingFailure() {
			try {
				handler.removeMessages(100);
				ProgressDialog pd = RoutingHandler.this.getMyProgressDialog();
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				Log.d(RoutingHandler.class.getName(), "Exception dismissing ProgressDialog", e);
				AnalyticsHandler.sendException("Exception dismissing ProgressDialog", e, false);
				return;
			}
			Log.d("tfb", "Routing failed");
		}

		@Override
		public void onRoutingStart() {
			
		}

		@Override
		public void onRoutingSuccess(ArrayList<Route> route, int shortestRouteIndex) {
			try {
				handler.removeMessages(100);
				ProgressDialog pd = RoutingHandler.this.getMyProgressDialog();
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				Log.d(RoutingHandler.class.getName(), "Exception dismissing ProgressDialog", e);
				AnalyticsHandler.sendException("Exception dismissing ProgressDialog", e, false);
				return;
			}
			for (int i = 0; i < route.size(); i++) {
												
	            PolylineOptions polyOptions = new PolylineOptions();
	            polyOptions.color(Color.rgb(0, 82, 163));
	            polyOptions.width(12);
	            polyOptions.addAll(route.get(i).getPoints());
	            Polyline polyline = map.addPolyline(polyOptions);
	            polylines.add(polyline);
			}
		}
		
		@Override
		public void onRoutingCancelled() {
			try {
				handler.removeMessages(100);
				ProgressDialog pd = RoutingHandler.this.getMyProgressDialog();
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				Log.d(RoutingHandler.class.getName(), "Exception dismissing ProgressDialog", e);
				AnalyticsHandler.sendException("Exception dismissing ProgressDialog", e, false);
			}	
		}
	}
	
	/**
	 * Removes every tracked line from the map, then empties the list so the same lines are not
	 * removed twice.
	 */
	public static void removePolylines() {
		if (polylines != null && polylines.isEmpty() == false) {
			for (Polyline polyline : polylines) {
			    polyline.remove();
			}
			polylines.clear();
		}
	}
	
	/**
	 * Shows a progress dialog when the delayed message arrives
	 */
	static class ProgressHandler extends Handler {
		/**
		 * A weak reference lets the RoutingHandler and its activity be collected while the delayed
		 * message waits; if it is gone, handleMessage does nothing. Because the class is static,
		 * the handler holds no implicit reference to an outer instance.
		 */
		private final WeakReference<RoutingHandler> handlerRef;

		public ProgressHandler(RoutingHandler routingHandler) {
			handlerRef = new WeakReference<RoutingHandler>(routingHandler);
		}

		@Override
		public void handleMessage(Message msg) {
			RoutingHandler routingHandler = handlerRef.get();
			if (routingHandler != null) {
				// Shows an indeterminate dialog on the activity; storing it lets a later listener
				// callback dismiss it.
				ProgressDialog pd = ProgressDialog.show(routingHandler.activity, 
						"Please wait...", "Getting optimized route...", true);
				routingHandler.setMyProgressDialog(pd);
			}
		}
	}
    
}

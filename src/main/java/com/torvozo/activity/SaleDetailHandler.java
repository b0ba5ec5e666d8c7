/*
 * Opens a dialog showing a sale's web page when a map marker or its info window is tapped. Both
 * callbacks look up the SaleItem for the marker in the shared SalesModel and skip the dialog when
 * that item has no URL.
 */
package com.torvozo.activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.torvozo.dialog.CraigsListMarkerDialog;
import com.torvozo.model.SaleItem;
import com.torvozo.model.SalesModel;

/**
 * Handles showing the details page for a Craigslist sale when you either click 
 * on the info window or a marker on the map
 */
public class SaleDetailHandler implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {
	private SalesModel salesModel;
	private MainActivity activity;
	
	public SaleDetailHandler(SalesModel salesModel, MainActivity activity) {
		this.salesModel = salesModel;
		this.activity = activity;
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		SaleItem item = this.salesModel.get(marker);
		activity.lastMarker = marker;
		if (item.getUrl() != null) {
			this.showCraigslistPage(item);
			marker.showInfoWindow();
		}
		// Returning true consumes the tap, so the map skips its default centering and info window.
		// The window is shown explicitly on the line above, and only for items that have a URL.
		return true;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		SaleItem item = this.salesModel.get(marker);
		if (item.getUrl() != null) {
			this.showCraigslistPage(item);
		}
	}
	
	public void showCraigslistPage(SaleItem item) {
		CraigsListMarkerDialog dialog = new CraigsListMarkerDialog(activity, salesModel, item);
		dialog.checkCheckbox(item.isSelected());
		dialog.show();
		
		dialog.webView.loadUrl(item.getUrl());
	}
}

/*
 * Drives the running app through the AppTest helpers to check saving sales, their marker colours,
 * hiding unsaved ones, the week-long life of saved sales, routes and navigation. Markers are found
 * by latitude alone, and a hue of 0 counts as unsaved, which is what countSaved counts on. Device
 * location is set on the Robolectric LocationManager shadow, and the route and navigation tests
 * check the dialog shown before any location exists as well as the result after.
 */
package com.torvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SavedSalesJobsTest extends AppTest {

	/**
	 * Compares latitudes exactly; gives null when no marker has that latitude.
	 */
	private Marker marker(double lat) {
		for (Marker marker : activity.map.getMarkers()) {
			if (marker.getPosition().latitude == lat) {
				return marker;
			}
		}
		return null;
	}

	/**
	 * Sets a last known GPS fix, stamped now, on the shadowed LocationManager.
	 */
	private static void locateDevice(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
			.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	public void salesAreSavedColouredAndUnsavedOnesHidden() throws Exception {
		serveSales(3);
		startAt(LINCOLN, "Saturday");
		activity.map.clickMarker(marker(40.5));
		tap("Save");
		tap("Color");
		tap("Rose");
		tap("Close");
		// Rose is hue 330; a saved marker keeps a non-zero hue.
		assertEquals(330f, marker(40.5).getIcon().getHue(), 0);
		assertEquals(1, countSaved());

		// The toggle's label names the mode: "All sales" switches to hiding unsaved markers and
		// becomes "Saved only".
		tap("All sales");
		assertEquals("Hiding unsaved sales", ShadowToast.getTextOfLatestToast());
		assertTrue(marker(40.5).isVisible());
		assertFalse(marker(40.6).isVisible());
		tap("Saved only");
		assertEquals("Showing unsaved sales", ShadowToast.getTextOfLatestToast());
		assertTrue(marker(40.6).isVisible());

		tap("List of sales");
		// Saves the two other sales; the list's colour button then turns every marker Purple, hue
		// 270.
		tap("Save all");
		assertEquals(3, countSaved());
		AppDriver.topDialog().findViewById(R.id.showAllColorButton).performClick();
		AppDriver.settle();
		tap("Purple");
		for (Marker marker : activity.map.getMarkers()) {
			assertEquals(270f, marker.getIcon().getHue(), 0);
		}
		// A second Save all unsaves all three, then the Save in the top window saves one again.
		tap("Save all");
		assertEquals(0, countSaved());
		AppDriver.find(AppDriver.topWindow(activity), "Save").performClick();
		assertEquals(1, countSaved());
	}

	private int countSaved() {
		int saved = 0;
		for (Marker marker : activity.map.getMarkers()) {
			saved += marker.getIcon().getHue() != 0 ? 1 : 0;
		}
		return saved;
	}

	@Test
	public void savedSalesLastAWeekAndOlderOnesAreTakenOver() throws Exception {
		serveSales(4);
		// Seeds an eight-day-old JSON entry at 40.5 and the comma-separated lists for 40.6 and
		// 40.7, dated year-month-day, with one hue.
		String eightDaysAgo = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		prefs().edit().putString("saved.sales.json", "[{\"dateSaved\":\"" + eightDaysAgo + "\",\"sale\":{\"lat\":40.5,\"lng\":-96.7}}]")
			.putString("saved.sales.lat", "40.6,40.7").putString("saved.sales.lng", "-96.7,-96.7")
			.putString("saved.sales.date", today + "," + today).putString("saved.sales.hue", "60").commit();
		startAt(LINCOLN, "Saturday");
		// The expired entry is dropped; 40.6 takes the stored hue 60 and 40.7, with no hue listed,
		// gets 120, as a newly saved sale does below.
		assertEquals(0, marker(40.5).getIcon().getHue(), 0);
		assertEquals(60, marker(40.6).getIcon().getHue(), 0);
		assertEquals(120, marker(40.7).getIcon().getHue(), 0);

		activity.map.clickMarker(marker(40.8));
		tap("Save");
		tap("Close");
		// The three saves must survive a restart of the activity and a refresh.
		controller.pause().stop().destroy();
		startAt(LINCOLN, "Saturday");
		assertEquals(3, countSaved());
		assertEquals(120, marker(40.8).getIcon().getHue(), 0);
		tap("Menu");
		tap("Refresh");
		assertEquals(3, countSaved());
	}

	@Test
	public void theRouteGoesThroughTheSavedSales() throws Exception {
		serveSales(9);
		startAt(LINCOLN, "Saturday");
		tap("Route");
		// Without a location the route asks for Location Services; with one but nothing saved it
		// only shows a toast.
		assertEquals("Location Services not active", latestTitle());
		tap("Cancel");

		locateDevice(40.0, -96.7);
		tap("Route");
		assertEquals("This will make a route to any sales you save", ShadowToast.getTextOfLatestToast());

		for (double lat : new double[] { 40.9, 40.5, 40.7 }) {
			activity.map.clickMarker(marker(lat));
			tap("Save");
			tap("Close");
		}
		tap("Route");
		List<Polyline> lines = activity.map.getPolylines();
		assertEquals(1, lines.size());
		List<LatLng> expected = new ArrayList<LatLng>();
		// The route starts and ends at the device and visits the saves nearest first, 40.5, 40.7,
		// 40.9, not in the order saved.
		for (double lat : new double[] { 40.0, 40.5, 40.7, 40.9, 40.0 }) {
			expected.add(new LatLng(lat, -96.7));
		}
		assertEquals(expected, lines.get(0).getPoints());

		tap("Menu");
		tap("Remove Route");
		assertTrue(activity.map.getPolylines().isEmpty());

		// back in the app, the route is asked for before the location client has reconnected
		controller.pause().stop().restart().start().resume();
		AppDriver.settle();
		controller.pause().stop().restart().start().resume();
		tap("Route");
		assertEquals(1, activity.map.getPolylines().size());

		tap("List of sales");
		tap("Save all");
		tap("Close");
		tap("Route");
		// With all nine saved, more than 8, the route is refused.
		assertTrue(latestMessage().startsWith("Because of google limits, I can only show a route for 8 sales"));
	}

	@Test
	public void navigationGoesToTheSale() throws Exception {
		serveSales(1);
		startAt(LINCOLN, "Saturday");
		activity.map.clickMarker(marker(40.5));
		tap("Navigate");
		Intent navigation = shadowOf(activity).getNextStartedActivity();
		// Navigate in a sale's window starts a google.navigation intent for its position.
		assertEquals(Uri.parse("google.navigation:q=40.5,-96.7"), navigation.getData());
		tap("Close");

		// where no app navigates, a browser shows the route from the current location
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap("List of sales");
		tap("Navigate");
		assertEquals("Location Services not active", latestTitle());
		tap("Cancel");

		locateDevice(40.1, -96.6);
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=40.1,-96.6&daddr=40.5,-96.7"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "browser";
		info.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browser, info);
		tap("Navigate");
		assertEquals(browser.getData(), shadowOf(activity).getNextStartedActivity().getData());
		// The last Navigate started only the browser intent.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}

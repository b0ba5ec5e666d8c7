/*
 * Drives the whole app through AppTest and AppDriver to check the jobs around the sales
 * themselves: the menu, state kept across a restart, donations, the rate prompt and analytics
 * hits. Each test seeds the activity's preferences or the served posts, starts the activity, taps
 * by visible text and asserts on the latest dialog, the map's markers or the Tracker log. Every
 * tap settles the main looper first, so an assertion right after a tap sees the finished work.
 */
package com.torvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;

import com.android.vending.billing.util.IabHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.torvozo.dialog.SiteChooserDialog;
import com.torvozo.exception.WebException;

import java.net.UnknownHostException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class AppJobsTest extends AppTest {

	/**
	 * Looks through the messages ShadowLog recorded under the tag Tracker and matches any
	 * substring, so a test can check a few fields of a hit without its whole text.
	 */
	private static boolean tracked(String hit) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			if (item.msg.contains(hit)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theMenuAsksForASiteBeforeItsSiteItems() throws Exception {
		// Only the terms are accepted and no site is stored, so each site item has to ask for a
		// site first.
		prefs().edit().putBoolean("craigslist.tou.accepted", true).commit();
		start();
		// Each of these items needs a site; with none stored each shows the same message, and Ok
		// then opens the site chooser.
		for (String item : new String[] { "Clear Saved", "Remove Route", "Refresh" }) {
			// The menu button is clicked through its id rather than tapped by its text, once for
			// each item.
			activity.findViewById(R.id.menuButton).performClick();
			tap(item);
			assertEquals("You have to choose a Craigslist site.", latestMessage());
			tap("Ok");
			assertTrue(AppDriver.topDialog() instanceof SiteChooserDialog);
		}
		// The options menu shows as an alert dialog list; settling first makes sure it is showing
		// before it is read, and the count checks that all seven items are listed.
		activity.openOptionsMenu();
		AppDriver.settle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		assertEquals(7, menu.getListView().getAdapter().getCount());
	}

	@Test
	public void theMenuItemsDoTheirWork() throws Exception {
		// One sale gives a single marker to save and later clear.
		serveSales(1);
		startAt(LINCOLN, "Saturday");
		tap("Menu");
		tap("Change Location");
		assertTrue(AppDriver.topDialog() instanceof SiteChooserDialog);
		// Cancelling leaves the chooser without changing the site, so the map and its marker stay.
		AppDriver.topDialog().cancel();

		activity.map.clickMarker(activity.map.getMarkers().get(0));
		tap("Save");
		tap("Close");
		tap("Menu");
		// The confirm button has the same text as the menu item, so this second tap confirms; a
		// hue of 0 on the marker's icon is what an unsaved sale shows here.
		tap("Clear Saved");
		assertEquals("Are you sure?", latestTitle());
		tap("Clear Saved");
		assertEquals(0, activity.map.getMarkers().get(0).getIcon().getHue(), 0);

		// A new server with two posts takes the first one's place, so Refresh has to fetch again
		// to show two markers.
		server.stop();
		serveSales(2);
		tap("Menu");
		tap("Refresh");
		assertEquals(2, activity.map.getMarkers().size());

		tap("Menu");
		tap("Search");
		assertTrue(tracked("action=Menu, category=UI, label=Search"));

		tap("Menu");
		tap("Search Tips");
		assertEquals("Search Tips", latestTitle());
		// The tips dialog's view is a WebView loading the page bundled in the assets.
		assertEquals("file:///android_asset/searchTips.html", ((WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getUrl());
	}

	@Test
	public void aRestartRestoresTheCameraSiteAndPreviousLocations() throws Exception {
		serveSales(1);
		// a site stored in the older keys
		prefs().edit().putBoolean("craigslist.tou.accepted", true).putString("site.url", LINCOLN)
			.putString("site.state", "Nebraska").putString("site.city", "lincoln").commit();
		// The older keys are read on start, so the day chooser shows rather than the site chooser.
		start();
		assertEquals("Choose a day", latestTitle());
		tap("Saturday");
		assertEquals(1, activity.map.getMarkers().size());
		// Moving the camera before the activity is destroyed gives a known position to check after
		// the restart.
		activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.5, -96.7), 11));
		controller.pause().stop().destroy();
		// The old key is gone by now, yet the restart below still finds the site, so it has been
		// kept under other keys.
		assertFalse(prefs().contains("site.url"));

		start();
		assertEquals("Choose a day", latestTitle());
		CameraPosition camera = activity.map.getCameraPosition();
		// Latitude and longitude are compared within 1e-5 since they are doubles; the zoom of 11
		// must come back exactly.
		assertEquals(40.5, camera.target.latitude, 1e-5);
		assertEquals(-96.7, camera.target.longitude, 1e-5);
		assertEquals(11, camera.zoom, 0);
		assertEquals(LINCOLN, activity.datasource.location.url);
		tap("Saturday");
		tap("Menu");
		tap("Change Location");
		// The site visited before is listed among previous locations by its state's abbreviation
		// and city.
		tap("Previous locations");
		tap("NE, lincoln");
		assertEquals("Choose a day", latestTitle());
	}

	@Test
	public void donationsGoThroughBillingWhichTakesNoPayment() throws Exception {
		serveSales(1);
		startAt(LINCOLN, "Saturday");
		tap("Menu");
		tap("Donate");
		assertEquals("Please Donate", latestTitle());
		// In this run billing is not available, so picking $5 ends in the purchase error naming
		// the donation_5 item.
		tap("Donate!");
		tap("$5");
		assertEquals("Error purchasing: Billing is not available for donation_5", latestMessage());
		tap("Ok");

		tap("Menu");
		tap("Donate");
		tap("Donate!");
		// The largest amount opens a dialog of its own instead of a purchase, and its button leads
		// back to the amount chooser.
		tap("$1,000,000");
		assertEquals("One Meeeeelion Dollars!!", latestTitle());
		tap("Pick another amount");
		assertEquals("Choose your donation amount", latestTitle());

		AppDriver.topDialog().dismiss();
		// Marks the five dollar item as owned for the next start; the call in finally runs even
		// when an assertion fails, so the owned item does not carry over into later tests.
		IabHelper.setOwnedSkus("donation_5");
		try {
			// The activity is restarted so the owned item is read at startup, and Donate then
			// thanks instead of asking for an amount.
			controller.pause().stop().destroy();
			start();
			tap("Saturday");
			tap("Menu");
			tap("Donate");
			assertEquals("Thank you for donating!", latestTitle());
		} finally {
			IabHelper.setOwnedSkus();
		}
	}

	@Test
	public void theRatePromptShowsAfterTwoLaunchesAndTwoDaysWithoutACrash() throws Exception {
		serveSales(1);
		startAt(LINCOLN, "Saturday");
		assertEquals("Choose a day", latestTitle());

		// The rate prompt keeps its own preferences file, apart from the activity's, holding the
		// first launch time and a crash flag.
		android.content.SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences("apprate_prefs", Context.MODE_PRIVATE);
		// A first launch one day back is too recent, so the second start still shows only the day
		// chooser.
		rate.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 24L * 3600 * 1000).commit();
		start();
		assertEquals("Choose a day", latestTitle());

		// Three days back is old enough, but the crash flag set here still keeps the prompt away
		// on the third start.
		rate.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * 24L * 3600 * 1000).putBoolean("app_crashed", true).commit();
		start();
		assertEquals("Choose a day", latestTitle());

		rate.edit().putBoolean("app_crashed", false).commit();
		// With the flag cleared, the fourth start has both the launches and the days, so the
		// prompt shows; after No, thanks it stays away.
		start();
		assertEquals("Rate Garage Sales", latestTitle());
		tap("No, thanks");
		start();
		assertEquals("Choose a day", latestTitle());
	}

	@Test
	public void eventsAndExceptionsReachTheTracker() throws Exception {
		serveSales(1);
		startAt(LINCOLN, "Saturday");
		// Picking the day sends a UI hit labelled with that day.
		assertTrue(tracked("action=DayButton, category=UI, label=Saturday"));

		// A WebException's hit carries only its cause's class and message after the description
		// and is marked not fatal, while the other exception's hit carries a stack trace, checked
		// by its first frame in this test class.
		AnalyticsHandler.sendException("Load failed", new WebException(new UnknownHostException("lincoln.craigslist.org")));
		assertTrue(tracked("description=Load failed, java.net.UnknownHostException: lincoln.craigslist.org, fatal=false"));
		AnalyticsHandler.sendException("Bad state", new IllegalStateException("odd"));
		assertTrue(tracked("description=Bad state, java.lang.IllegalStateException: odd\n\tat com.torvozo.AppJobsTest"));

		// Calling the default handler directly acts as an uncaught crash; MyApplication put its
		// ExceptionReporter there, so the hit holds the exception and its trace.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalArgumentException("crash"));
		assertTrue(tracked("description=java.lang.IllegalArgumentException: crash\n\tat com.torvozo.AppJobsTest"));
	}
}

/*
 * Checks the Craigslist flows end to end: choosing and remembering a site, loading a day's sales
 * onto the map, the paged list, keyword search and opening a sale's page. Most tests serve a fixed
 * set of posts, start the activity and tap by text. Stopping the server mid-test, or answering
 * through FakeSite, brings up each error message, and serving again lets Try Again succeed.
 */
package com.torvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.android.gms.maps.model.Marker;
import com.torvozo.dialog.CraigsListMarkerDialog;
import com.torvozo.dialog.SearchDialog;
import com.torvozo.dialog.SiteChooserDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CraigslistJobsTest extends AppTest {

	private void serveLincoln() throws Exception {
		// Three Lincoln posts, two of them five thousandths of a degree apart, plus two cna posts
		// in different sub-areas, so picking a sub-area keeps only one of those two.
		serve(post("1", "lincoln", null, "Bike and baby clothes", "A kids bike and baby clothes.", 40.80, -96.70),
				post("2", "lincoln", null, "Moving sale", "Sofa and a table.", 40.805, -96.705),
				post("3", "lincoln", null, "Tools", "Hand tools and a grill.", 40.70, -96.60),
				post("4", "cna", "raleigh", "Yard sale", "Books.", 35.78, -78.64),
				post("5", "cna", "charlotte", "Garage sale", "Chairs.", 35.23, -80.84));
	}

	@Test
	public void chooseSiteStoresAndUsesIt() throws Exception {
		serveLincoln();
		// Only the terms are accepted, so the site chooser opens first.
		prefs().edit().putBoolean("craigslist.tou.accepted", true).commit();
		start();
		assertTrue(AppDriver.topDialog() instanceof SiteChooserDialog);
		// Search with nothing chosen is refused with a message.
		tap("Search");
		assertEquals("You must choose at least a city and state, or a previously visited location.", latestMessage());
		tap("Ok");

		// With the server stopped, loading cities fails and offers Try Again; serving again before
		// the retry lets it succeed.
		server.stop();
		tap("State");
		tap("North Carolina");
		assertEquals("There was a problem getting cities from Craigslist. You may have a poor internet connection.", latestMessage());
		serveLincoln();
		tap("Try Again");
		tap("City");
		tap("cna");
		tap("Sub-area (Optional)");
		tap("raleigh");
		tap("Search");
		assertEquals("Choose a day", latestTitle());
		// The site URL and the sub-area path are kept apart, and the stored JSON names the
		// sub-area so it lasts across starts.
		assertEquals("http://cna.craigslist.org/", activity.datasource.location.url);
		assertEquals("/raleigh/", activity.datasource.location.subareaUrl);
		assertTrue(prefs().getString("datasource.json", "").contains("\"subarea\":\"raleigh\""));
		tap("Saturday");
		// Only the raleigh post shows, since the charlotte one is in another sub-area.
		assertEquals(1, activity.map.getMarkers().size());
	}

	@Test
	public void previousLocationsCanBePickedAndRemoved() throws Exception {
		serveLincoln();
		// Seeds one previous location as a JSON array, so the list has one entry to pick and later
		// remove.
		prefs().edit().putBoolean("craigslist.tou.accepted", true).putString("previous.datasource.json",
				"[{\"city\":\"lincoln\",\"state\":\"Nebraska\",\"url\":\"" + LINCOLN + "\"}]").commit();
		start();
		tap("Previous locations");
		tap("NE, lincoln");
		assertEquals(LINCOLN, activity.datasource.location.url);
		tap("Saturday");

		tap("Menu");
		tap("Change Location");
		tap("Previous locations");
		// Two taps on Remove are needed before the stored list becomes an empty array and the
		// Previous locations button is disabled.
		tap("Remove");
		tap("Remove");
		assertEquals("[]", prefs().getString("previous.datasource.json", null));
		assertFalse(AppDriver.find(AppDriver.topWindow(activity), "Previous locations").isEnabled());
	}

	@Test
	public void pickingADayLoadsItsSalesOrSaysWhatWentWrong() throws Exception {
		serveLincoln();
		startAt(LINCOLN, "Saturday");
		// the two sales close together come back as one cluster, which is followed
		assertEquals(3, activity.map.getMarkers().size());
		// Titles are compared as a set so the check does not hang on marker order; the long title
		// comes back cut to its first twelve characters plus three dots.
		java.util.Set<String> titles = new java.util.HashSet<String>();
		for (Marker marker : activity.map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("Bike and bab...", "Moving sale", "Tools")), titles);
		assertEquals("3 sales found!", ShadowToast.getTextOfLatestToast());

		// The button showing the current day reopens the day chooser; every post runs only on
		// Saturday, so Monday clears the map and a toast says so.
		tap("Saturday");
		tap("Monday");
		assertEquals(0, activity.map.getMarkers().size());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Drat! There are no garage sales listed that day"));

		// The server is stopped before Saturday is picked again, so loading fails with the retry
		// message; serving again before Try Again brings the three markers back.
		server.stop();
		tap("Monday");
		tap("Saturday");
		assertTrue(latestMessage().startsWith("We had a problem getting garage sales."));
		serveLincoln();
		tap("Try Again");
		assertEquals(3, activity.map.getMarkers().size());

		// FakeSite sets itself as the proxy after the Craigslist server and answers every request
		// with status 200 and an HTML page instead of the expected data, which gives the public
		// wifi message.
		FakeSite portal = new FakeSite(200, "<html>Please accept our wifi terms</html>");
		try {
			tap("Saturday");
			tap("Friday");
			assertTrue(latestMessage().startsWith("We did not get the content we expected. Are you on public wifi?"));
		} finally {
			portal.stop();
		}
	}

	@Test
	public void theListShowsAllSalesTenAtATimeWithTheirSnippets() throws Exception {
		// Twelve sales are two more than the list shows at first.
		serveSales(12);
		startAt(LINCOLN, "Saturday");
		tap("List of sales");
		SearchDialog list = (SearchDialog) AppDriver.topDialog();
		assertEquals("Showing all 12 sales for Saturday", ((TextView) list.findViewById(R.id.searchTitle)).getText().toString());
		ListView listView = (ListView) list.findViewById(R.id.searchListView);
		EndlessAdapter adapter = (EndlessAdapter) listView.getAdapter();
		// The endless adapter wraps ten rows and adds one pending row, hence 11.
		assertEquals(10, adapter.getWrappedAdapter().getCount());
		assertEquals(11, adapter.getCount());
		TextView snippet = (TextView) listView.getChildAt(0).findViewById(R.id.listTextView);
		assertTrue(snippet.getText().toString().startsWith("Things "));

		// Asking for the view at position 10, the pending row, makes the adapter load the rest;
		// once settled the pending row is gone and all twelve rows are there.
		adapter.getView(10, null, listView); // the pending row comes into view
		AppDriver.settle();
		assertEquals(12, adapter.getWrappedAdapter().getCount());
		assertEquals(12, adapter.getCount());
		tap("Close");

		// Monday has no sales, so the list gives a message instead of opening.
		tap("Saturday");
		tap("Monday");
		tap("List of sales");
		assertEquals("There are no garage sales today", latestMessage());
	}

	@Test
	public void keywordSearchShowsTheMatchingSales() throws Exception {
		serveLincoln();
		startAt(LINCOLN, "Saturday");
		search("Bike");
		SearchDialog results = (SearchDialog) AppDriver.topDialog();
		// The title shows the query in lower case.
		assertEquals("1 sale(s) found for the search 'bike'!", ((TextView) results.findViewById(R.id.searchTitle)).getText().toString());
		TextView title = (TextView) ((ListView) results.findViewById(R.id.searchListView)).getChildAt(0).findViewById(R.id.listTitle);
		Spanned highlighted = (Spanned) title.getText();
		// Exactly one highlight covers characters 0 to 4, the word Bike at the start of the title.
		ForegroundColorSpan[] spans = highlighted.getSpans(0, highlighted.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(0, highlighted.getSpanStart(spans[0]));
		assertEquals(4, highlighted.getSpanEnd(spans[0]));
		// the query is saved on a thread of its own
		String saved = null;
		// Polls up to 100 times at 50 ms, about five seconds, reading the first suggestion's query
		// column.
		for (int tries = 0; saved == null && tries < 100; tries++) {
			Thread.sleep(50);
			try (Cursor suggestions = RuntimeEnvironment.getApplication().getContentResolver().query(
					Uri.parse("content://com.torvozo.MySuggestionProvider/suggestions"), null, null, null, null)) {
				saved = suggestions.moveToFirst() ? suggestions.getString(suggestions.getColumnIndex("query")) : null;
			}
		}
		assertEquals("Bike", saved);
		tap("Close");

		search("zebra");
		assertEquals("There were no garage sales found for the search \"zebra\"", latestMessage());
		tap("Ok");

		// With the server stopped the search fails with a general message.
		server.stop();
		search("sofa");
		assertEquals("There was a problem searching", latestMessage());
	}

	private void search(String query) {
		// Hands a search intent to the running activity as the system search would, then settles
		// so the results or the message are showing.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		AppDriver.settle();
	}

	@Test
	public void markersAndListRowsOpenTheSale() throws Exception {
		serveLincoln();
		startAt(LINCOLN, "Saturday");
		Marker marker = activity.map.getMarkers().get(0);
		activity.map.clickMarker(marker);
		CraigsListMarkerDialog listing = (CraigsListMarkerDialog) AppDriver.topDialog();
		assertNotNull(listing);
		String url = listing.webView.getUrl();
		// The listing dialog loads the post's page, found under gms/ on the site.
		assertTrue(url.startsWith(LINCOLN + "gms/"));
		tap("Close");

		// Closing the listing leaves the marker's info window open, and clicking that window opens
		// the same page.
		assertTrue(marker.isInfoWindowShown());
		activity.map.clickInfoWindow(marker);
		assertEquals(url, ((CraigsListMarkerDialog) AppDriver.topDialog()).webView.getUrl());
		tap("Close");

		// From the list, Web page opens the listing and Map closes the list, moving the camera to
		// the last marker and showing its info window.
		tap("List of sales");
		tap("Web page");
		assertTrue(AppDriver.topDialog() instanceof CraigsListMarkerDialog);
		tap("Close");
		tap("Map");
		assertFalse(AppDriver.topDialog() instanceof SearchDialog);
		com.google.android.gms.maps.model.LatLng target = activity.map.getCameraPosition().target;
		assertEquals(activity.lastMarker.getPosition(), target);
		assertTrue(activity.lastMarker.isInfoWindowShown());
	}
}

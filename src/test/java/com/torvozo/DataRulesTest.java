/*
 * Checks data rules below the screens: how WebContentHelper retries and which error it ends with,
 * how posting URLs come out for each link form, and which date and URL a day's search asks for.
 * The first test talks to FakeSite directly, the second reads the served posts through
 * CraigsListDataFetcher with no activity, and the third only calls CraigslistDataSource.
 */
package com.torvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torvozo.data.CraigsListDataFetcher;
import com.torvozo.data.CraigslistDataSource;
import com.torvozo.data.WebContentHelper;
import com.torvozo.exception.InvalidResponseException;
import com.torvozo.exception.NoContentException;
import com.torvozo.model.SaleItem;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DataRulesTest extends AppTest {
	/**
	 * Any URL works here, since FakeSite as the proxy receives every request.
	 */
	private static final String PAGE = "http://lincoln.craigslist.org/page";

	@Test
	public void webContentIsRetriedWithoutCacheThenFailsWithTheRightError() throws Exception {
		// A 503 then a 200 needs just one retry: the first request sends no Cache-Control,
		// recorded as the text null, and the retry sends no-cache.
		FakeSite site = new FakeSite(503, "", 200, "ok");
		try {
			assertEquals("ok", WebContentHelper.getContent(PAGE));
			assertEquals(Arrays.asList("null", "no-cache"), site.cacheControls);
		} finally {
			site.stop();
		}

		// A 500 on every request is tried five times in all before InvalidResponseException.
		site = new FakeSite(500, "error");
		try {
			WebContentHelper.getContent(PAGE);
			fail();
		} catch (InvalidResponseException e) {
			assertEquals(5, site.cacheControls.size());
		} finally {
			site.stop();
		}

		// An empty 200 body is also tried five times but ends in NoContentException, so an empty
		// page is told apart from a server error.
		site = new FakeSite(200, "");
		try {
			WebContentHelper.getContent(PAGE);
			fail();
		} catch (NoContentException e) {
			assertEquals(5, site.cacheControls.size());
		} finally {
			site.stop();
		}
	}

	@Test
	public void postingUrlsOfEveryFormAndClusteredPostsAreRead() throws Exception {
		// Posts 2 to 4 add a link field of absolute or scheme-relative; whatever form arrives,
		// each URL must come out absolute, and post 4 keeps its south sub-area before gms/.
		serve(post("1", "lincoln", null, "One", "a", 40.80, -96.70),
				post("2", "lincoln", null, "Two", "b", 40.805, -96.705).replace("}", ",\"link\":\"absolute\"}"),
				post("3", "lincoln", null, "Three", "c", 40.70, -96.60).replace("}", ",\"link\":\"scheme-relative\"}"),
				post("4", "lincoln", "south", "Four", "d", 40.60, -96.50).replace("}", ",\"link\":\"scheme-relative\"}"));
		CraigslistDataSource source = new CraigslistDataSource(LINCOLN);
		source.setDay(Calendar.SATURDAY);
		Map<String, String> urls = new HashMap<String, String>();
		// Fetches the chosen day's sales with the data source alone and maps each id to its URL.
		for (SaleItem item : new CraigsListDataFetcher(source).getData(false)) {
			urls.put(item.getCraigslistId(), item.getUrl());
		}
		Map<String, String> expected = new HashMap<String, String>();
		for (String id : new String[] { "1", "2", "3" }) {
			expected.put(id, "http://lincoln.craigslist.org/gms/" + id + ".html");
		}
		expected.put("4", "http://lincoln.craigslist.org/south/gms/4.html");
		assertEquals(expected, urls);
	}

	@Test
	public void searchUrlsAskForTheNextDateOfTheChosenDay() throws Exception {
		CraigslistDataSource source = new CraigslistDataSource("http://cna.craigslist.org");
		// For every day of the week the date is the next one on that day, today included, so it
		// lies 0 to 6 days ahead.
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			source.setDay(day);
			Calendar date = source.getCalendarForDay();
			assertEquals(day, date.get(Calendar.DAY_OF_WEEK));
			// The added second keeps a date taken a moment before the second clock read from
			// counting as negative.
			long daysAhead = TimeUnit.MILLISECONDS.toDays(date.getTimeInMillis() - new GregorianCalendar().getTimeInMillis() + 1000);
			assertTrue(daysAhead >= 0 && daysAhead <= 6);
		}
		// The last day set was Saturday, so the URL asks for the coming Saturday's date; a
		// sub-area path goes between jsonsearch and gms.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(source.getCalendarForDay().getTime());
		assertEquals("http://cna.craigslist.org/jsonsearch/gms/?sale_date=" + date, source.getSearchString());
		source.location.subareaUrl = "/raleigh/";
		assertEquals("http://cna.craigslist.org/jsonsearch/raleigh/gms/?sale_date=" + date, source.getSearchString());
	}
}

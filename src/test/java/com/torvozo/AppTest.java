/*
 * Base for the app tests: runs MainActivity under Robolectric against a CraigslistServer started
 * from a temporary file of JSON posts, and gives helpers to seed preferences, start the activity,
 * tap by text and read the latest alert dialog. A test calls serve or serveSales before start, so
 * the first fetch finds the posts, and start settles the main looper so the screen is ready. The
 * After method stops the last server started.
 */
package com.torvozo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvozo.activity.MainActivity;

import craigslist.CraigslistServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app as its users do, reading Craigslist from the stand-in loaded with the test's posts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Ends with a slash, so the tests join paths such as gms/ straight onto it.
	 */
	protected static final String LINCOLN = "http://lincoln.craigslist.org/";

	/**
	 * Gives each test fresh files for its posts, removed when it ends.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected CraigslistServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	/** A Nebraska post that runs on Saturdays. */
	protected static String post(String id, String city, String subarea, String title, String body, double lat, double lng) {
		// Builds the JSON by hand; Locale.US keeps a decimal point in %f, only the city cna gets
		// North Carolina as its state, and a null subarea leaves that key out.
		return String.format(Locale.US, "{\"id\":\"%s\",\"state\":\"%s\",\"city\":\"%s\",%s\"title\":\"%s\",\"body\":\"%s\","
				+ "\"latitude\":%f,\"longitude\":%f,\"days\":[\"Saturday\"]}", id, city.equals("cna") ? "North Carolina" : "Nebraska",
				city, subarea == null ? "" : "\"subarea\":\"" + subarea + "\",", title, body, lat, lng);
	}

	/** Sales a tenth of a degree apart, from 40.5,-96.7 northwards. */
	protected void serveSales(int count) throws IOException {
		String[] posts = new String[count];
		for (int i = 0; i < count; i++) {
			// For example a count of 3 gives p0 at 40.5, p1 at 40.6 and p2 at 40.7, all at -96.7
			// and titled Sale 0 to Sale 2.
			posts[i] = post("p" + i, "lincoln", null, "Sale " + i, "Things " + i, 40.5 + i * 0.1, -96.7);
		}
		serve(posts);
	}

	protected void serve(String... posts) throws IOException {
		File file = folder.newFile();
		// The posts are joined into one JSON array; with no posts the file holds [].
		Files.writeString(file.toPath(), "[" + String.join(",", posts) + "]");
		// Each call starts a new server, so a test serving twice stops the first one itself; only
		// the last one is stopped after the test.
		server = CraigslistServer.start(file.getPath());
		server.useProxy();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("activity.MainActivity", Context.MODE_PRIVATE);
	}

	protected void start() {
		// setup runs the activity up to visible, and settle then waits for the work that startup
		// began.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		AppDriver.settle();
	}

	/** Starts with the terms accepted and a stored Nebraska site, then picks the day. */
	protected void startAt(String url, String day) {
		prefs().edit().putBoolean(MainActivity.ACCEPTED_TOU, true)
			.putString("datasource.json", "{\"city\":\"lincoln\",\"state\":\"Nebraska\",\"url\":\"" + url + "\"}").commit();
		start();
		tap(day);
	}

	protected void tap(String text) {
		AppDriver.tap(activity, text);
	}

	protected static String latestMessage() {
		// String.valueOf turns the message, a CharSequence that may be styled or null, into plain
		// text for comparing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	protected static String latestTitle() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}

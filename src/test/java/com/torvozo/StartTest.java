/*
 * Builds MainActivity from scratch, without AppTest, and checks the first start: the map has zoom
 * and my-location controls, each main button has a click listener, and the terms dialog shows the
 * Craigslist terms page. Accepting closes it and stores ACCEPTED_TOU as true.
 */
package com.torvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.torvozo.activity.MainActivity;
import com.torvozo.dialog.CraigsListTOUDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheMapAndTheTermsWhichAcceptStores() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs work posted to the main looper during setup before the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(activity.map);
		assertTrue(activity.map.getUiSettings().isZoomControlsEnabled() && activity.map.getUiSettings().isMyLocationButtonEnabled());
		for (int id : new int[] { R.id.menuButton, R.id.mainSearchButton, R.id.saleListButton, R.id.routeButton,
				R.id.togglebutton, R.id.daySelectButton }) {
			assertTrue(activity.findViewById(id).hasOnClickListeners());
		}
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms instanceof CraigsListTOUDialog);
		assertTrue(terms.isShowing());
		assertEquals("https://www.craigslist.org/about/terms.of.use",
				shadowOf((WebView) terms.findViewById(R.id.TOUwebview)).getLastLoadedUrl());

		terms.findViewById(R.id.TOUAcceptButton).performClick();
		assertFalse(terms.isShowing());
		assertTrue(activity.prefs.getBoolean(MainActivity.ACCEPTED_TOU, false));
	}
}

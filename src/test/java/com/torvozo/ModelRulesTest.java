/*
 * Checks the rules of the sale model and sale item directly, except the last test, which drives
 * the app through the AppTest helpers. Sales are built with sale(), fed to a SalesModel tied to a
 * GoogleMap and the "sales" preferences, and the tests assert on its size, the map's markers and
 * the JSON under "saved.sales.json". The second test seeds those preferences before building the
 * model and reads them back after persisting.
 */
package com.torvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.torvozo.data.CraigslistDataSource;
import com.torvozo.model.SaleItem;
import com.torvozo.model.SalesModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ModelRulesTest extends AppTest {

	/**
	 * Builds a sale with only a label and a position; the tests treat the position as its
	 * identity, so sales at one position count once whatever their labels.
	 */
	private static SaleItem sale(String label, double lat, double lng) {
		SaleItem item = new SaleItem();
		item.label = label;
		item.lat = lat;
		item.lng = lng;
		return item;
	}

	/**
	 * The same preferences the model is given, so a test can seed them before the model exists and
	 * read what it stored.
	 */
	private static SharedPreferences savedPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sales", Context.MODE_PRIVATE);
	}

	@Test
	public void salesAtOnePositionCountOnceAndKeepTheModelsInstance() {
		GoogleMap map = new GoogleMap(RuntimeEnvironment.getApplication());
		SalesModel model = new SalesModel(map, savedPrefs());
		// Duplicates collapse within one batch (two at 40,-96) and across batches (41,-96 again),
		// leaving 2.
		model.addAllSales(new ArrayList<SaleItem>(Arrays.asList(sale("a", 40, -96), sale("a again", 40, -96), sale("b", 41, -96))));
		model.addAllSales(new ArrayList<SaleItem>(Arrays.asList(sale("b again", 41, -96))));
		assertEquals(2, model.getSize());
		// Markers are counted after updateMarkers, one per distinct position.
		model.updateMarkers();
		assertEquals(2, map.getMarkers().size());

		SaleItem known = model.get(41, -96);
		// The result keeps input order: the model's own object for 41,-96 in place of the new one,
		// then 42,-96, added with its marker without another updateMarkers.
		ArrayList<SaleItem> found = model.getOrAddItems(new ArrayList<SaleItem>(Arrays.asList(sale("b found", 41, -96), sale("c", 42, -96))));
		assertSame(known, found.get(0));
		assertEquals(3, model.getSize());
		assertEquals(3, map.getMarkers().size());
		assertSame(found.get(1), model.get(found.get(1).getMarker()));
	}

	@Test
	public void savedSelectionsFollowPositionsAndExpireAfterAWeek() {
		// Month/day/year, as dateSaved is stored; six days is within the week, eight is past it.
		String sixDaysAgo = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() - 6L * 24 * 3600 * 1000));
		String eightDaysAgo = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
		// Entries: 40,-96 six days old with hue 30, 41,-96 eight days old, and 45,-96 six days old
		// at a position no sale here uses.
		savedPrefs().edit().putString("saved.sales.json", "[{\"dateSaved\":\"" + sixDaysAgo + "\",\"sale\":{\"lat\":40.0,\"lng\":-96.0,\"selectedMarkerColor\":30.0}},"
				+ "{\"dateSaved\":\"" + eightDaysAgo + "\",\"sale\":{\"lat\":41.0,\"lng\":-96.0}},"
				+ "{\"dateSaved\":\"" + sixDaysAgo + "\",\"sale\":{\"lat\":45.0,\"lng\":-96.0}}]").commit();
		GoogleMap map = new GoogleMap(RuntimeEnvironment.getApplication());
		SalesModel model = new SalesModel(map, savedPrefs());
		model.addAllSales(new ArrayList<SaleItem>(Arrays.asList(sale("a", 40, -96), sale("b", 41, -96), sale("c", 42, -96))));
		// A stored selection and its colour come back only for an entry less than a week old.
		assertTrue(model.get(40, -96).isSelected());
		assertEquals(30, model.get(40, -96).getSelectedMarkerColor(), 0);
		assertFalse(model.get(41, -96).isSelected());

		model.updateMarkers();
		model.selectSale(model.get(42, -96));
		model.unselectSale(model.get(40, -96));
		// After selecting 42 and unselecting 40, persisting keeps the recent entry not on the map
		// and drops the unselected and the expired ones.
		model.persistSavedSales();
		String json = savedPrefs().getString("saved.sales.json", "");
		// the sale saved at 45,-96 is not on the map today, and is kept
		assertTrue(json.contains("\"lat\":42.0") && json.contains("\"lat\":45.0"));
		assertFalse(json.contains("\"lat\":40.0") || json.contains("\"lat\":41.0"));

		// Unselects the sales and also stores the empty array.
		model.clearSelected();
		assertFalse(model.get(42, -96).isSelected());
		assertEquals("[]", savedPrefs().getString("saved.sales.json", ""));
	}

	@Test
	public void eachColourOfThePickerHasItsIndex() {
		// Each hue of colors_floats_array must give its own index; 0 gives -1, so 0 must not be
		// one of them.
		int[] hues = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.colors_floats_array);
		SaleItem item = new SaleItem();
		for (int i = 0; i < hues.length; i++) {
			item.setSelectedMarkerColor(hues[i]);
			assertEquals(i, item.getColorIndexSelected());
		}
		item.setSelectedMarkerColor(0);
		assertEquals(-1, item.getColorIndexSelected());
	}

	@Test
	public void eachDayOfTheDayDialogSetsThatDay() throws Exception {
		serve(post("1", "lincoln", null, "Sale", "Things", 40, -96));
		String[] days = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.days_array);
		// The days array runs Monday first, so index i matches expected[i].
		int[] expected = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
				Calendar.SATURDAY, Calendar.SUNDAY };
		startAt(LINCOLN, days[0]);
		// Each later day is picked by tapping the button showing the previous day, then the new
		// day's name.
		for (int i = 0; i < days.length; i++) {
			if (i > 0) {
				tap(days[i - 1]);
				tap(days[i]);
			}
			assertEquals(expected[i], activity.datasource.chosenDay);
			assertEquals(CraigslistDataSource.getDayString(expected[i]), days[i]);
			assertEquals(days[i], ((Button) activity.findViewById(R.id.daySelectButton)).getText().toString());
		}
	}
}

/*
 * Drives the app's map screen: once the map arrives asynchronously it wires the on-screen buttons,
 * restores the saved camera and site, and opens a day picker whose choice starts a PopulateMapTask
 * that loads sales into SalesModel. Search intents, the sale list, routing, navigation and site
 * choosing all read the shared datasource and salesModel fields, and list dialogs are kept in
 * searchResultsDialog for reuse between clicks. SharedPreferences hold the camera, the current and
 * previously used locations, launch counts and the terms flag, written mainly in onPause and
 * saveDataSource. In-app billing and a location client run alongside and are released in onDestroy
 * and onStop.
 */
package com.torvozo.activity;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torvozo.AnalyticsHandler;
import com.torvozo.Func;
import com.torvozo.PopulateMapTask;
import com.torvozo.R;
import com.torvozo.data.CraigsListDataFetcher;
import com.torvozo.data.CraigslistDataSource;
import com.torvozo.data.DataFetcher;
import com.torvozo.data.RoutingHandler;
import com.torvozo.dialog.CraigsListTOUDialog;
import com.torvozo.dialog.SearchDialog;
import com.torvozo.dialog.SiteChooserDialog;
import com.torvozo.model.SaleItem;
import com.torvozo.model.SalesModel;
import com.torvozo.model.SavedSale;
import com.torvozo.search.Search;
import com.tjeannin.apprate.AppRate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Serves as the callback for the async map and for the location client, so most setup waits until
 * onMapReady, and location access depends on the connected and apiClient fields.
 */
@SuppressLint({ "DefaultLocale", "NewApi" })
public class MainActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

	// Current site plus chosen day; it stays null until a site is restored or picked, and the day
	// button and most menu actions check for null and send the user to choose a site instead.
	public CraigslistDataSource datasource;
	public SaleDetailHandler saleDetailHandler;
	public SearchDialog searchResultsDialog;
	public GoogleMap map;
	// Marker whose info window was last opened from the sale list; closeOpenInfoWindows hides it.
	public Marker lastMarker;
	// Preference key read at map-ready; while it is false, which is the default, the terms dialog
	// is shown on each start.
	public static final String ACCEPTED_TOU = "craigslist.tou.accepted";
	// Private preferences of this activity, assigned in onCreate only when Play Services are
	// available; onMapReady and onPause rely on that having happened.
	public SharedPreferences prefs;
	// Static so other code can ask whether the screen is in the foreground without holding a
	// reference to it; onResume sets it true and onPause false.
	private static boolean active = false;

	private SalesModel salesModel;
	private ImageButton routeButton;
	private ToggleButton hideSalesToggle;
	private Button daySelectButton;
	// Query whose results searchResultsDialog currently holds; runSearch compares against it to
	// reopen that dialog instead of searching again, and it is cleared whenever the dialog is
	// dropped.
	private String lastSearchQuery;


	@Override
	public void onCreate(Bundle savedInstanceState){
		// Any failure during setup is reported and turned into an error dialog instead of a crash.
		try{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.main);

			this.getWindow().setBackgroundDrawable(null);

			// Analytics gets the context first because the branches below, including the error
			// paths, report through it.
			AnalyticsHandler.setContext(this);

			// On an emulator nothing else is set up: no cache, billing, prefs or map request, so
			// onMapReady never runs.
			if (isEmulator()){
				AnalyticsHandler.sendException("Running in emulator", new IllegalStateException(Build.PRODUCT));
			} else {

				// Installed before any data is fetched so later HTTP requests can be answered from
				// the disk cache.
				installHttpCache();

				int isOk = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
				// Without Play Services the map cannot work, so the library's error dialog is
				// shown non-cancelable with request code 1 and setup stops here.
				if (isOk != ConnectionResult.SUCCESS){
					AnalyticsHandler.sendException("No Play Services", new IllegalStateException(Build.PRODUCT));
					Dialog errorDiag = GooglePlayServicesUtil.getErrorDialog(isOk, this, 1);
					errorDiag.setCancelable(false);
					errorDiag.show();
				} else {

					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){ 
						// animate adding Buttons. Avail. HONEYCOMB+
						RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
						LayoutTransition layoutTransition = new LayoutTransition();
						mainLayout.setLayoutTransition(layoutTransition);
					}

					// Billing setup is asynchronous; its listener sets billingReady and fills
					// donationPurchase later.
					setupBilling();
					
					prefs = getPreferences(MODE_PRIVATE);

					SupportMapFragment supportMapFragment = 
							(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
					// The map arrives through onMapReady; everything that needs map, salesModel or
					// the buttons is done there.
					supportMapFragment.getMapAsync(this);
				}
			}

		} catch (Exception e){
			AnalyticsHandler.sendException("error in onCreate", e);
			Log.d(MainActivity.class.getName(), "error in onCreate", e);
			showErrorDialog("There was an error with the app. Please email the developer");
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		try{

			this.map = googleMap;

			// A null map is reported, and whether Google Maps is installed decides between an
			// install prompt and a generic error; no controls are wired in either case.
			if (map == null) {

				AnalyticsHandler.sendEvent("Problem", "Null Map", "Null Map", 0L);
				if (!isGoogleMapsInstalled()){
					AnalyticsHandler.sendEvent("Problem", "No google maps installed", "No google maps installed", 0L);
					showInstallMapsDialog();
				} else {
					showErrorDialog("There was a problem initializing the map. Please contact the developer.");
					AnalyticsHandler.sendException("null map", new IllegalStateException());
				}

			} else { // we have a good map now, show controls!

				UiSettings uiSettings = this.map.getUiSettings();
				uiSettings.setMyLocationButtonEnabled(true);
				uiSettings.setZoomControlsEnabled(true);

				findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener(){
					public void onClick(View arg0) {
						AnalyticsHandler.sendUIEvent("OnscreenMenuButton", null);
						showMenu();
					}
				});

				findViewById(R.id.mainSearchButton).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						MainActivity.this.onSearchRequested();
						AnalyticsHandler.sendUIEvent("SearchButton", null);
					}
				});

				ImageButton saleListButton = (ImageButton) findViewById(R.id.saleListButton);
				saleListButton.setOnClickListener(new ListButtonClickListener());

				hideSalesToggle = (ToggleButton) findViewById(R.id.togglebutton);
				hideSalesToggle.setOnClickListener(new HideSalesClickListener());

				routeButton = (ImageButton) findViewById(R.id.routeButton );
				routeButton.setOnClickListener(new RouteButtonClickListener());

				daySelectButton = (Button) findViewById(R.id.daySelectButton);
				daySelectButton.setOnClickListener(new DaySelectClickListener());

				// Also enables the my-location layer; the camera is restored before anything else
				// may move it, such as GeocodeTask after a site is chosen.
				this.restoreMapPosition();

				// Built here but connected only in onStart, and only once it exists; until
				// onConnected sets connected, getCurrentLocation falls back to the map's own
				// location.
				apiClient = new GoogleApiClient.Builder(this).
						addConnectionCallbacks(this).
						addOnConnectionFailedListener(this).
						addApi(LocationServices.API).
						build();

				// SalesModel needs both the map and prefs; SaleDetailHandler answers marker and
				// info-window clicks against that model.
				salesModel = new SalesModel(map, prefs);
				saleDetailHandler = new SaleDetailHandler(salesModel, this);
				map.setOnMarkerClickListener(saleDetailHandler);
				map.setOnInfoWindowClickListener(saleDetailHandler);

				// The JSON key takes precedence; the separate site.* keys are read only when it is
				// absent, and onPause removes them once it writes the JSON.
				final String storedLocationJson = prefs.getString("datasource.json", null);

				final String url = prefs.getString("site.url", null);
				final String subarea = prefs.getString("site.subarea", null);
				final String subareaText = prefs.getString("site.subareatext", null);
				final String state = prefs.getString("site.state", null);
				final String city = prefs.getString("site.city", null);

				// Counts this start; it runs on each map-ready, so a start that fails before this
				// point is not counted.
				recordLaunch();

				if (storedLocationJson != null){
					Gson gson = new Gson();
					try{
						CraigslistDataSource.Location inputSource = gson.fromJson(storedLocationJson, CraigslistDataSource.Location.class);
						// A stored url starting with "//" is treated as unusable, the same rule
						// loadPreviousLocations applies, and the user must choose a site again.
						if (inputSource.url.startsWith("//")){
							showSiteChooser(null);
						} else {
							datasource = new CraigslistDataSource(inputSource);
							// Clicking the day button opens the first, non-cancelable day picker,
							// and its choice is what starts loading sales.
							daySelectButton.performClick();
						}
					} catch (JsonSyntaxException e){
						AnalyticsHandler.sendException("error parsing json location", e);
						showSiteChooser(null);
					}

				} else if (url == null){
					showSiteChooser(null);
				} else {
					// Rebuilds the location from the separate keys; any of subarea, state or city
					// may still be null here.
					datasource = new CraigslistDataSource(url);
					datasource.location.subareaUrl = subarea;
					datasource.location.subarea = subareaText;
					datasource.location.state = state;
					datasource.location.city = city;

					daySelectButton.performClick();
				}

				// app rate 

				new AppRate(this)
				.setMinDaysUntilPrompt(2)
				.setMinLaunchesUntilPrompt(2)
				.setShowIfAppHasCrashed(false)
				.init();

				// Check for acceptance of CL TOU
				if (!prefs.getBoolean(ACCEPTED_TOU, false)){
					CraigsListTOUDialog dialog = new CraigsListTOUDialog(this);
					dialog.show();
				}
			}
		} catch (Exception e){
			AnalyticsHandler.sendException("error in onMapReady", e);
			Log.d(MainActivity.class.getName(), "error in onMapReady", e);
			showErrorDialog("There was an error with the app. Please email the developer");
		}
	}

	// Installs a 10 MiB response cache (10 × 1024 × 1024 = 10,485,760 bytes) in the app cache
	// directory through reflection, so the class is touched only on API 14 and up; any failure is
	// logged and the app runs without a cache.
	private void installHttpCache(){
		if(android.os.Build.VERSION.SDK_INT >= 14){
			try{
				File httpCacheDir = new File(getCacheDir(), "http");
				Class.forName("android.net.http.HttpResponseCache")
				.getMethod("install", File.class, long.class)
				.invoke(null, httpCacheDir, 10 * 1024 * 1024L); // 10 Mb
			} catch (Exception httpResponseCacheNotAvailable){
				Log.i(MainActivity.class.getName(), "HTTP response cache installation failed:" + httpResponseCacheNotAvailable);
			}
		}
	}
	@SuppressLint("NewApi")
	private void removeHttpCache(){
		if(android.os.Build.VERSION.SDK_INT >= 14){
			HttpResponseCache cache;
			try {
				cache = HttpResponseCache.getInstalled();
				if(cache != null){
					cache.delete();
				}
			} catch (Exception e){
				Log.i(MainActivity.class.getName(), "Removing HTTP response cache failed:" + e);
			}
		}
	}

	// Deleting leaves no installed cache, so one is installed again right away; the net result is
	// an empty cache in the same directory.
	public void purgeHttpCache(){
		removeHttpCache();

		installHttpCache();
	}

	// The dialog cannot be cancelled; its only button leads to the store and then finishes the
	// activity.
	private void showInstallMapsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Install Google Maps");
		builder.setCancelable(false);
		builder.setPositiveButton("Install", getInstallMapsListener());
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// Asks the package manager for the Maps app's info; NameNotFoundException means it is not
	// installed.
	private boolean isGoogleMapsInstalled(){
		boolean installed = false;
		try
		{
			getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
			installed = true;
		}
		catch ( PackageManager.NameNotFoundException ex)
		{
			installed = false;
		}
		return installed;
	}

	// Tries the market: scheme first and the web store page if no app handles it; the activity
	// finishes afterwards whichever way it went.
	private DialogInterface.OnClickListener getInstallMapsListener() {

		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.apps.maps"));
					startActivity(intent);
				} catch (Exception e){
					AnalyticsHandler.sendException("Problem lanching play store for Maps", e);
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.apps.maps"));
						startActivity(intent);
					} catch (Exception e2){
						AnalyticsHandler.sendException("Problem lanching play store http address for Maps", e);
						showErrorDialog("Cannot launch play store to install Google Maps");
					}
				}
				finish();
			}
		};
	}

	// Increments the launch counter on each call, e.g. 4 becomes 5, and stamps the first launch
	// time only while that value is still 0, meaning unset.
	private void recordLaunch(){
		long launchesSinceLastDonationPrompt = prefs.getLong("number.of.launches.since.donation.prompt", 0);
		long firstLaunchDate = prefs.getLong("first.launch.date", 0);

		SharedPreferences.Editor editor = prefs.edit();
		if (firstLaunchDate == 0){
			editor.putLong("first.launch.date", System.currentTimeMillis());
		}
		editor.putLong("number.of.launches.since.donation.prompt", launchesSinceLastDonationPrompt + 1);
		editor.commit();
	}

	// startSetup reports back asynchronously; the listener checks billingHelper for null because
	// onDestroy may have disposed of it first, and only a successful setup sets billingReady and
	// queries owned purchases.
	private void setupBilling(){
		try{
			final String base64EncodedPublicKey = 
					"YOUR_BASE64_ENCODED_PUBLIC_KEY";

			billingHelper = new IabHelper(this, base64EncodedPublicKey);
			billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) 
				{
					if(billingHelper != null){
						if(!result.isSuccess()) 
						{
							//	Log in-app Billing problem
							Log.d(IabHelper.OnIabSetupFinishedListener.class.getName(), "Problem setting up In-app Billing: " + result);
						} else {
							billingReady = true;
							billingHelper.queryInventoryAsync(createInventoryListener());
						}
					}
				}
			});
		} catch (Exception e){
			Log.d(IabHelper.class.getName(), "Problem initializing Billing", e);
			AnalyticsHandler.sendException("Problem initializing Billing", e);
		}
	}

	// Saves camera center, zoom and the current site for onMapReady to restore; it returns early
	// when the map never arrived, since salesModel is unset then.
	@Override
	protected void onPause(){
		try{
			// The flag is cleared before super so isActive is already false for the rest of the
			// pause.
			setActive(false);
			super.onPause();
			if (this.map == null) return;
			CameraPosition cameraPos = this.map.getCameraPosition();

			SharedPreferences.Editor editor = prefs.edit();
			// Stored as floats, so coordinates keep only about seven significant digits;
			// restoreMapPosition reads the same keys.
			editor.putFloat("mapcenter.latkey", (float)cameraPos.target.latitude);
			editor.putFloat("mapcenter.lngkey", (float)cameraPos.target.longitude);
			editor.putFloat("map.zoomlevel", cameraPos.zoom);

			if (datasource != null){
				String locationJson = new Gson().toJson(datasource.location);
				editor.putString("datasource.json", locationJson);
				Log.d(MainActivity.class.getName(), locationJson);

				// The separate per-field keys are dropped now that the JSON form holds the same
				// location.
				editor.remove("site.url");
				editor.remove("site.subarea");
				editor.remove("site.subareatext");
				editor.remove("site.state");
				editor.remove("site.city");

				// The current site is appended to the remembered list unless an equal Location is
				// already in it, so duplicates are kept out as far as Location.equals decides.
				List<CraigslistDataSource.Location> previousLocations = loadPreviousLocations();
				if (!previousLocations.contains(datasource.location)){
					previousLocations.add(datasource.location);
				}
				putPreviousLocations(previousLocations, editor);
			}
			editor.commit();

			// Saved sales are written even when no site is set.
			salesModel.persistSavedSales();
		} catch (Exception e){
			AnalyticsHandler.sendException("error in onPause", e);
		}
	}

	@Override
	protected void onResume()
	{
		setActive(true);
		super.onResume();
		try{
			if ((hideSalesToggle != null) && (salesModel != null)){
				hideSalesToggle.setChecked(salesModel.getHideUnsavedSales());
			}
		} catch (Exception e){
			e.printStackTrace();
			AnalyticsHandler.sendException("problem in onResume", e);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Releases the billing helper and nulls it, which the async billing listeners check before
		// doing anything.
		super.onDestroy();
		if (salesModel != null)
			salesModel.clear();

		if (billingHelper != null){ 
			billingHelper.dispose();
			billingHelper = null; 
		}
	}

	@Override
	public void onNewIntent(Intent intent){
		//handles searches
		String usersQuery = null;
		final String intentAction = intent.getAction();
		if(Intent.ACTION_SEARCH.equals(intentAction)){
			usersQuery = intent.getStringExtra(SearchManager.QUERY);
			
			// save the query for recent suggestions search history
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(MainActivity.this,
                "com.torvozo.MySuggestionProvider", 1);
        suggestions.saveRecentQuery(usersQuery, null);

			AnalyticsHandler.searchInitiated(usersQuery);
			this.runSearch(usersQuery);
		}

	}

	// Repeating the query whose results are still held reopens the old dialog without a network
	// call; otherwise an AsyncTask runs Search on a worker thread behind a progress dialog.
	private void runSearch(final String usersQuery){
		if ((usersQuery.equals(lastSearchQuery)) && (searchResultsDialog != null)){
			searchResultsDialog.showAgain();
		} else {
			new AsyncTask<Void, Void, ArrayList<SaleItem>>() {

				private ProgressDialog progressDialog;
				private Exception error = null;

				protected void onPreExecute() {
					// Indeterminate progress, shown on the UI thread before the background work
					// starts.
					progressDialog = ProgressDialog.show(MainActivity.this, "Please wait...", "Searching...", true);
				};

				@Override
				protected ArrayList<SaleItem> doInBackground(Void... params) {
					return searchInBackground(params);
				}

				@Override
				protected void onPostExecute(ArrayList<SaleItem> results) {
					onSearchResult(results);
				};

				protected ArrayList<SaleItem> searchInBackground(Void ... params){
					ArrayList<SaleItem> results = null;

					try{
						// Without a model no search runs, and the empty list leads to the
						// no-results dialog.
						if (salesModel == null){
							results = new ArrayList<SaleItem>();
						} else {
							Search search = new Search(datasource);
							results = search.getSearchResults(usersQuery);
							// Recorded on the worker thread and only after a successful search, so
							// a failed query is searched again next time.
							lastSearchQuery = usersQuery;
						}
					} catch (Exception e){
						Log.e("com.torvozo", "error", e);
						AnalyticsHandler.sendException("Error getting search", e);
						error = e;
					}
					// On failure results stays null; onSearchResult checks error first, so the
					// null list is never dereferenced.
					return results;
				};

				protected void onSearchResult(ArrayList<SaleItem> items){
					try{
						// If dismissing fails, the method stops without showing any result dialog.
						progressDialog.dismiss();
					} catch (Exception e){
						return;
					}
					if (error != null){
						AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).
								setTitle("Drat!").
								setMessage("There was a problem searching").	
								setPositiveButton("Try Again", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										// try again (presumably there was an IO error)
										runSearch(usersQuery);
									}
								}).
								setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).
								show();
					}
					else if (items.isEmpty()){
						AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).
								setTitle("Drat!").
								setMessage("There were no garage sales found for the search \"" + usersQuery + "\"").	
								setPositiveButton("Ok", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).
								setNegativeButton("Search Tips", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										showSearchTips();
										AnalyticsHandler.sendUIEvent("SearchTipsButton", null);
									}
								}).
								show();
						// After an empty result the list button falls back to the full sale list
						// instead of reopening an older search, and the same search runs again.
						searchResultsDialog = null;
						lastSearchQuery = null;
					}
					else {
						// The query is split on whitespace and lowercased, e.g. "Baby Crib"
						// becomes [baby, crib], and those words go to SearchDialog with the
						// results.
						ArrayList<String> words = new ArrayList<String>();
						for (StringTokenizer st = new StringTokenizer(usersQuery); st.hasMoreTokens();) {
							String word = st.nextToken();
							words.add(word.toLowerCase());
						}
						// Results go through salesModel.getOrAddItems, and the list it returns is
						// what the dialog shows.
						items = salesModel.getOrAddItems(items);
						searchResultsDialog = new SearchDialog(items, words, MainActivity.this, salesModel);
						searchResultsDialog.show();
					}
				};
			}.execute();
		}
	}

	@SuppressLint("NewApi")
	private void showSearchTips(){
		WebView webView = new WebView(this);

		webView.setWebViewClient(new WebViewClient()); // no need to send user to google
		webView.getSettings().setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= 11){
			webView.getSettings().setDisplayZoomControls(false);
		}
		webView.loadUrl("file:///android_asset/searchTips.html");
		new AlertDialog.Builder(this).
		setPositiveButton(android.R.string.ok, null).
		setTitle("Search Tips").
		setView(webView).
		create().
		show();
	}

	// Matches Build.PRODUCT equal to "sdk" or containing "_sdk" or "sdk_", e.g. "google_sdk" or
	// "sdk_phone_x86"; a null product counts as a device.
	private static boolean isEmulator() {
		String model = Build.MODEL;
		Log.d(MainActivity.class.getName(), "model=" + model);
		String product = Build.PRODUCT;
		Log.d(MainActivity.class.getName(), "product=" + product);
		boolean isEmulator = false;
		if (product != null) {
			isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
		}
		Log.d(MainActivity.class.getName(), "isEmulator=" + isEmulator);
		return isEmulator;
	}


	// Drops the held search dialog and query first, because the sales they show are about to be
	// replaced, then starts a PopulateMapTask with fresh fetchers; isRefresh is passed through
	// unchanged.
	private void refreshSales(boolean isRefresh){
		clearSearchState();
		// start populate task/thread now

		new PopulateMapTask(createDataFetchers(), this, salesModel, isRefresh).execute();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.searchResultsDialog != null){
			this.searchResultsDialog.orientationChanged();
		}
	}

	public void closeOpenInfoWindows(){
		if (this.lastMarker != null)
		{
			this.lastMarker.hideInfoWindow();
		}
	}

	public static void setActive(boolean active) {
		MainActivity.active = active;
	}

	public static boolean isActive() {
		return active;
	}

	// Sets the field even when prefs are missing; with prefs it writes the location JSON, or null
	// for a null source, and adds the location to the remembered list, all in one commit.
	private void saveDataSource(final CraigslistDataSource source){
		try{
			this.datasource = source;
			if (prefs == null)
				return;
			SharedPreferences.Editor editor = prefs.edit();
			if (this.datasource == null){
				editor.putString("datasource.json", null);
			} else {
				String locationJson = new Gson().toJson(this.datasource.location);
				editor.putString("datasource.json", locationJson);
				Log.d(MainActivity.class.getName(), locationJson);

				List<CraigslistDataSource.Location> previousLocations = loadPreviousLocations();
				if (!previousLocations.contains(this.datasource.location)){
					previousLocations.add(this.datasource.location);
				}
				putPreviousLocations(previousLocations, editor);
			}
			editor.commit();
		} catch (Exception e){
			AnalyticsHandler.sendException("error in setDatasource", e);
			showErrorDialog("There was a problem with the app. Please email the developer");
		}

	}

	// Replaces the whole stored list with the given one, so callers must pass the complete list,
	// not only changes.
	public void persistPreviousLocations(List<CraigslistDataSource.Location> previousLocations){
		SharedPreferences.Editor editor = prefs.edit();
		putPreviousLocations(previousLocations, editor);
		editor.commit();
	}

	private void putPreviousLocations(List<CraigslistDataSource.Location> previousLocations, SharedPreferences.Editor editor) {
		String locationsJson = new Gson().toJson(previousLocations);
		editor.putString("previous.datasource.json", locationsJson);
	}

	// Reads the stored JSON list ("[]" when absent) and removes entries whose url starts with
	// "//"; without prefs it returns an empty list, and callers add to the returned list.
	private List<CraigslistDataSource.Location> loadPreviousLocations(){

		if (prefs == null)
			return new ArrayList<CraigslistDataSource.Location>();


		Gson gson = new Gson();
		String jsonArray = prefs.getString("previous.datasource.json", "[]");

		List<CraigslistDataSource.Location> previousLocations = 
				gson.fromJson(jsonArray, new TypeToken<List<CraigslistDataSource.Location>>(){}.getType());

		for (Iterator<CraigslistDataSource.Location> iter = previousLocations.iterator(); iter.hasNext();) {
			CraigslistDataSource.Location location = iter.next();
			Log.d("previous location", location.url);
			if (location.url.startsWith("//")){
				iter.remove();
			}
		}
		return previousLocations;
	}

	// The callback receives the chosen source in params[0] on submit; a null first parameter means
	// nothing was chosen.
	private void showSiteChooser(final CraigslistDataSource existingSource){
		final List<CraigslistDataSource.Location> previousLocations = loadPreviousLocations();
		Func submitFunction = new Func(){

			@Override
			public void call(Object... params) {
				if ((params != null) && (params[0] != null)){
					CraigslistDataSource source = (CraigslistDataSource) params[0];
					// A chosen site is saved, the camera is moved to it by geocoding, and the day
					// picker opens to load its sales; daySelectButton is null only before
					// onMapReady.
					saveDataSource(source);
					if (daySelectButton != null){
						new GeocodeTask().execute(source);
						daySelectButton.performClick();
					}

				} else {
					// Closing without a choice is accepted only when the current site has both
					// state and city; otherwise the user is told to choose and the chooser
					// reopens, repeating until a site is picked.
					if ((datasource == null) || (datasource.location == null) || (datasource.location.state == null) || (datasource.location.city == null)){
						showChooseSiteDialog();
					}
				}

			}};
			new SiteChooserDialog(this, submitFunction, previousLocations).show();
	}

	// Asks for turn-by-turn navigation to the sale's coordinates; when no app handles that, it
	// builds a browser maps link from the user's current location, and if no location is known it
	// offers the location settings.
	public void launchNavigation(SaleItem saleItem) {
		try{
			Intent navIntent = new Intent(android.content.Intent.ACTION_VIEW, 
					Uri.parse("google.navigation:q="+saleItem.lat+","+saleItem.lng));
			startActivity(navIntent);
		} catch (ActivityNotFoundException e){
			try{
				// send the error to Analytics
				AnalyticsHandler.sendException(e);
				// then try to make a browser route - if location is enabled on device
				Location usersLocation = getCurrentLocation();
				if (usersLocation == null){
					AnalyticsHandler.sendException("Error in launchNavigation using getLastLocation", new IllegalStateException(), false);
					showLocationDisabledDialog();
				} else {

					Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("http://maps.google.com/maps?saddr="+
									usersLocation.getLatitude()+","+usersLocation.getLongitude()+"&daddr="+saleItem.lat+","+saleItem.lng));
					startActivity(browserIntent);
				}
			} catch (Exception e2){
				AnalyticsHandler.sendException(e2);
				showErrorDialog("You don't appear to have any applications for navigation on your device!");
			}
		}
	}

	// Needs the user's location as the start; saved sales on the map are the stops, and a route is
	// drawn only for 1 to 8 of them: 9 or more get an error, none gets a hint.
	public void drawRoute(){
		Location usersLocation = getCurrentLocation();
		if (usersLocation == null){
			AnalyticsHandler.sendException("Error in drawRoute using getMyLocation", new IllegalStateException(), false);
			showLocationDisabledDialog();
		} else {
			HashSet<SavedSale> savedSales = salesModel.getSavedSalesFromMap();
			if (savedSales.size() > 8){
				showErrorDialog("Because of google limits, I can only show a route for 8 sales right now. I am looking for a work-around. Sorry!");
			}else if (!savedSales.isEmpty()){
				new RoutingHandler(savedSales, map, this, usersLocation);
				Toast.makeText(this, "Drawing optimized route", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "This will make a route to any sales you save", Toast.LENGTH_LONG).show();
			}
		}
	}

	// The positive button opens the system location settings; if that screen cannot be launched an
	// error dialog is shown instead.
	private void showLocationDisabledDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Location Services not active");
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton("Enable Location",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				} catch (Exception e){
					showErrorDialog("We can't get your current location. Are you sure location services are turned on for your device?");
					AnalyticsHandler.sendException("No location in settings", e);
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	// Turns a site's city and state into coordinates on a worker thread and moves the camera there
	// at zoom 9; any failure yields null and leaves the camera where it was.
	private class GeocodeTask extends AsyncTask<CraigslistDataSource, Void, Address>{

		@Override
		@SuppressLint("NewApi")
		protected Address doInBackground(CraigslistDataSource... params) {
			return geocodeSource(params);
		}

		@Override
		protected void onPostExecute(Address result) {
			showAddress(result);
		}


		@SuppressLint("NewApi")
		protected Address geocodeSource(CraigslistDataSource ... sources){
			Address address = null;
			try{
				if (Build.VERSION.SDK_INT < 9) return null; // need Gingerbread...
				if (!Geocoder.isPresent()) return null; // not all android phones have geocoder...

				if (sources != null && sources[0] != null){
					Geocoder geocoder = new Geocoder(MainActivity.this);
					// Only the first match is requested and used.
					List<Address> results = geocoder.getFromLocationName(sources[0].getCityAndState(), 1);
					if (results != null && !results.isEmpty())
						address = results.get(0);
				}
			} catch (IOException e){
				Log.e("com.torvozo", "Problem getting address", e);
			} catch (Exception e2){
				Log.e("com.torvozo", "Problem getting address", e2);
				AnalyticsHandler.sendException("Error getting address from geo", e2);
			}
			return address;
		};

		protected void showAddress(Address address){
			if (address != null){
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(address.getLatitude(), address.getLongitude()), 9));
			}
		}
	}

	// The fetcher is built from the datasource as it is at call time, so a later day or site
	// change needs a new refresh.
	private ArrayList<DataFetcher> createDataFetchers() {
		ArrayList<DataFetcher> fetchers = new ArrayList<DataFetcher>();
		fetchers.add(new CraigsListDataFetcher(datasource));
		return fetchers;
	}


	// Uses the fused provider only while the client is connected, otherwise the map's my-location
	// layer; either can return null, which callers treat as location being off.
	private Location getCurrentLocation() {
		final Location myLocation;
		if (connected){
			myLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		} else {
			myLocation = map.getMyLocation();
		}
		return myLocation;
	}

	// Its OK button reopens the site chooser, so dismissing it does not leave the user without a
	// way to pick a site.
	private void showChooseSiteDialog()
	{
		new AlertDialog.Builder(this).
		setMessage("You have to choose a Craigslist site.").
		setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				showSiteChooser(null);
			}
		}).
		show();
	}

	// Shared by most failure paths; it only informs and changes no state.
	private void showErrorDialog(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Uh oh!");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setMessage(message);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void restoreMapPosition(){
		// Defaults apply on first run, starting at zoom 3 when nothing has been stored yet.
		final float lat = prefs.getFloat("mapcenter.latkey", 40.8f);
		final float lng = prefs.getFloat("mapcenter.lngkey", -96.6667f);
		final float zoomLevel = prefs.getFloat("map.zoomlevel", 3.0f);
		LatLng center = new LatLng(lat, lng);
		// A latitude of exactly 0 is treated as nothing stored, so the camera keeps its initial
		// position.
		if (lat == 0) center = null;

		map.setMyLocationEnabled(true);

		if (center != null){
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	// Mirrors the client connection; only while it is true is the fused provider queried.
	private boolean connected;
	private GoogleApiClient apiClient;

	@Override
	public void onConnected(Bundle arg0) {
		// Suspend and onStop's disconnect clear this flag again.
		this.connected = true;
	}

	@Override
	public void onConnectionSuspended(int cause) {
		this.connected = false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	// Connects the client when onMapReady has already built it; analytics is told about each
	// start.
	@Override
	protected void onStart() {
		super.onStart();

		if (apiClient != null)
			apiClient.connect();

		// Report the activity start to Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		// Disconnect the client.
		connected = false;
		// The flag is cleared before disconnecting so getCurrentLocation switches to the map's
		// location at once.
		if (apiClient != null && apiClient.isConnected())
			apiClient.disconnect();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		showMenu();
		return false; // stop the menu from ever showing
	}


	// Builds a dialog list from parallel label and icon arrays; the switch cases below use the
	// same positions, so reordering labels needs matching changes to icons and cases.
	private void showMenu() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		final String[] items = new String [] { "Change Location", "Clear Saved", "Remove Route", "Refresh", "Search", "Search Tips", "Donate"};
		final int[] icons = new int[] {R.drawable.ic_action_map_light, R.drawable.ic_action_discard_light, R.drawable.ic_action_remove_light,
				R.drawable.ic_action_refresh_light, R.drawable.ic_action_search_light, R.drawable.ic_action_help_light, R.drawable.ic_action_accept_light};
		MenuAdapter adapter = new MenuAdapter(items, icons);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int item) {
				switch(item) {
				case 0:
					showSiteChooser(datasource);
					AnalyticsHandler.sendUIEvent("Menu", "ChooseLocation");
					break;
				case 1:
					// Clearing saved sales, removing the route and refreshing all need a site, and
					// send the user to choose one while datasource is null.
					if (datasource == null)
						showChooseSiteDialog();
					else {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
						alertDialog
						.setTitle("Are you sure?")
						.setPositiveButton("Clear Saved",
								new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								salesModel.clearSelected();
								// The open list dialog's checkboxes are reset too so they match
								// the cleared model.
								if (searchResultsDialog != null)
									searchResultsDialog.resetSavedCheckbox();
								AnalyticsHandler.sendUIEvent("Menu", "ClearSaved");
							}
						})
						.setNegativeButton("No!",
								new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
						.create()
						.show();
					}
					break;
				case 2:
					if (datasource == null)
						showChooseSiteDialog();
					else {
						RoutingHandler.removePolylines();
						AnalyticsHandler.sendUIEvent("Menu", "RemoveRoute");
					}
					break;
				case 3: 
					if (datasource == null)
						showChooseSiteDialog();
					else {
						if (salesModel != null){
							// Saved sales are written out before the model is repopulated, the
							// same order the day picker uses.
							salesModel.persistSavedSales();
							refreshSales(true);
							AnalyticsHandler.sendUIEvent("Menu", "Refresh");
						}
					}
					break;
				case 4:
					MainActivity.this.onSearchRequested();
					AnalyticsHandler.sendUIEvent("Menu", "Search");
					break;
				case 5: 
					showSearchTips();
					AnalyticsHandler.sendUIEvent("Menu", "SearchTips");
					break;
				case 6: 
					// Shows thanks instead of the donation flow once the inventory query has found
					// an owned donation.
					if (donationPurchase != null)
						showAlreadyDonatedDialog();
					else
						showDonateDialog();
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		// The adapter inflates rows through the dialog's inflater, so it must get the dialog
		// before show() draws the list.
		adapter.setDialog(alert);
		alert.show();
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Results are offered to the billing helper first; only those it does not claim reach
		// super.
		if (billingHelper != null){
			// Pass on the activity result to the helper for handling
			if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the billing helper, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void clearSearchState(){
		this.searchResultsDialog = null;
		this.lastSearchQuery = null;
	}

	// One instance lives on the button, so cancelable carries across clicks: the first picker
	// cannot be dismissed, forcing a day choice, and later ones can.
	class DaySelectClickListener implements View.OnClickListener{

		private boolean cancelable = false;
		public void onClick(View arg0) {
			if (datasource == null)
				showChooseSiteDialog();
			else {

				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder
				.setTitle("Choose a day")
				.setCancelable(cancelable)
				.setItems(R.array.days_array, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {

						// Positions in the days array are Monday-first: 0 maps to MONDAY through 5
						// to SATURDAY, and 6 to SUNDAY; any other index throws.
						switch (which){
						case 6:
							datasource.setDay(Calendar.SUNDAY);
							break;
						case 0:
							datasource.setDay(Calendar.MONDAY);
							break;
						case 1:
							datasource.setDay(Calendar.TUESDAY);
							break;
						case 2:
							datasource.setDay(Calendar.WEDNESDAY);
							break;
						case 3:
							datasource.setDay(Calendar.THURSDAY);
							break;
						case 4:
							datasource.setDay(Calendar.FRIDAY);
							break;
						case 5:
							datasource.setDay(Calendar.SATURDAY);
							break;
						default:
							throw new IllegalStateException("Improper selection from dialog");
						}

						// The button label shows the day the datasource now holds.
						daySelectButton.setText(CraigslistDataSource.getDayString(datasource.chosenDay));
						//there should always be a datasource at this point
						//save any sales that are currently off-site
						salesModel.persistSavedSales();
						//refresh the sales with a new day for DataSource
						refreshSales(false);
						AnalyticsHandler.sendUIEvent("DayButton", CraigslistDataSource.getDayString(datasource.chosenDay));
					}
				});
				builder.show();
				// Set after show, so only the first picker is non-cancelable.
				this.cancelable = true;
			}
		}
	}
	// Reopens whichever list dialog is held, the last search or the full list; otherwise it builds
	// the full list, or says there are no sales.
	class ListButtonClickListener implements View.OnClickListener{

		public void onClick(View v) {
			AnalyticsHandler.sendUIEvent("ListButton", null);
			if (searchResultsDialog != null){
				searchResultsDialog.showAgain();
			} else {
				showSaleList(v);
			}
		}

		private void showSaleList(View v){
			if (salesModel.getSize() == 0){
				AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).
						setTitle("Drat!").
						setMessage("There are no garage sales today").	
						setPositiveButton("Ok", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).
						show();
			} else {
				searchResultsDialog = new SearchDialog(salesModel.getAll(), null, MainActivity.this, salesModel);
				searchResultsDialog.show();
			}
		}
	}
	class RouteButtonClickListener implements View.OnClickListener{

		public void onClick(View v) {
			AnalyticsHandler.sendUIEvent("RouteButton", "clicked");
			drawRoute();
		}
	}
	class HideSalesClickListener implements View.OnClickListener{

		public void onClick(View v) {
			// The toggle has already flipped when onClick runs, so isChecked is the new state.
			boolean hiding = ((ToggleButton)v).isChecked();
			AnalyticsHandler.sendUIEvent("HideSalesButton", String.valueOf(hiding));
			String toastMsg = hiding ? "Hiding unsaved sales" : "Showing unsaved sales";
			Toast.makeText(MainActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
			salesModel.setHideUnsavedSales(hiding);
		}
	}

	// Expects the clicked view's tag to be a SaleItem; closes the list, pans to the sale and opens
	// its info window, remembering the marker for closeOpenInfoWindows.
	public class ZoomToSaleClickHandler implements View.OnClickListener{

		public void onClick(View view) {
			SaleItem item = (SaleItem) view.getTag();
			searchResultsDialog.cancel();
			map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(item.lat, item.lng)));
			lastMarker = item.getMarker();
			if (lastMarker != null){
				lastMarker.showInfoWindow();
			}
			AnalyticsHandler.sendUIEvent("MapButtonFromList", null);
		}
	}

	// Swaps the current search results for a dialog of every sale; clearing lastSearchQuery makes
	// the next search run afresh.
	public class ShowAllSalesOnClickListener implements View.OnClickListener{

		public void onClick(View v) {
			AnalyticsHandler.sendUIEvent("ShowAllSalesButton", null);
			lastSearchQuery = null;
			searchResultsDialog.cancel();
			searchResultsDialog = new SearchDialog(salesModel.getAll(), null, MainActivity.this, salesModel);
			searchResultsDialog.show();
		}
	}

	// Draws each menu row as a text view with its icon, taking label and icon from the same
	// position in the two arrays.
	class MenuAdapter extends ArrayAdapter<String>{

		private final String[] labels;
		private final int[] icons;
		private Dialog dialog;

		public MenuAdapter(String[] labels, int[] icons) {
			super(MainActivity.this, android.R.layout.simple_list_item_1, labels);
			this.labels = labels;
			this.icons = icons;
		}
		public void setDialog(Dialog dialog) {
			this.dialog = dialog;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView textView;

			if (convertView == null){
				textView = (TextView)dialog.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			} else {
				textView = (TextView) convertView;
			}

			int drawable = icons[position];
			// The icon goes on the left of the text; the padding value is in pixels.
			textView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
			textView.setCompoundDrawablePadding(22);

			textView.setText(labels[position]);

			return textView;
		}
	}

	private final String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private IabHelper billingHelper;
	// Set only after a successful setup; the donation chooser refuses to start without it.
	private boolean billingReady = false;
	// Filled by the inventory callback and read by the menu click; volatile makes the latest
	// stored value visible to that read.
	private volatile Purchase donationPurchase;

	private void showAlreadyDonatedDialog(){
		AnalyticsHandler.sendUIEvent("AlreadyDonatedDialogOpened", null);

		new AlertDialog.Builder(this).
		setTitle("Thank you for donating!").
		setMessage("We appreciate your support! Your donation allows me to keep this app running.").
		setNegativeButton("Close", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AnalyticsHandler.sendUIEvent("AlreadyDonatedDialogCancelled", null);
			}
		}).
		create().
		show();
	}

	private void showDonateDialog(){
		AnalyticsHandler.sendUIEvent("DonateDialogOpened", null);

		new AlertDialog.Builder(this).setIcon(R.drawable.launcher).
		setTitle("Please Donate").
		setMessage("This app is completely free for you to use (feature complete) for as long as you wish. "+
				"If you would like to help with development and Craigslist licensing costs, please donate.\n\n" +
				"Donate whatever amount you feel is appropriate, all is welcome!\n\n" +
				"Thank you!").
				setPositiveButton("Donate!", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						showDonationChooserDialog();
						AnalyticsHandler.sendUIEvent("DonateAmountChooserLaunched", null);
						dialog.dismiss();
					}
				}).
				setNegativeButton("Not today", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AnalyticsHandler.sendUIEvent("DonateDialogCancelled", null);
					}
				}).
				create().
				show();
	}

	// Index 29 of the donations list opens a joke dialog that can reopen the chooser; any other
	// index starts the purchase flow with request code 100 for the SKU at the same position, and
	// onActivityResult hands the result back to the helper.
	public void showDonationChooserDialog(){
		if (!billingReady) {
			Toast.makeText(this, "Purchase requires Google Play Store (billing) on your Android.", Toast.LENGTH_LONG).show();
		} else {
			new AlertDialog.Builder(this).
			setTitle("Choose your donation amount").
			setItems(R.array.donations_array, new DialogInterface.OnClickListener(){
				public void onClick(final DialogInterface outerDialog, int which) {
					if (which == 29){
						outerDialog.dismiss();
						AnalyticsHandler.sendUIEvent("OneMeeelionChosen", null);
						new AlertDialog.Builder(MainActivity.this).
						setTitle("One Meeeeelion Dollars!!").
						setMessage("Bwahahahahaha!\n\n" +
								"Though I do appreciate the sentiment, I am pretty sure this would break my bank account. :)").
								setPositiveButton("Pick another amount", new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										showDonationChooserDialog();
									}
								}).
								setNegativeButton(android.R.string.cancel, null).
								create().
								show();


					} else {
						// Labels and SKU arrays are parallel: the position picked in one is the
						// index into the other.
						final String[] sku = getResources().getStringArray(R.array.donations_id_array);
						try{

							billingHelper.launchPurchaseFlow(MainActivity.this, sku[which], 100, purchaseFinishedListener);
							AnalyticsHandler.sendUIEvent("DonationStarted", sku[which]);
						} catch (Exception e){
							String message = "Problem purchasing SKU "+sku[which];

							Log.d(IabHelper.class.getName(), message, e);
							AnalyticsHandler.sendException(message, e);
						}
					}
				}
			}).
			create().
			show();
		}
	}

	// On success it consumes the test SKU if owned so it can be bought again, then records the
	// first owned donation SKU in array order; failures are only logged.
	private IabHelper.QueryInventoryFinishedListener createInventoryListener(){
		return new IabHelper.QueryInventoryFinishedListener() {

			public void onQueryInventoryFinished(IabResult result,
					Inventory inv) {
				try{
					if (billingHelper == null)
						return;
					if (result.isSuccess()) {
						// consume the test purchase so it can be bought again
						if (inv.hasPurchase("android.test.purchased")){
							billingHelper.consumeAsync(inv.getPurchase("android.test.purchased"), null);
						}
						String[] sku = getResources().getStringArray( R.array.donations_id_array);
						for (String id: sku){

							if (inv.hasPurchase(id)){
								donationPurchase = inv.getPurchase(id);
								break;
							}
						}
						if (donationPurchase != null){
						}
					} else {
						Log.d(IabHelper.QueryInventoryFinishedListener.class.getName(), result.getMessage());
					}
				}  catch (Exception e){
					Log.d(IabHelper.OnConsumeFinishedListener.class.getName(), "Problem consuming purchase", e);
					AnalyticsHandler.sendException("Problem consuming purchase", e);
				}
			}
		};
	}

	// Cancellation is logged quietly, other failures show the helper's message, and success thanks
	// the user and reports the stored prompt count before resetting it.
	private final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			try{
				if(billingHelper == null || !billingReady){
					showErrorDialog("There was a problem setting up google billing on your device");
					return;
				}
				int responseCode = result.getResponse();
				if (responseCode == -1005){
					// user cancelled purchase flow
					AnalyticsHandler.sendUIEvent("DonationCancelled", null);
					Log.d(IabHelper.OnIabPurchaseFinishedListener.class.getName(), "Purchase Cancelled");
				} else {
					if (!result.isSuccess()) {
						// handle errors
						Log.d(IabHelper.OnIabPurchaseFinishedListener.class.getName(), "Purchase problem: "+result.getMessage());
						showErrorDialog("Error purchasing: "+result.getMessage());

					} else { // hooray!

						Toast.makeText(MainActivity.this, "Thank you!", Toast.LENGTH_LONG).show();

						// Read before being reset, e.g. a stored 3 is sent as "Prompted 3 times"
						// and then set to 0.
						long launchesBeforeDonation = prefs.getLong("number.of.prompts.before.donating", 0);
						AnalyticsHandler.sendUIEvent("DonationMade", purchase.getSku()
								+". Prompted "+launchesBeforeDonation+" times");

						prefs.edit().putLong("number.of.prompts.before.donating", 0).commit();

					}
				}
			} catch (Exception e){
				String message = "Problem purchasing SKU "+purchase.getSku();
				Log.d(IabHelper.OnIabPurchaseFinishedListener.class.getName(), message, e);
				AnalyticsHandler.sendException(message, e);
			}
		}
	};

	// Authority and mode 1 (DATABASE_MODE_QUERIES) must match those passed to
	// SearchRecentSuggestions in onNewIntent so saved queries show up as suggestions.
	public static class MySuggestionProvider extends SearchRecentSuggestionsProvider {
		public MySuggestionProvider() {
			setupSuggestions("com.torvozo.MySuggestionProvider", 1);
		}
	}

}

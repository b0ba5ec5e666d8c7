/*
 * Shows one sale listing in a dialog built around an embedded WebView, with buttons to share the
 * sale's URL, launch navigation through the activity, pick a marker color and dismiss. A checkbox
 * saves or unsaves the sale in the shared SalesModel and enables or disables the color button, and
 * checkCheckbox lets callers set that state from outside. The constructor wires every listener but
 * loads no page; the public webView field is left for the caller to load. A static flag set in
 * onStart and cleared in onStop makes show() do nothing while any instance is on screen, and
 * onStop tears the WebView down.
 */
package com.torvozo.dialog;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvozo.AnalyticsHandler;
import com.torvozo.R;
import com.torvozo.activity.MainActivity;
import com.torvozo.model.SaleItem;
import com.torvozo.model.SalesModel;

/**
 * Class that displays a Craigslist Garage Sales listing in an embedded Webkit control.
 */
@SuppressLint("NewApi")
public class CraigsListMarkerDialog extends Dialog {

	/**
	 * Owner activity, used for resources, child dialogs, sharing and navigation.
	 */
	private final MainActivity activity;
	/**
	 * Model whose selected-sales state the checkbox edits.
	 */
	private SalesModel salesModel;

	/**
	 * Public so the caller can load the listing page into it after construction.
	 */
	public WebView webView;
	/**
	 * Highest load progress reported for the current page; onPageStarted resets it to 0 so the bar
	 * only moves forward within one page.
	 */
	private int lastProgress = 0;

	// to prevent more than one active dialog from showing on the screen
	private static boolean active = false;
	/**
	 * Enabled only while the sale is checked, both in the checkbox click handler and in
	 * checkCheckbox.
	 */
	private Button changeColorButton;
	private CheckBox saleCheckbox;

	/**
	 * Constructor that sets up the listing view, its buttons and the embedded web view
	 * 
	 * @param activity
	 * @param salesModel
	 * @param sale
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public CraigsListMarkerDialog(final MainActivity activity, SalesModel salesModel, final SaleItem sale) {
		super(activity, R.style.GSETheme_Dialog_NoTitleBar);
		this.activity = activity;
		// Sets the window animation style used when the dialog appears and disappears.
		this.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		this.salesModel = salesModel;

		this.setContentView(R.layout.craigslist_sale_listing);

		// LayoutTransition exists only from API 11; on newer devices it animates child views of
		// the main layout as they appear, hide or change, such as the progress bar.
		if (Build.VERSION.SDK_INT >= 11) {
			ViewGroup saleListingMainLayout = (ViewGroup) findViewById(R.id.saleListingMainLayout);
			saleListingMainLayout.setLayoutTransition(new LayoutTransition());
		}


		saleCheckbox = (CheckBox) findViewById(R.id.CLsaleListingCheckbox);
		
		final Button navButton = (Button) findViewById(R.id.CLNavButton);
		// getTextSize returns pixels, so the size is applied in COMPLEX_UNIT_PX to copy the nav
		// button's size exactly; passing it as sp would scale it a second time.
		saleCheckbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, navButton.getTextSize());

		Button shareButton = (Button) findViewById(R.id.CLShareButton);
		final ProgressBar bar = (ProgressBar) findViewById(R.id.webviewProgress);

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// launch a share activity
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// Shares the sale's URL as plain text; the chooser lets the user pick any app that
				// handles ACTION_SEND.
				shareIntent.putExtra(Intent.EXTRA_TEXT, sale.getUrl());
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Garage Sale");

				activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
				AnalyticsHandler.sendUIEvent("ShareButton", "ShareFromCLDialog");
			}
		});

		changeColorButton = (Button) findViewById(R.id.CLChangeColorButton);
		changeColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// launches a dialog to select the color
				showColorPicker(changeColorButton, sale);
			}
		});

		Button dismissButton = (Button) findViewById(R.id.CLDismissButton);
		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing runs onStop, which clears the active flag and destroys the WebView.
				dismiss();
			}
		});

		navButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// launch a navigation request
				activity.launchNavigation(sale);
				AnalyticsHandler.sendUIEvent("NavButton", "NavFromCLDialog");
			}
		});

		webView = (WebView) findViewById(R.id.CLwebview);

		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean consumed = false;
				// Back only steps through the WebView's own history; once there is nothing to go
				// back to, false is returned and the dialog's default back handling closes it.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {

					if (webView.canGoBack()) {
						webView.goBack();
						consumed = true;
					}
				}

				return consumed;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// ask the user before location is returned for map pages
				new AlertDialog.Builder(activity).setMessage("Allow " + origin + " to use your location?")
						.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The third argument false means the answer is not retained, so
								// the page asks again next time; cancelling the prompt is treated
								// as a denial.
								callback.invoke(origin, true, false);
							}
						}).setNegativeButton("Deny", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								callback.invoke(origin, false, false);
							}
						}).show();
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Exceptions are logged and reported rather than thrown, so a failed UI update
				// cannot escape the WebView callback.
				try {
					super.onProgressChanged(view, progress);
					// ignore progress values that go backwards so the bar does not jump around
					if (progress >= lastProgress) {
						// For example, progress 10, then 60, then a late 40 leaves the bar at 60.
						lastProgress = progress;
						bar.setProgress(progress);
					}
				} catch (Exception ex) {
					Log.e(CraigsListMarkerDialog.class.getName(), "Problem in web client", ex);
					AnalyticsHandler.sendException("Problem in web client", ex);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try {
					super.onPageStarted(view, url, favicon);
					// Every new page, including links followed inside the view, restarts the bar
					// at 0 and shows it again.
					lastProgress = 0;
					bar.setVisibility(View.VISIBLE);
					bar.setProgress(0);
				} catch (Exception ex) {
					Log.e(CraigsListMarkerDialog.class.getName(), "Problem in web client", ex);
					AnalyticsHandler.sendException("Problem in web client", ex);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					super.onPageFinished(view, url);
					bar.setVisibility(View.GONE);
				} catch (Exception ex) {
					Log.e(CraigsListMarkerDialog.class.getName(), "Problem in web client", ex);
					AnalyticsHandler.sendException("Problem in web client", ex);
				}
			}
		});

		// zoom support
		webView.getSettings().setBuiltInZoomControls(true);
		// setDisplayZoomControls exists only from API 11; pinch zoom stays enabled while the
		// on-screen buttons are hidden.
		if (Build.VERSION.SDK_INT >= 11) {
			// hide the zoom controls (not supported in the FROYO SDK)
			webView.getSettings().setDisplayZoomControls(false);
		}

		// javascript support
		webView.getSettings().setJavaScriptEnabled(true);
		// so some pages load (google pages for example)
		webView.getSettings().setDomStorageEnabled(true);
		
		
		saleCheckbox.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The click has already toggled the box, so true here means the user
							// just saved the sale.
							boolean isChecked = saleCheckbox.isChecked();

							// store selection in model
							if (!isChecked) {
								salesModel.unselectSale(sale);
							} else {
								salesModel.selectSale(sale);
							}

							changeColorButton.setEnabled(isChecked);

							// Reports the new state, for example "SavedFromCLDialog:true".
							AnalyticsHandler.sendUIEvent("SaleSaved", "SavedFromCLDialog:" + String.valueOf(isChecked));
						}
					});

		

	}

	/**
	 * Function that checks and unchecks the checkbox and enables the color button accordingly
	 * 
	 * @param isChecked
	 */
	public void checkCheckbox(boolean isChecked) {
		// setChecked does not fire the click listener, so the model is not touched here; this only
		// brings the UI in line with a state the caller already knows.
		changeColorButton.setEnabled(isChecked);
		saleCheckbox.setChecked(isChecked);

	}

	/**
	 * Shows a dialog to pick the marker color of the sale.
	 * 
	 * @param button
	 * @param sale
	 */
	private void showColorPicker(final View button, final SaleItem sale) {
		// Names and hues come from two parallel resource arrays indexed by list position.
		final String[] colors = activity.getResources().getStringArray(R.array.colors_array);
		final int[] colorValues = activity.getResources().getIntArray(R.array.colors_floats_array);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The ArrayAdapter subclass overrides getView to paint each row in its own color; the
		// preselected index is the sale's current color index.
		builder.setTitle("Choose a Color").setSingleChoiceItems(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, colors) {
			@SuppressLint("InflateParams")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, null);
				}

				final TextView colorText = (TextView) convertView.findViewById(android.R.id.text1);
				colorText.setText(colors[position]);
				// The hue comes from the int array; saturation and value of 1 give the brightest,
				// fully saturated shade, so hue 120 gives pure green.
				final float hue = colorValues[position];
				final float SAT = 1;
				final float VALUE = 1;

				colorText.setBackgroundColor(Color.HSVToColor(new float[] { hue, SAT, VALUE }));

				// if it's the currently selected color, bold and underline it; a recycled row is
				// reset otherwise
				if (position == sale.getColorIndexSelected()) {
					colorText.setTypeface(colorText.getTypeface(), Typeface.BOLD);
					colorText.setPaintFlags(colorText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				} else {
					colorText.setTypeface(Typeface.create(colorText.getTypeface(), Typeface.NORMAL));
					colorText.setPaintFlags(colorText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				}

				return convertView;

			}

		}, sale.getColorIndexSelected(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				String colorName;
				// The index picks a fixed hue for the sale's marker and a name for analytics; each
				// case dismisses the picker first.
				switch (index) {
				case 0:
					dialog.dismiss();
					sale.setSelectedMarkerColor(240f);
					colorName = "DarkBlue";
					break;
				case 1:
					dialog.dismiss();
					sale.setSelectedMarkerColor(210f);
					colorName = "Blue";
					break;
				case 2:
					dialog.dismiss();
					sale.setSelectedMarkerColor(180f);
					colorName = "Cyan";
					break;
				case 3:
					dialog.dismiss();
					sale.setSelectedMarkerColor(120f);
					colorName = "Green";
					break;
				case 4:
					dialog.dismiss();
					sale.setSelectedMarkerColor(60f);
					colorName = "Yellow";
					break;
				case 5:
					dialog.dismiss();
					sale.setSelectedMarkerColor(30f);
					colorName = "Orange";
					break;
				case 6:
					dialog.dismiss();
					sale.setSelectedMarkerColor(330f);
					colorName = "Rose";
					break;
				case 7:
					dialog.dismiss();
					sale.setSelectedMarkerColor(300f);
					colorName = "Magenta";
					break;
				case 8:
					dialog.dismiss();
					sale.setSelectedMarkerColor(270f);
					colorName = "Purple";
					break;

				default:
					// Indices past 8 leave the marker unchanged, keep the picker open and send no
					// event.
					return;
				}

				AnalyticsHandler.sendUIEvent("ColorChange", "ColorChangeFromCLDialog:" + colorName);
			}

		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void show() {
		// active is static, so this blocks any other instance as well, not only a repeat show of
		// this one.
		if (active) {
			Log.d(CraigsListMarkerDialog.class.getName(), "dialog was active. Exiting");
			return;
		}
		super.show();
	}

	@Override
	protected void onStart() {
		Log.d(CraigsListMarkerDialog.class.getName(), "in onStart");
		// Set here and cleared in onStop, so the flag tracks when a dialog is actually started and
		// stopped.
		active = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.d(CraigsListMarkerDialog.class.getName(), "in onStop");
		active = false;
		super.onStop();

		// clear out the webview from memory
		webView.stopLoading();
		// The view is detached from its parent before destroy; after this the dialog's WebView
		// cannot be used again.
		ViewGroup parent = (ViewGroup) webView.getParent();
		parent.removeView(webView);
		webView.removeAllViews();
		webView.destroy();

	}

}

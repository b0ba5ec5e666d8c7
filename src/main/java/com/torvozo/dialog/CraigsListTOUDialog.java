/*
 * Shows the Craigslist terms of use in a non-cancelable dialog and records the user's answer in
 * the activity's preferences under "craigslist.tou.accepted". Accept stores true and closes the
 * dialog; cancel stores false and sends the user to the home screen without dismissing it. The
 * page starts loading while the constructor runs, and onStop tears the WebView down.
 */
package com.torvozo.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.torvozo.R;
import com.torvozo.activity.MainActivity;

public class CraigsListTOUDialog extends Dialog {

	public WebView webView;
	public Button navButton;
	public CheckBox checkbox;

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public CraigsListTOUDialog(final MainActivity activity) {
		super(activity, R.style.GSETheme_Dialog_NoTitleBar);

		setCancelable(false); // user's cannot dismiss this
		setContentView(R.layout.craigslist_tou);

		Button acceptButton = (Button) findViewById(R.id.TOUAcceptButton);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// set the accepted value to true
				activity.prefs.edit().putBoolean("craigslist.tou.accepted", true).commit();
				// The flag is written with commit, which is synchronous, so it is stored before
				// the dialog closes.
				dismiss();
			}
		});

		Button cancelButton = (Button) findViewById(R.id.TOUCancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// set the accepted value to false and store
				activity.prefs.edit().putBoolean("craigslist.tou.accepted", false).commit();

				// Starting the home activity as a new task puts the app in the background; the
				// dialog is left showing.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		});

		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
					// back navigation inside the terms page is not handled
				}

				// Always false, so back falls through to Dialog's default handling, which does not
				// close a non-cancelable dialog.
				return false;
			}
		});

		webView = (WebView) findViewById(R.id.TOUwebview);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// ask the user before location is returned for map pages
				new AlertDialog.Builder(activity).setMessage("Allow " + origin + " to use your location?")
						.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The answer is not retained, and cancelling the prompt counts as
								// a denial.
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
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the progress bar on the first finished page; nothing shows it again, so
				// later navigations inside the view show no bar.
				super.onPageFinished(view, url);
				((ProgressBar) findViewById(R.id.TOUprogressBar)).setVisibility(View.GONE);
			}
		});
		
		// Zoom is enabled only from API 11, where the on-screen buttons can be hidden; older
		// devices get no zoom.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.getSettings().setBuiltInZoomControls(true);
			// hide the zoom controls (not supported in the FROYO SDK)
			webView.getSettings().setDisplayZoomControls(false);
		}
		
		// javascript support
		webView.getSettings().setJavaScriptEnabled(true);

		// Loaded over HTTPS as soon as the dialog is built, before it is shown.
		webView.loadUrl("https://www.craigslist.org/about/terms.of.use");

	}

	@Override
	protected void onStop() {
		Log.d("debug", "in touwebview onStop");
		super.onStop();

		// prevent memory leaks
		webView.stopLoading();
		// Same teardown as the listing dialog: stop loading, detach from the layout and destroy,
		// so the WebView does not outlive the dialog.
		ViewGroup parent = (ViewGroup) webView.getParent();
		parent.removeView(webView);
		webView.removeAllViews();
		webView.destroy();

	}

}

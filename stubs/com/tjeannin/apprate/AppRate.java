// Stand-in for the AppRate library (not served on Maven Central): counts launches and days since
// the first launch in its own preferences and, once both minimums are reached, asks the user to
// rate the app.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRate implements DialogInterface.OnClickListener {
	private static final String PREFS_NAME = "apprate_prefs";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String FIRST_LAUNCH = "date_firstlaunch";
	private static final String DONT_SHOW = "dont_show_again";
	private static final String APP_CRASHED = "app_crashed";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Activity hostActivity;
	private final SharedPreferences preferences;
	private long minLaunchesUntilPrompt = 0;
	private long minDaysUntilPrompt = 0;
	private boolean showIfHasCrashed = true;

	public AppRate(Activity hostActivity) {
		this.hostActivity = hostActivity;
		this.preferences = hostActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
		this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
		return this;
	}

	public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
		this.minDaysUntilPrompt = minDaysUntilPrompt;
		return this;
	}

	public AppRate setShowIfAppHasCrashed(boolean showIfHasCrashed) {
		this.showIfHasCrashed = showIfHasCrashed;
		return this;
	}

	/**
	 * Counts this launch and shows the prompt when it is due.
	 */
	public void init() {
		if (preferences.getBoolean(DONT_SHOW, false)) {
			return;
		}
		if (!showIfHasCrashed) {
			recordCrashes();
			if (preferences.getBoolean(APP_CRASHED, false)) {
				return;
			}
		}
		long launches = preferences.getLong(LAUNCH_COUNT, 0) + 1;
		long firstLaunch = preferences.getLong(FIRST_LAUNCH, 0);
		long now = System.currentTimeMillis();
		SharedPreferences.Editor editor = preferences.edit().putLong(LAUNCH_COUNT, launches);
		if (firstLaunch == 0) {
			firstLaunch = now;
			editor.putLong(FIRST_LAUNCH, firstLaunch);
		}
		editor.commit();

		if (launches >= minLaunchesUntilPrompt && now - firstLaunch >= minDaysUntilPrompt * DAY_MILLIS) {
			String appName = hostActivity.getApplicationInfo().loadLabel(hostActivity.getPackageManager()).toString();
			new AlertDialog.Builder(hostActivity)
				.setTitle("Rate " + appName)
				.setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate it!", this)
				.setNeutralButton("Remind me later", this)
				.setNegativeButton("No, thanks", this)
				.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = preferences.edit();
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			// ask again once the minimums are reached anew
			editor.putLong(LAUNCH_COUNT, 0).putLong(FIRST_LAUNCH, System.currentTimeMillis());
		} else {
			editor.putBoolean(DONT_SHOW, true);
		}
		editor.commit();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			hostActivity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + hostActivity.getPackageName())));
		}
		dialog.dismiss();
	}

	/**
	 * Remembers an uncaught exception, so no prompt follows a crash.
	 */
	private void recordCrashes() {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				preferences.edit().putBoolean(APP_CRASHED, true).commit();
				if (previous != null) {
					previous.uncaughtException(thread, throwable);
				}
			}
		});
	}
}

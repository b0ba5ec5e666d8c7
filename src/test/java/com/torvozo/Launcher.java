package com.torvozo;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torvozo.activity.MainActivity;

import craigslist.CraigslistServer;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would, under Robolectric: MainActivity with MyApplication from the
 * manifest, reading Craigslist from its stand-in loaded with -Dposts (the sample posts by
 * default). Taps each text given in -Dtaps (separated by ';') in turn, then writes
 * target/main-screen.png and target/dialog.png and prints what they show.
 * Not a test: run it with mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		// -Dposts names the JSON file of posts.
		CraigslistServer server = CraigslistServer.start(System.getProperty("posts", "stubs/craigslist/sample-posts.json"));
		server.useProxy();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			AppDriver.settle();
			// Blank entries, from doubled or trailing ';', are skipped.
			for (String tap : System.getProperty("taps", "").split(";")) {
				if (!tap.trim().isEmpty()) {
					AppDriver.tap(activity, tap.trim());
					System.out.println("== after tapping \"" + tap.trim() + "\":" + AppDriver.describe(AppDriver.topWindow(activity)));
				}
			}
			View main = activity.getWindow().getDecorView();
			show("main screen", main, "target/main-screen.png");
			Dialog dialog = AppDriver.topDialog();
			if (dialog != null) {
				// Robolectric's window manager leaves a dialog window narrow; lay it out as a device's would.
				View decor = dialog.getWindow().getDecorView();
				// Nine tenths of the main window's width, with the height at most the window's.
				// For example, a 320-pixel-wide main window gives a 288-pixel-wide dialog.
				decor.measure(View.MeasureSpec.makeMeasureSpec(main.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(main.getHeight(), View.MeasureSpec.AT_MOST));
				decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
				show("dialog on top", decor, "target/dialog.png");
			}
		} finally {
			// The server stops even when a tap fails.
			server.stop();
		}
	}

	private static void show(String what, View view, String file) throws Exception {
		// The size comes from the view's layout. A zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + what + " (" + file + "):" + AppDriver.describe(view));
	}
}

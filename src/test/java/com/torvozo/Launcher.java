package com.torvozo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvozo.activity.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host would, under Robolectric: MainActivity with MyApplication from the
 * manifest. Writes target/main-screen.png and target/dialog.png and prints what they show.
 * Not a test: run it with mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		show("main screen", activity.getWindow().getDecorView(), "target/main-screen.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// Robolectric's window manager leaves a dialog window narrow; lay it out as a device's would.
			View decor = dialog.getWindow().getDecorView();
			int width = activity.getWindow().getDecorView().getWidth();
			decor.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(activity.getWindow().getDecorView().getHeight(), View.MeasureSpec.AT_MOST));
			decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
			show("dialog on top", dialog.getWindow().getDecorView(), "target/dialog.png");
		}
	}

	private static void show(String what, View view, String file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder text = new StringBuilder();
		describe(view, text);
		System.out.println("== " + what + " (" + file + "):" + text);
	}

	private static void describe(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			text.append("\n  [web page ").append(((WebView) view).getUrl()).append("]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("\n  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			text.append("\n  ").append(view.getClass().getSimpleName()).append(": ").append(view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}

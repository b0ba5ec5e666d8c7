package com.torvozo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowDialog;

/**
 * Does a user's part for the launcher and the tests: taps what a screen shows by its text, and
 * waits until the work a tap started is done.
 */
public class AppDriver {

	/**
	 * Runs the main thread's work until no background task is running and nothing more arrives.
	 */
	public static void settle() {
		// The cast relies on AsyncTask's default pool being a ThreadPoolExecutor; its active count
		// shows whether background work is still running.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Gives up after 30 seconds rather than hang a test; the caller then asserts on whatever
		// state was reached.
		long deadline = System.currentTimeMillis() + 30000;
		// Four quiet rounds in a row, about 100 ms, are needed because a finishing task can post
		// to the main thread just after a check. Any busy round resets the count.
		int quiet = 0;
		while (quiet < 4 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			quiet = pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
		}
		// One last run picks up anything posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The newest dialog still showing, or null.
	 */
	public static Dialog topDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Newest first, skipping dialogs that are listed as shown but have since closed.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/**
	 * The window on top: the newest dialog showing, else the activity's.
	 */
	public static View topWindow(Activity activity) {
		Dialog dialog = topDialog();
		return (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
	}

	/**
	 * Taps the view, or the list item, on top whose text (or description) is the given one.
	 */
	public static void tap(Activity activity, String text) {
		View root = topWindow(activity);
		View view = find(root, text);
		if (view != null) {
			View clickable = view;
			// Climbs to the nearest clickable ancestor but stops at a list row, since rows are
			// clicked through their AdapterView.
			while (!clickable.isClickable() && clickable.getParent() instanceof View
					&& !(clickable.getParent() instanceof AdapterView)) {
				clickable = (View) clickable.getParent();
			}
			// A row that is not itself clickable goes through performItemClick so the list's item
			// listener fires.
			if (clickable.getParent() instanceof AdapterView && !clickable.isClickable()) {
				AdapterView<?> list = (AdapterView<?>) clickable.getParent();
				int position = list.getPositionForView(clickable);
				list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
			} else {
				clickable.performClick();
			}
		} else if (!tapListItem(root, text)) {
			throw new AssertionError("Nothing shows \"" + text + "\":" + describe(root));
		}
		// Every tap waits for the work it started, so the next assertion sees the result.
		settle();
	}

	/** Finds the item among all of a list's items, shown or not. */
	private static boolean tapListItem(View view, String text) {
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			ListAdapter adapter = list.getAdapter();
			for (int position = 0; adapter != null && position < adapter.getCount(); position++) {
				// Each row is built fresh from the adapter, because only rows on screen exist as
				// children.
				View row = adapter.getView(position, null, list);
				if (find(row, text) != null) {
					list.performItemClick(row, position, adapter.getItemId(position));
					return true;
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tapListItem(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	public static View find(View view, String text) {
		// Hidden views and everything under them are skipped. Text and description match ignoring
		// case.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if ((view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text))
				|| (view.getContentDescription() != null && view.getContentDescription().toString().equalsIgnoreCase(text))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The texts a window shows, a line each.
	 */
	public static String describe(View view) {
		StringBuilder text = new StringBuilder();
		describe(view, text);
		return text.toString();
	}

	private static void describe(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// An empty TextView falls back to its content description.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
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

// Stand-in for the in-app billing helper (not served on Maven Central): no store is reached and
// nothing is ever paid. Setup succeeds, the inventory owns nothing unless a test's own call to
// setOwnedSkus says so, and every purchase flow ends without a purchase.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static final List<String> ownedSkus = new ArrayList<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The key is ignored; the real helper keeps it to verify purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * For tests only: the products the inventory owns from now on (none when called without any).
	 */
	public static synchronized void setOwnedSkus(String... skus) {
		ownedSkus.clear();
		ownedSkus.addAll(Arrays.asList(skus));
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory;
		synchronized (IabHelper.class) {
			inventory = new Inventory(new ArrayList<String>(ownedSkus));
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		synchronized (IabHelper.class) {
			ownedSkus.remove(purchase.getSku());
		}
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
				}
			});
		}
	}

	/**
	 * Ends the flow unpaid: there is no store to take the payment.
	 */
	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
						"Billing is not available for " + sku), null);
			}
		});
	}

	/**
	 * No purchase activity is ever started, so there is no result to handle.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		handler.removeCallbacksAndMessages(null);
	}

	private void post(Runnable runnable) {
		handler.post(runnable);
	}
}

// Stand-in for the in-app billing helper (not served on Maven Central): the products owned.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory(Iterable<String> ownedSkus) {
		for (String sku : ownedSkus) {
			purchases.put(sku, new Purchase(sku));
		}
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}

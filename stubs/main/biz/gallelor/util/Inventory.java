// Stand-in for the in-app billing helper and the Play Store behind it, which are not rebuilt here.
package biz.gallelor.util;

import java.util.HashMap;
import java.util.Map;

/** What a query found: the details of the asked items on sale, and the items the user owns. */
public class Inventory {
	final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}

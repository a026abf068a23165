// Stand-in for the in-app billing helper and the Play Store behind it, which are not rebuilt here.
package biz.gallelor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers as a store where nothing is paid: the listing and the owned items start empty, and a
 * purchase fails as unpaid. Only a test's own call fills the three collections below.
 */
public class IabHelper {
	/** the items on sale, sku to price */
	public static final Map<String, String> listing = new HashMap<String, String>();
	/** the items whose next purchase is paid */
	public static final Set<String> paid = new HashSet<String>();
	/** the items the user owns */
	public static final Set<String> owned = new HashSet<String>();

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

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/**
	 * Keeps neither argument, whereas the real helper stores the context and checks purchase
	 * signatures with the key.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Answers OK at once on the caller's thread, whereas the real helper binds the billing service
	 * and answers when it connects.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabResult.OK));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		for (String sku : moreSkus) {
			if (listing.containsKey(sku)) {
				inv.details.put(sku, new SkuDetails(sku, listing.get(sku)));
			}
		}
		for (String sku : owned) {
			inv.purchases.put(sku, new Purchase(sku));
		}
		listener.onQueryInventoryFinished(new IabResult(IabResult.OK), inv);
	}

	/**
	 * Opens no store screen and answers at once, whereas the real flow starts a store activity and
	 * answers through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (!paid.remove(sku)) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.UNPAID), null);
			return;
		}
		owned.add(sku);
		listener.onIabPurchaseFinished(new IabResult(IabResult.OK), new Purchase(sku));
	}

	IabResult consume(Purchase purchase) {
		return new IabResult(owned.remove(purchase.getSku()) ? IabResult.OK : IabResult.NOT_OWNED);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, consume(purchase));
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			results.add(consume(purchase));
		}
		listener.onConsumeMultiFinished(purchases, results);
	}

	/** The stand-in starts no purchase screen, so no result is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}

// Stand-in for the in-app billing helper and the Play Store behind it, which are not rebuilt here.
package biz.gallelor.util;

public class SkuDetails {
	final String sku;
	final String price;

	/**
	 * Takes the sku and price directly, whereas the real SkuDetails parses them from the store's
	 * JSON.
	 */
	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}

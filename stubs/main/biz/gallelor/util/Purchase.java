// Stand-in for the in-app billing helper and the Play Store behind it, which are not rebuilt here.
package biz.gallelor.util;

public class Purchase {
	final String sku;

	/**
	 * Holds only the sku, whereas the real Purchase is built from the store's purchase JSON and
	 * signature.
	 */
	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}

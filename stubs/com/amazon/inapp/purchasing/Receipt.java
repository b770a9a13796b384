/* Stand-in for Amazon's in-app purchasing SDK (see PurchasingManager): what was bought. */
package com.amazon.inapp.purchasing;

public class Receipt {
	private final String sku;

	public Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}

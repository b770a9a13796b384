/* Stand-in for Amazon's in-app purchasing SDK (see PurchasingManager): what hears the answers. */
package com.amazon.inapp.purchasing;

public interface PurchasingObserver {
	void onPurchaseResponse(PurchaseResponse purchaseResponse);
}

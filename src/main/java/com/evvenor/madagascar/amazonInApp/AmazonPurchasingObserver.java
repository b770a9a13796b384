/*
 * Turns Amazon's purchase answers into credit: only a SUCCESSFUL status passes the receipt's sku
 * to AmazonInApp.addCoins, and any other status is dropped.
 */
package com.evvenor.madagascar.amazonInApp;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingObserver;

/** Hears Amazon's answers: a successful purchase credits its sku through AmazonInApp. */
public class AmazonPurchasingObserver implements PurchasingObserver {
	private final AmazonInApp amazonInApp;

	public AmazonPurchasingObserver(AmazonInApp amazonInApp) {
		this.amazonInApp = amazonInApp;
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			amazonInApp.addCoins(purchaseResponse.getReceipt().getSku());
		}
	}
}

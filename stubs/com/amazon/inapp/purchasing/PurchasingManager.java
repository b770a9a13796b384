/*
 * Stand-in for Amazon's in-app purchasing SDK, a billing service that is not rebuilt here. Every
 * purchase is answered unpaid (FAILED), on the main thread, to the registered observer.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public final class PurchasingManager {
	private static PurchasingObserver observer;

	public static void registerObserver(PurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static String initiatePurchaseRequest(String sku) {
		final String requestId = UUID.randomUUID().toString();
		Log.i("PurchasingManager", "purchase request " + requestId + " for " + sku);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null));
			}
		});
		return requestId;
	}
}

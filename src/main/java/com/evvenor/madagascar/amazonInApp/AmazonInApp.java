/*
 * Runs purchases through the Amazon purchasing library while reusing the same preference record as
 * the Google billing path. BuyMoreCash marks the record pending and starts the request, and
 * addCoins completes it by copying the saved id into the product slot and setting the status flag.
 * Both need GamePurchase to have been constructed first, so that its static preference wrapper
 * exists.
 */
package com.evvenor.madagascar.amazonInApp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.evvenor.madagascar.InApp.GamePurchase;
import com.evvenor.madagascar.Madagascar;

public class AmazonInApp {
	private String currentUser;

	public void BuyMoreCash(String itemId) {
		Log.e("Amazon INAPP", "Sending InAppValue to Amazon : " + itemId);
		GamePurchase.mSharedPreference.setTransactionStatus(false);
		GamePurchase.mSharedPreference.setInAppProduct("resetting");
		GamePurchase.mSharedPreference.setTestValue(itemId);
		PurchasingManager.initiatePurchaseRequest(itemId);
	}

	public SharedPreferences getSharedPreferencesForCurrentUser() {
		// Uses the current user string as the preference file name, so setCurrentUser must be
		// called first to select a per-user file.
		SharedPreferences prefs = Madagascar.getInstance()
				.getSharedPreferences(getCurrentUser(), Context.MODE_PRIVATE);
		return prefs;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	public void addCoins(String sku) {
		// The sku is only logged; the record takes the id saved by BuyMoreCash, and the analytics
		// event reports a value of 0.
		Log.e("Amazon INAPP", "Purchased InAppValue from Amazon : " + sku);
		GamePurchase.mSharedPreference
				.setInAppProduct(GamePurchase.mSharedPreference.getTestValue());
		Log.e("Amazon INAPP", "Purchased InAppValue : " + GamePurchase.mSharedPreference.getInAppProduct());
		GamePurchase.mSharedPreference.setTransactionStatus(true);
		
		Madagascar.apsalarInAppPurchaseEvent(0, GamePurchase.mSharedPreference.getTestValue(), "bananas");
	}

}

/*
 * Tests the Google Play path, which runs through BillingService and the MarketBillingService
 * registered in Start.launch, and the Amazon path. assertPrefs reads the product and transaction
 * status that GamePurchase keeps; "resetting" with false means nothing has been credited. Each
 * test idles the main looper because the market's answers are posted to it.
 */
package com.evvenor.madagascar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.android.vending.billing.IMarketBillingService;
import com.evvenor.madagascar.InApp.BillingService;
import com.evvenor.madagascar.InApp.GamePurchase;
import com.evvenor.madagascar.InApp.RSA;
import com.evvenor.madagascar.InApp.SharedPreference;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends GameTest {

	private static void assertPrefs(String inAppValue, boolean status) {
		SharedPreference prefs = GamePurchase.mSharedPreference;
		assertEquals(inAppValue, prefs.getInAppProduct());
		assertEquals(status, prefs.getTransactionStatus());
	}

	@Test
	public void googlePlayRequestWritesTheBackupAndTheMarketsUnpaidAnswerLeavesItUnpaid() throws Exception {
		// This is set by the support check made during launch, whose answer launch's idle already
		// ran.
		assertTrue(GamePurchase.inapSupported);
		File backup = new File(Environment.getExternalStorageDirectory(), ".Madagascar/user/backup.txt");
		backup.getParentFile().mkdirs();

		// The game asks for "com.d3p.stack", and the market receives "com.d3p.stack1", the first
		// of INAPP_PRODUCT_IDs.
		Madagascar.gamePurchase.request("com.d3p.stack", 250);
		ShadowLooper.idleMainLooper();
		// The backup holds RSA.encrypt of a fixed number, compared as a string.
		assertEquals(RSA.encrypt(new BigInteger("73250")).toString(), new String(Files.readAllBytes(backup.toPath())));
		assertTrue(ShadowLog.getLogsForTag("MarketBillingService").stream()
				.anyMatch(log -> log.msg.equals("REQUEST_PURCHASE com.d3p.stack1")));
		// The buy page is started as an activity carrying the market id under ITEM_ID.
		assertEquals("com.d3p.stack1", shadowOf(game).getNextStartedActivity().getStringExtra("ITEM_ID"));
		// A request alone credits nothing.
		assertPrefs("resetting", false);
	}

	@Test
	public void paidAnswerFromTheMarketIsCredited() {
		Madagascar.gamePurchase.request("com.d3p.pile", 900);
		ShadowLooper.idleMainLooper();
		// The market's later word, paid: set by the test alone.
		game.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(game.getPackageName())
				.putExtra("inapp_signed_data", "{\"orders\":[{\"productId\":\"com.d3p.pile1\",\"purchaseState\":0}]}"));
		ShadowLooper.idleMainLooper();
		assertPrefs("com.d3p.pile", true);
	}

	@Test
	public void unsupportedBillingTellsThePlayerToLogIn() {
		// mService is set first, so the new GamePurchase's check runs at once without a bind. Code
		// 3 is RESULT_BILLING_UNAVAILABLE by the enum's order.
		BillingService.mService = new IMarketBillingService.Stub() {
			public Bundle sendBillingRequest(Bundle request) {
				Bundle response = new Bundle();
				response.putInt("RESPONSE_CODE", 3);
				return response;
			}
		};
		Madagascar.gamePurchase = new GamePurchase(game);
		ShadowLooper.idleMainLooper();
		assertFalse(GamePurchase.inapSupported);

		// With billing unsupported, a request only yields this toast.
		Madagascar.gamePurchase.request("com.d3p.stack", 250);
		ShadowLooper.idleMainLooper();
		assertEquals("Please login to your Google market account", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void amazonPurchaseIsCreditedOnlyOnASuccessfulAnswer() {
		// The request credits nothing either before or after the looper runs.
		Madagascar.amazonInApp.BuyMoreCash("com.d3p.amazon.pile");
		assertPrefs("resetting", false);
		ShadowLooper.idleMainLooper();
		assertPrefs("resetting", false);

		// A successful answer: given by the test alone.
		game.amazonObserver.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
				new Receipt("com.d3p.amazon.pile")));
		// The successful answer credits the full sku and sets the status true.
		assertPrefs("com.d3p.amazon.pile", true);
	}
}

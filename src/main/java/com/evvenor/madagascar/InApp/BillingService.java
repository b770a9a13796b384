package com.evvenor.madagascar.InApp;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the market's billing service: requests go to the market once it is bound, and
 * its answers go to the PurchaseObserver.
 */
public class BillingService {
	private static final String TAG = "BillingService";

	public static IMarketBillingService mService;
	private static BillingService instance;
	private static final LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();

	private Context mContext;
	private PurchaseObserver mObserver;

	public BillingService() {
		instance = this;
	}

	public static BillingService getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		mContext = context;
		mObserver = new PurchaseObserver(GamePurchase.handler);
	}

	/** A request to the market, run as soon as the market is bound. */
	abstract class BillingRequest {
		abstract void run() throws RemoteException;

		Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}
	}

	class CheckBillingSupported extends BillingRequest {
		void run() throws RemoteException {
			Bundle response = mService.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
			final boolean supported = Consts.ResponseCode.valueOf(
					response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)) == Consts.ResponseCode.RESULT_OK;
			// Posted, like the market's other answers, so that it comes after the check has returned.
			GamePurchase.handler.post(new Runnable() {
				public void run() {
					mObserver.onBillingSupported(supported);
				}
			});
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}

		void run() throws RemoteException {
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			Bundle response = mService.sendBillingRequest(request);
			PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			if (pendingIntent != null) {
				mObserver.startBuyPageActivity(pendingIntent, new Intent());
			}
			mObserver.onRequestPurchaseResponse(this,
					Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
		}
	}

	/** A restore of the player's transactions, as PurchaseObserver names it in its answer. */
	public class RestoreTransactions {
	}

	public boolean checkBillingSupported() {
		return runRequest(new CheckBillingSupported());
	}

	public boolean requestPurchase(String productId) {
		return runRequest(new RequestPurchase(productId));
	}

	/** Runs the request now if the market is bound, else keeps it and binds to the market. */
	private boolean runRequest(BillingRequest request) {
		pendingRequests.add(request);
		if (mService != null) {
			runPendingRequests();
			return true;
		}
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
		intent.setPackage("com.android.vending");
		return mContext.bindService(intent, new ServiceConnect(), Context.BIND_AUTO_CREATE);
	}

	/** Runs the requests made before the market was bound, in their order. */
	public void runPendingRequests() {
		while (mService != null && !pendingRequests.isEmpty()) {
			try {
				pendingRequests.remove().run();
			} catch (RemoteException e) {
				Log.e(TAG, "market request failed", e);
			}
		}
	}

	/** The market's word on purchases: each order's state goes to the observer. */
	void purchaseStateChanged(String signedData) {
		try {
			JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				mObserver.postPurchaseStateChange(Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"));
			}
		} catch (JSONException e) {
			Log.e(TAG, "bad purchase data", e);
		}
	}

	/** Receives the market's PURCHASE_STATE_CHANGED broadcast. */
	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (instance != null) {
				instance.purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
			}
		}
	}
}

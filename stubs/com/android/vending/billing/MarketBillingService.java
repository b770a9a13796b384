/*
 * Stand-in for the market's billing service, which is not rebuilt here. Billing is supported, and
 * every purchase is answered unpaid: the user cancels at the buy page (RESULT_USER_CANCELED). The
 * host binds it for the action com.android.vending.billing.MarketBillingService.BIND.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class MarketBillingService extends IMarketBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	private final Context context;

	public MarketBillingService(Context context) {
		this.context = context;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		Log.i("MarketBillingService", method + " " + request.getString("ITEM_ID", ""));
		Bundle response = new Bundle();
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", RESULT_OK);
		} else if ("REQUEST_PURCHASE".equals(method)) {
			Intent buyPage = new Intent("com.android.vending.billing.BUY").putExtra("ITEM_ID", request.getString("ITEM_ID"));
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, 0, buyPage, PendingIntent.FLAG_IMMUTABLE));
			response.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
		} else {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}
}

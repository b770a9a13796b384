/*
 * Tracks the connection to the market billing service. On connect it stores the binder interface
 * in BillingService.mService and then runs the queued requests; on disconnect it clears that
 * field.
 */
package com.evvenor.madagascar.InApp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

public class ServiceConnect implements ServiceConnection
{
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.e("BillingService", "service connected");
		BillingService.mService = IMarketBillingService.Stub.asInterface(service);
		// Pending requests run only after mService is set, so they find a connected service.
		BillingService.getInstance().runPendingRequests();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		BillingService.mService = null;
	}

}

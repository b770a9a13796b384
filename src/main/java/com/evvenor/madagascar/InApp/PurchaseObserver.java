/*
 * Receives billing callbacks and turns them into changes to the shared purchase state kept by
 * GamePurchase. A billing-support report toggles GamePurchase.inapSupported and, when support is
 * true, starts the restore check. A purchased state finishes the pending record that
 * GamePurchase.request left, by copying the saved product id into the product slot and setting the
 * status flag. postPurchaseStateChange lets callers run purchase-state changes on the handler's
 * thread, and startBuyPageActivity launches the store's buy page from the game activity.
 */
package com.evvenor.madagascar.InApp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import com.evvenor.madagascar.Madagascar;

public class PurchaseObserver {
    private final Activity mActivity;
    private final Handler mHandler;

    /**
     * Constructor
     *
     * @param handler  A {@link android.os.Handler} used to post message back.
     */
    public PurchaseObserver(Handler handler) {
    	Log.e("PurchaseObserver", "PurchaseObserver constructor");
        mActivity = Madagascar.getInstance();
        mHandler = handler;
    }

    /**
     * The supported branch needs Madagascar.gamePurchase to exist already, because restoreDatabase
     * is called on it.
     */
    public void onBillingSupported(boolean supported) {
        System.out.println("supported: " + supported);
        if (supported) {
			Log.e("app", "------"+Madagascar.gamePurchase);
			GamePurchase.inapSupported = true;
			Madagascar.gamePurchase.restoreDatabase();
        } else {
        	GamePurchase.inapSupported = false;
            System.out.println("billing not supported");
        }
    }
    
    /**
     * Runs a linear, case-insensitive search over the parallel arrays INAPP_PRODUCT_IDs and
     * INAPP_VALUES. The first match returns the value at the same index, no match returns 0, and a
     * null name throws NullPointerException.
     */
    public static int getProductValue(String productName)
    {
		for(int i = 0; i< Consts.INAPP_PRODUCT_IDs.length; i++)
    	{
    		if (productName.equalsIgnoreCase(Consts.INAPP_PRODUCT_IDs[i]))
    			return Consts.INAPP_VALUES[i];
    	}
    	
    	return 0;
    }
    
    
    
    /**
     * Only PURCHASED changes state; every other state is ignored. The stored record takes the
     * product id saved at request time rather than itemId, while the analytics value is looked up
     * from itemId, so a suffixed id matches only if that suffixed id is in the table.
     */
    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId) {
        if(purchaseState == Consts.PurchaseState.PURCHASED){
              System.out.println("purchase was successfully confirmed");
              Log.e("INAPP", "Purchased Value : " + getProductValue(itemId));
              GamePurchase.mSharedPreference.setInAppProduct(GamePurchase.mSharedPreference.getTestValue());
              Log.e("INAPP", "Purchased InAppValue : " + GamePurchase.mSharedPreference.getInAppProduct());
              // The status flag is written last, after the product slot already holds the id.
              GamePurchase.mSharedPreference.setTransactionStatus(true);
              Madagascar.apsalarInAppPurchaseEvent(getProductValue(itemId), GamePurchase.mSharedPreference.getTestValue(), "bananas");
        }
    }

    public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
    		Consts.ResponseCode responseCode) {
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            System.out.println("purchase was successfully sent to server");
        } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
            System.out.println("user canceled purchase");
        } else {
            // Any code other than OK or user-cancel shows the login toast.
            Madagascar.networkOperations.showToastMessage("Please login to your Google market account");
            System.out.println("purchase failed");
        }
    }
    
    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
    		Consts.ResponseCode responseCode) {
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            // restoreDatabase reads this flag, so later checks see the restore as done.
            GamePurchase.mSharedPreference.setTransactionId(true);
            System.out.println("completed RestoreTransactions request");
        } else {
            System.out.println("RestoreTransactions error: " + responseCode);
        }
    }
    
    public void startBuyPageActivity(PendingIntent intent, Intent intentFillIn) {
            try {
            	// The flag mask, flag values and extra flags are all 0, so the fill-in intent adds
            	// its data without altering any intent flags.
            	mActivity.startIntentSender(intent.getIntentSender(),intentFillIn, 0, 0, 0);
            	
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
    }

  public void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId) {
	      // Defers the callback to the handler's thread instead of running it on the caller's
	      // thread.
	      mHandler.post(new Runnable() {
	          @Override
	          public void run() {
	                onPurchaseStateChange(purchaseState, itemId);
	            }
	        });
    }
}

/*
 * Starts Google Play billing purchases for the game and keeps their progress in shared
 * preferences. The constructor must run first: it fills the static preference wrapper, handler and
 * billing service that request and restoreDatabase use, and that PurchaseObserver and AmazonInApp
 * also read. request marks the stored purchase as pending and writes an RSA-encoded backup of the
 * cash amount to external storage. It then posts the purchase to the billing service through the
 * handler, and PurchaseObserver completes the pending record when billing reports the purchase.
 */
package com.evvenor.madagascar.InApp;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.evvenor.madagascar.Madagascar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public class GamePurchase 
{
	public static SharedPreference mSharedPreference;
	public static boolean inapSupported = false;
	public static Handler handler;
	public static BillingService mBillingService;
	private String path = Environment.getExternalStorageDirectory() + File.separator + ".Madagascar" + File.separator + "user" + File.separator + "backup.txt";
	public static int cash; 
	public GamePurchase(Context mContext)
	{
		mSharedPreference = new SharedPreference(mContext);
		 // The Handler binds to the looper of the thread that runs this constructor, so the
		 // purchase runnables posted by request run on that thread.
		 handler = new Handler();
		 mBillingService = new BillingService();
		 mBillingService.setContext(mContext);
		 // This is only a starting value; PurchaseObserver.onBillingSupported overwrites
		 // inapSupported when the billing service reports support.
		 inapSupported = mBillingService.checkBillingSupported()?true:false;
	}
	
	public boolean showToastMessage(final String message, Context mContext)
	{
		Madagascar.getInstance().runOnUiThread(new Runnable(){

			@Override
			public void run()
			{
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();	
			}
			
		});
		// Returns true in every case, because the toast is only queued on the UI thread and has
		// not necessarily shown yet.
		return true;
	}
	
	public void restoreDatabase() {
		// The flag is set only by PurchaseObserver after a successful restore-transactions
		// response, so this log line is printed until that response arrives.
		boolean restored = mSharedPreference.getTransactionId();
		if(!restored)
		{
			System.out.println(":::::::::::::::::::::::::restore transactions:::::::::::::::::::::::::::");
		}
	}
	
	public void request(final String productId, int cash)
	{
		if(!inapSupported)
		{
			showToastMessage("Please login to your Google market account", Madagascar.getInstance().getApplicationContext());
		}
		else
		{
			// Pending state: the status is false and the product holds the placeholder "resetting"
			// until a purchased callback copies the saved id from testValue into the product slot
			// and sets the status to true.
			mSharedPreference.setTransactionStatus(false);
			mSharedPreference.setInAppProduct("resetting");
			mSharedPreference.setTestValue(productId);
			Log.e("INAPP", "Purchase Request : " + productId + " Cash : " + cash);
			try{
				Log.e("app", "-------------------------------path = " + path);
				File file = new File(path);
				if(file.exists()){
					// The old file is deleted first so the backup holds only the latest request.
					file.delete();
				}
				file.createNewFile();
				
				// Store the requested cash amount, RSA-encoded, as a backup file
				BigInteger n = new BigInteger("73" + cash);
				// The "73" prefix is joined to the decimal cash; for cash 5, n is 735 before
				// encoding. A negative cash gives a string like "73-5", which BigInteger rejects
				// with a NumberFormatException that the IOException catch does not handle.
				BigInteger encrypt = RSA.encrypt(n);
				FileOutputStream fos = new FileOutputStream(file);
				// The encoded number is written as its decimal text, using the platform default
				// charset.
				String en = "" + encrypt;
				
				fos.write(en.getBytes());
				
			}catch(IOException e){
				
			}
			
			
			handler.post(new Runnable() {
		            public void run() {
		        		// These two ids are sent with a "1" suffix, for example com.d3p.stack
		        		// becomes com.d3p.stack1; all other ids are sent unchanged.
		        		if(productId.equalsIgnoreCase("com.d3p.stack") || productId.equalsIgnoreCase("com.d3p.pile"))
		        		{
		        			mBillingService.requestPurchase(productId + "1");
		        		}
		        		else
		        		{
		        			mBillingService.requestPurchase(productId);
		        		}
		        	}
		        });
		}
	}
	/**
	 * Static, so one index is shared by every caller regardless of instance.
	 */
	static private short itemIndex;
	public static void setItemIndex(short index)
	{
		itemIndex = index;
	}
	public static short getItemIndex()
	{
		return itemIndex;
	}
	
}

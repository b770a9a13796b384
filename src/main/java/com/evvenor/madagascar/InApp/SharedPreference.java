/*
 * Wraps the private "InAppDetails" preference file, which holds purchase state and a few game
 * flags and counters. Each setter writes one key through its own editor and commits it
 * synchronously, and each getter reads the same key with its own default. GamePurchase,
 * PurchaseObserver and AmazonInApp share one instance through GamePurchase.mSharedPreference. They
 * use transactionUpdate, inAppValue and testValue as a purchase record that goes from pending to
 * complete.
 */
package com.evvenor.madagascar.InApp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference
{
	private SharedPreferences inAppDetails;
	Activity mActivity;
	public SharedPreference(Context mContext)
	{
		// The context must be an Activity; any other Context throws ClassCastException here.
		mActivity = (Activity) mContext;
		inAppDetails = mActivity.getSharedPreferences("InAppDetails", Context.MODE_PRIVATE);
	}
	
	public SharedPreferences getSharedPreferences()
	{
		return inAppDetails;
	}
	
	public void setTransactionId(boolean transactionId) {
		SharedPreferences.Editor editor = inAppDetails.edit();
		editor.putBoolean("transactionId", transactionId);
		editor.commit();
	}

	/**
	 * Holds a boolean restore flag, which stays false until PurchaseObserver records a successful
	 * restore.
	 */
	public boolean getTransactionId() {
		boolean transactionId = inAppDetails.getBoolean("transactionId", false);
		return transactionId;
	}

	public void setInAppProduct(String inAppValue) {
		SharedPreferences.Editor editor = inAppDetails.edit();
		editor.putString("inAppValue", inAppValue);
		editor.commit();
	}

	public String getInAppProduct() {
		// The default "invalid" means nothing has been stored yet; during a purchase the value is
		// "resetting" until it completes.
		String inAppValue = inAppDetails.getString("inAppValue", "invalid");
		return inAppValue;
	}
	
	public void setTestValue(String testValue) {
		SharedPreferences.Editor editor = inAppDetails.edit();
		editor.putString("testValue", testValue);
		editor.commit();
	}

	public String getTestValue() {
		// Returns null until a purchase has been requested.
		String testValue = inAppDetails.getString("testValue", null);
		return testValue;
	}
	public void setTransactionStatus(boolean transactionStatus)
	{
		SharedPreferences.Editor editor = inAppDetails.edit();
		editor.putBoolean("transactionUpdate", transactionStatus);
		editor.commit();
	}
	
	public boolean getTransactionStatus()
	{
		boolean transactionUpdate = inAppDetails.getBoolean("transactionUpdate", false);
		return transactionUpdate;
	}
	
	public boolean isFirstLaunch()
	{
		// Defaults to true, so a fresh file reads as a first launch until false is stored.
		return inAppDetails.getBoolean("isFirstLaunch", true);
	}
	
	public void setFirstLaunchFlag(boolean flag)
	{
		SharedPreferences.Editor editor = inAppDetails.edit();
		editor.putBoolean("isFirstLaunch", flag);
		editor.commit();
	}
	
	public void setGameInfoVersion(int version)
	{
		SharedPreferences.Editor editor = inAppDetails.edit();
		editor.putInt("GameInfoVersion", version);
		editor.commit();
	}
	
	public int getGameInfoVersion()
	{
		return inAppDetails.getInt("GameInfoVersion", 0);
	}
	
	public int getRedeemPoints()
	{
		return inAppDetails.getInt("TapPoints", 0);
	}
	
	/**
	 * Stores points as the new total, replacing the old value rather than adding to it.
	 */
	public void addRedeemPoints(int points)
	{
		SharedPreferences.Editor editor = inAppDetails.edit();
		editor.putInt("TapPoints", points);
		editor.commit();	
	}
	
	public int getAdColonyTickets()
	{
		return inAppDetails.getInt("AdColonyTickets", 0);
	}
	
	/**
	 * Stores tickets as the new total, replacing the old value rather than adding to it.
	 */
	public void addAdColonyTickets(int tickets)
	{
		SharedPreferences.Editor editor = inAppDetails.edit();
		editor.putInt("AdColonyTickets", tickets);
		editor.commit();	
	}
	
	public boolean getResetGameObjectsFlag()
	{
		// Defaults to true when the key is unset.
		return inAppDetails.getBoolean("resetGameObjects", true);
	}
	
	public void setResetGameObjectsFlag(boolean flag)
	{
		SharedPreferences.Editor editor = inAppDetails.edit();
		editor.putBoolean("resetGameObjects", flag);
		editor.commit();
	}
	
	public boolean getForceDisableAdsFlag()
	{
		return inAppDetails.getBoolean("forceDisableAds", false);
	}
	
	public void setForceDisableAdsFlag(boolean flag)
	{
		SharedPreferences.Editor editor = inAppDetails.edit();
		editor.putBoolean("forceDisableAds", flag);
		editor.commit();
	}
	
}

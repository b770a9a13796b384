/*
 * Runs the game as a Cocos2dxActivity and builds the Java helpers the game relies on. After the
 * engine's own onCreate, it makes, in order: the network helper, ServerComm (which starts the
 * image-version downloads), GamePurchase, the Facebook helpers, and the Amazon in-app pieces with
 * their observer registered. The static instance lets static methods reach the activity, so those
 * methods need onCreate to have run first. Each pause starts BackgroundService.
 */
package com.evvenor.madagascar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.evvenor.madagascar.InApp.GamePurchase;
import com.evvenor.madagascar.amazonInApp.AmazonInApp;
import com.evvenor.madagascar.amazonInApp.AmazonPurchasingObserver;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine runs the game, and this makes and joins the Java parts that the
 * native code calls.
 */
public class Madagascar extends Cocos2dxActivity {
	/**
	 * This is set in onCreate. showToastMessageJNI dereferences it, so calling that method before
	 * any activity exists throws NullPointerException.
	 */
	private static Madagascar instance;

	public static FacebookUtils fbUtils;
	public static NetworkOperations networkOperations;
	public static GamePurchase gamePurchase;
	public static AmazonInApp amazonInApp;

	public GameFacebook gameFacebook;
	public AmazonPurchasingObserver amazonObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It is set right after super, so everything built below can already reach getInstance.
		instance = this;

		// false means alerts become toasts here, unlike the instance made inside
		// BackgroundService.
		networkOperations = new NetworkOperations(false);
		networkOperations.startSystemInfo(this);

		// A single shared ServerComm; each onCreate replaces it with a new one.
		ServerComm.serverComm = new ServerComm(this);
		ServerComm.serverComm.downloadImageVersionsThreaded();

		gamePurchase = new GamePurchase(this);

		fbUtils = new FacebookUtils();
		fbUtils.facebookSettings();
		gameFacebook = new GameFacebook(this);

		amazonInApp = new AmazonInApp();
		amazonObserver = new AmazonPurchasingObserver(amazonInApp);
		// Registering the observer is what lets Amazon's answers reach amazonInApp at all.
		PurchasingManager.registerObserver(amazonObserver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The service is started on every pause. The tests rely on it to show due notifications
		// and upload the owner session.
		startService(new Intent(this, BackgroundService.class));
	}

	public static Madagascar getInstance() {
		return instance;
	}

	public static void showToastMessageJNI(final String text) {
		// Toasts must be made on the UI thread; runOnUiThread runs the toast at once when already
		// there and posts it otherwise.
		instance.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void apsalarShareEvent(String network, String type) {
		Log.i("Apsalar", "share event: " + network + " " + type);
	}

	public static void apsalarInAppPurchaseEvent(int value, String productId, String currency) {
		Log.i("Apsalar", "in-app purchase event: " + productId + " " + value + " " + currency);
	}

	/** Deletes the file or folder at path with all that it holds. */
	public static void deleteFBDirectory(String path) {
		delete(new File(path));
	}

	/**
	 * Deletion is depth-first because File.delete fails on a non-empty directory. listFiles
	 * returns null for a plain file, so a file is simply deleted. Failed deletes are ignored.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static String getExternalPath() {
		// The tests append file names straight onto this path.
		return filesExternal.getExternalPath();
	}

	public SharedPreferences getSharedPreference() {
		// One private preferences file; GameFacebook keeps access_token here.
		return getSharedPreferences("Madagascar", MODE_PRIVATE);
	}
}

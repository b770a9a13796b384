/*
 * Watches an activity's broadcasts for removable-storage loss and connectivity changes, and
 * reports problems through noSDCardAlert and noNetworkAlert, which subclasses implement.
 * startSystemInfo must run first, since registration and every check use the stored activity, and
 * unRegisterSystemListeners undoes the registration. A network change is confirmed with an HTTP
 * GET to the game server on a new thread, so noNetworkAlert is called off the main thread.
 */
package com.evvenor.madagascar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.net.HttpURLConnection;
import java.net.URL;

public abstract class SystemInfo {
	Activity activity;
	/**
	 * One receiver registered under two filters; a single unregisterReceiver call removes both
	 * registrations.
	 */
	BroadcastReceiver listener = null;

	public void startSystemInfo(Activity activity) {
		this.activity = activity;
		listener = registerListener();
	}

	private BroadcastReceiver registerListener() {
		BroadcastReceiver listener = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED)
						|| action
								.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)
						|| action
								.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
					noSDCardAlert();
				}  else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT)) {
					noSDCardAlert();
				}
				if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)
						|| action
								.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
					// The ping goes to the network, so it runs off the main thread.
					new Thread(new Runnable() {
						public void run() {
							// Runs on the worker thread, so an implementation that touches views
							// must post back to the main thread.
							if (!pingServer()) {
								noNetworkAlert();
							}
						}
					}).start();
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: URI, and a filter without a data scheme would not match
		// them.
		intentFilter.addDataScheme("file");
		activity.registerReceiver(listener, intentFilter);

		// Network broadcasts carry no data, so they need a filter without the "file" scheme.
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		activity.registerReceiver(listener, networkFilter);
		return listener;
	}

	public void unRegisterSystemListeners() {
		activity.unregisterReceiver(listener);
	}

	/**
	 * Only MEDIA_MOUNTED counts, so a card mounted read-only reports false.
	 */
	public boolean isSDCardAvaliable() {
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pings only when a mobile or Wi-Fi network is up; pingServer does network I/O, which Android
	 * rejects on the main thread, so call this from a worker.
	 */
	public boolean isNetworkAvaliable() {
		return getNetworkStatus() ? pingServer() : false;
	}

	/**
	 * Other network types, such as Ethernet, are not checked and give false.
	 */
	private boolean getNetworkStatus() {

		ConnectivityManager connection = (ConnectivityManager) activity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobile_info = connection
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		NetworkInfo wifi_info = connection
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mobile_info != null
				&& (mobile_info.getState() == NetworkInfo.State.CONNECTED || mobile_info
						.getState() == NetworkInfo.State.CONNECTING)) {
			return true;
		}
		if (wifi_info != null
				&& (wifi_info.getState() == NetworkInfo.State.CONNECTED || wifi_info
						.getState() == NetworkInfo.State.CONNECTING)) {
			return true;
		}
		return false;
	}

	/**
	 * True only when the server root answers 200; any other status or any exception gives false.
	 */
	private boolean pingServer() {
		try {
			URL url = new URL("http://game-server.example");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			int responseCode = connection.getResponseCode();
			connection.disconnect();

			if (responseCode == 200) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	public abstract void noNetworkAlert();

	public abstract void noSDCardAlert();

}

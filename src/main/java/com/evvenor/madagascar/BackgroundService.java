/*
 * Runs as a started Android service that turns entries from a JSON file on external storage into
 * status-bar notifications at set times. onCreate uploads a session, fills the in-memory list from
 * the file, then starts a worker thread whose run loop calls checkNotifications once a second.
 * Each due entry is posted through showNotification and marked checked so it fires once, and
 * onDestroy interrupts the worker to end the loop.
 */
package com.evvenor.madagascar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads scheduled notification texts once on creation, then polls them from its own thread every
 * second until the service is destroyed.
 */
public class BackgroundService extends Service implements Runnable {

	private NotificationManager mNotificationManager = null;
	/**
	 * Every notification is posted under this one id, so a newer one replaces the one still shown
	 * instead of stacking.
	 */
	private static final byte NOTIFICATION_ID = 000;

	Thread thread;

	private String NOTIFICATIONS_KEY = "notificationObjects";

	private ArrayList<NotificationObject> list = new ArrayList<NotificationObject>();

	public static final String NOTIFICATION_FILE_PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "Android"
			+ File.separator
			+ "data"
			+ File.separator
			+ "com.evvenor.madagascar"
			+ File.separator
			+ "files" + File.separator + "madNotifications.json";

	@Override
	public IBinder onBind(Intent intent) {
		Toast.makeText(this, "service bind", Toast.LENGTH_SHORT).show();
		// Returning null means clients cannot bind; the service only works when started.
		return null;
	}

	@Override
	public void onCreate() {
		try {
			super.onCreate();
			Log.e("MADService", "In the background Service");
			NetworkOperations network = new NetworkOperations(true);
			network.uploadSession(getApplicationContext());
			// Loading comes before thread.start() so the worker's first pass already sees the full
			// list; an exception thrown earlier skips both, and no polling thread runs.
			loadNotificationsData();
			thread = new Thread(this);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadNotificationsData() {
		try {
			JSONObject globalObject;
			StringBuffer strContent = new StringBuffer("");
			String str;

			File notificationFile = new File(NOTIFICATION_FILE_PATH);
			// With no file the list stays empty and the worker loop runs without ever posting.
			if (notificationFile.exists()) {
				FileInputStream inputStream = new FileInputStream(
						notificationFile);
				try (BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream))) {
					while ((str = reader.readLine()) != null) {
						strContent.append(str);
					}
				}
				globalObject = new JSONObject(strContent.toString());
				
				JSONArray notificationsArray = globalObject
						.getJSONArray(NOTIFICATIONS_KEY);
				for (int i = 0; i < notificationsArray.length(); i++) {
					JSONObject obj = notificationsArray.getJSONObject(i);
					// timeStamp is read as a delay in milliseconds counted from load time, not as
					// an absolute time: a value of 60000 makes the entry due about one minute
					// after the service starts.
					long time = System.currentTimeMillis()
							+ obj.getLong("timeStamp");
					String label = obj.getString("label");
					int flag = obj.getInt("flag");
					// Flag 1 gives the product-ready text; any other value, including 0, gives the
					// construction text.
					if (flag == 1) {
						NotificationObject notificationObj = new NotificationObject(
								time, "Your Product " + label
										+ " is Ready to serve");
						list.add(notificationObj);
					} else {
						NotificationObject notificationObj = new NotificationObject(
								time, "Construction of " + label
										+ " has completed.Please visit Circus.");
						list.add(notificationObj);
					}
				}
			}
		} catch (Exception e) {
			// A missing key or bad JSON ends loading here; entries added before the failing one
			// stay in the list.
			e.printStackTrace();
		}
	}

	public void showNotification(String dishName, String message) {
		Notification mNotification = new Notification(R.drawable.icon,
				"Madagascar", System.currentTimeMillis());
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent mIntent = new Intent();
		mIntent.setClass(this, Madagascar.class);
		PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0,mIntent, 0);
		mNotification.setLatestEventInfo(this, dishName + " " + message, "",mPendingIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (thread != null) {
			thread.interrupt();
		}
	}

	private void checkNotifications() {
		for (int i = 0; i < list.size(); i++) {
			NotificationObject obj = list.get(i);
			if (System.currentTimeMillis() >= obj.getTime()
					&& obj.isChecked() == false) {
				showNotification("", "" + obj.getText());
				// Marking after posting keeps later passes from posting the same entry again.
				obj.setChecked(true);
			}
		}
	}

	@Override
	public void run() {
		// Loops until onDestroy interrupts it.
		while (true) {
			try {
				checkNotifications();
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}

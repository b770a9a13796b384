/*
 * Tests BackgroundService and NetworkOperations on a launched game. Each test writes the
 * notification JSON file, or removes it, before the service is created, then reads back what it
 * posted. The session upload is checked through the server's request log and the zip the server
 * saved. Tests that stop GameServer restart it in finally, so later tests find it running.
 */
package com.evvenor.madagascar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class BackgroundServiceTest extends GameTest {

	private ShadowNotificationManager notifications() {
		return shadowOf(game.getSystemService(NotificationManager.class));
	}

	private String shown() {
		List<Notification> all = notifications().getAllNotifications();
		// Returns null when nothing is posted. Only the first notification is read, so tests call
		// cancelAll between checks.
		return all.isEmpty() ? null : all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString().trim();
	}

	private void startServiceWith(String notificationsJson) throws Exception {
		// A null argument deletes a file an earlier test may have left, so that the service finds
		// none.
		File file = new File(BackgroundService.NOTIFICATION_FILE_PATH);
		file.getParentFile().mkdirs();
		if (notificationsJson == null) {
			file.delete();
		} else {
			Files.write(file.toPath(), notificationsJson.getBytes());
		}
		Robolectric.buildService(BackgroundService.class).create();
	}

	@Test
	public void eachNotificationIsShownOnceWhenDueWithTheTextOfItsFlag() throws Exception {
		// The entries fall due at 0, 1500 and 3600000. The first two must show, flag 1 and flag 2
		// each giving their own text, while the one due an hour out must not.
		startServiceWith("{\"notificationObjects\":[{\"timeStamp\":0,\"label\":\"Popcorn\",\"flag\":1},"
				+ "{\"timeStamp\":1500,\"label\":\"Tent\",\"flag\":2},{\"timeStamp\":3600000,\"label\":\"Later\",\"flag\":1}]}");
		waitFor(() -> "Your Product Popcorn is Ready to serve".equals(shown()));
		game.getSystemService(NotificationManager.class).cancelAll();
		waitFor(() -> "Construction of Tent has completed.Please visit Circus.".equals(shown()));
		game.getSystemService(NotificationManager.class).cancelAll();
		// After both are cancelled, 1500 ms must pass with no repeat of either and no early third.
		pause(1500);
		assertEquals(null, shown());
	}

	@Test
	public void aBadEntryStopsLoadingAndNoFileGivesNone() throws Exception {
		// The middle entry has no label. Only Popcorn may show, so Candy, though due at 0, is
		// never loaded.
		startServiceWith("{\"notificationObjects\":[{\"timeStamp\":0,\"label\":\"Popcorn\",\"flag\":1},"
				+ "{\"timeStamp\":0,\"flag\":1},{\"timeStamp\":0,\"label\":\"Candy\",\"flag\":1}]}");
		waitFor(() -> shown() != null);
		// The extra 1200 ms gives Candy time to appear if loading had gone on past the bad entry.
		pause(1200);
		assertEquals("Your Product Popcorn is Ready to serve", shown());

		game.getSystemService(NotificationManager.class).cancelAll();
		startServiceWith(null);
		pause(1200);
		assertEquals(null, shown());
	}

	@Test
	public void serviceUploadsTheOwnerSessionFilesThatExist() throws Exception {
		// The ANDROID_ID value "device42" names both the zip and the upload's query.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device42");
		File session = new File(ServerLinks.ZIP_SOURCE_LOCATION);
		session.mkdirs();
		Files.write(new File(session, "SessionInfo.json").toPath(), "{\"coins\":5}".getBytes());
		Files.write(new File(session, "parisSession.json").toPath(), "{}".getBytes());
		startServiceWith(null);

		assertTrue(GameServer.requests.contains("POST /" + API + "users/add-static-session.json?name=device42"));
		List<String> names = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(new File(served.getRoot(), API + "users/add-static-session.json"))) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				names.add(entry.getName());
			}
		}
		// Only the two files written above are in the zip, in this order.
		assertEquals(List.of("SessionInfo.json", "parisSession.json"), names);
	}

	@Test
	public void removedSdCardAndLostNetworkAreToldToThePlayer() throws Exception {
		// The broadcast alone produces the toast; idling the looper delivers it.
		game.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
		ShadowLooper.idleMainLooper();
		assertEquals("No SD card detected. Please insert an SD card.", ShadowToast.getTextOfLatestToast());
		// With the server stopped, a connectivity broadcast is reported as no network even though
		// wifi stays connected.
		GameServer.stop();
		try {
			game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			waitFor(() -> "No Active Network Detected.".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			GameServer.start(served.getRoot());
		}
		// The removal broadcast did not change the environment's state; isSDCardAvaliable follows
		// only that state.
		assertTrue(Madagascar.networkOperations.isSDCardAvaliable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(Madagascar.networkOperations.isSDCardAvaliable());
	}

	@Test
	public void networkIsAvailableOnlyWithAConnectionAndAServerThatAnswers() throws Exception {
		assertTrue(Madagascar.networkOperations.isNetworkAvaliable());
		GameServer.stop();
		try {
			assertFalse(Madagascar.networkOperations.isNetworkAvaliable());
		} finally {
			GameServer.start(served.getRoot());
		}
		ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
		// With both types disconnected, the network counts as unavailable even though the server
		// answers.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		assertFalse(Madagascar.networkOperations.isNetworkAvaliable());
	}
}

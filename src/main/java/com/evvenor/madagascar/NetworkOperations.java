package com.evvenor.madagascar;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The program's SystemInfo: tells the player about the network and the SD card, and uploads the
 * owner session.
 */
public class NetworkOperations extends SystemInfo {
	// Made by BackgroundService, where there is no activity to show anything to the player.
	private final boolean inService;

	public NetworkOperations(boolean inService) {
		this.inService = inService;
	}

	@Override
	public void noNetworkAlert() {
		showToastMessage("No Active Network Detected.");
	}

	@Override
	public void noSDCardAlert() {
		showToastMessage("No SD card detected. Please insert an SD card.");
	}

	public void showToastMessage(String text) {
		if (!inService) {
			Madagascar.showToastMessageJNI(text);
		}
	}

	public String getValidString(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Zips the owner session files that exist, names the zip after the device and posts it to the
	 * game server. A zip that could not be written is not sent; a failed upload is only logged.
	 */
	public void uploadSession(Context context) {
		String name = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (!new Compress().zip(name, ServerLinks.FILES_TO_BE_UPLOADED)) {
			return;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					ServerLinks.ADD_SESSION_SERVER_LINK + name).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			try (InputStream in = new FileInputStream(ServerLinks.ZIP_DEST_LOCATION
					+ File.separator + name + ".zip");
					OutputStream out = connection.getOutputStream()) {
				in.transferTo(out);
			}
			Log.i("NetworkOperations", "session upload: " + connection.getResponseCode());
		} catch (IOException e) {
			Log.e("NetworkOperations", "session upload failed", e);
		}
	}
}

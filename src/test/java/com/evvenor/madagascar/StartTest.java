/*
 * Checks what launching the game, through GameTest's controller, sets up: the shared Madagascar
 * instance, Facebook helpers, network checks, in-app purchasing and the Amazon observer. Launch
 * must also have fetched image-versions.json already. Further tests cover pausing, which starts
 * BackgroundService, a toast sent from the game, and how DevicePath picks the install folder.
 */
package com.evvenor.madagascar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.evvenor.madagascar.InApp.GamePurchase;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends GameTest {

	@Test
	public void launchMakesAndJoinsThePartsAndStartsTheServiceInTheBackground() {
		assertSame(game, Madagascar.getInstance());
		assertSame(Madagascar.fbUtils, FacebookUtils.getInstance());
		assertNotNull(FacebookUtils.mFacebook);
		assertNotNull(game.gameFacebook);
		assertTrue(Madagascar.networkOperations.isNetworkAvaliable());
		assertTrue(ServerComm.serverComm.isNetworkConnected());
		// The launch request carries no query, unlike the threaded download in ServerCommTest.
		assertTrue(GameServer.requests.contains("GET /" + GameTest.API + "game-info/image-versions.json"));
		assertTrue(GamePurchase.inapSupported);
		assertNotNull(Madagascar.gamePurchase);
		assertNotNull(game.amazonObserver);

		// Services started during launch are cleared first, so the next started service can only
		// come from pause.
		shadowOf(game).clearStartedServices();
		controller.pause();
		Intent service = shadowOf(game).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void toastFromTheGameIsShown() {
		Madagascar.showToastMessageJNI("Welcome to the circus");
		assertEquals("Welcome to the circus", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installPathIsDevicePathTxtElseTheDefaultFolder() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		// With no DevicePath.txt the path is the Madagascar folder in external storage; once the
		// file exists at the storage root, its text is returned as is.
		assertEquals(new File(storage, "Madagascar").getPath(), DevicePath.getPath());
		Files.write(new File(storage, "DevicePath.txt").toPath(), "/mnt/sdcard2/Madagascar".getBytes());
		assertEquals("/mnt/sdcard2/Madagascar", DevicePath.getPath());
	}
}

/*
 * Tests the Java calls that the native game makes to download from the game server, run against
 * the local GameServer. Each download test stages a zip with serveZip and calls a ServerComm
 * method. It then checks the extracted files under ServerComm.EXTERNAL_PATH and the exact request
 * lines that GameServer.requests logged. Because each logged line carries its full query, a
 * contains check also pins which parameters were sent and in what order.
 */
package com.evvenor.madagascar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ServerCommTest extends GameTest {

	/**
	 * True only when path names a regular file whose bytes, decoded with the default charset,
	 * equal content exactly; a missing file gives false instead of throwing, since isFile is
	 * checked first.
	 */
	private boolean holds(String path, String content) throws Exception {
		File file = new File(ServerComm.EXTERNAL_PATH + path);
		return file.isFile() && content.equals(new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void defaultFoldersAreMadeUnderTheExternalPath() {
		// All nine folders must exist afterwards, looked up through Madagascar.getExternalPath()
		// rather than ServerComm.EXTERNAL_PATH.
		ServerComm.createDefaultDirectoriesJNI();
		for (String folder : new String[] { "DownloadedFiles", "GameData", "GameInfoUnZipFiles", "OwnerSessionUnZipFiles",
				"OwnerSession", "GuestSession", "Resources", "Images", "Assets" }) {
			assertTrue(folder, new File(Madagascar.getExternalPath() + folder).isDirectory());
		}
	}

	@Test
	public void networkConnectedFollowsTheDevice() {
		assertTrue(ServerComm.isNetworkConnectedJNI());
		// The first assert relies on Robolectric's default shadow reporting an active network;
		// clearing it here must turn the answer false.
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(ServerComm.isNetworkConnectedJNI());
	}

	@Test
	public void gameInfoIsUnzippedIntoGameData() throws Exception {
		serveZip(API + "game-info/download.json", "GameInfo.json", "{\"version\":3}", "Levels/paris.json", "{}");
		assertTrue(ServerComm.downloadGameInfoJNI("alice"));
		assertTrue(holds("GameData/GameInfo.json", "{\"version\":3}"));
		assertTrue(holds("GameData/Levels/paris.json", "{}"));
		// The whole URI is matched, so username must be the only query parameter.
		assertTrue(GameServer.requests.contains("GET /" + API + "game-info/download.json?username=alice"));
	}

	@Test
	public void sessionIsUnzippedForTheOwnerOrTheGuestAndNeedsAUser() throws Exception {
		serveZip(API + "users/get-static-session.plist", "SessionInfo.json", "owner");
		assertTrue(ServerComm.downloadServerSessionJNI("alice", true, "device1"));
		assertTrue(holds("OwnerSession/SessionInfo.json", "owner"));

		// The same path is served again with new content, so the owner flag alone decides the
		// target folder; the owner file must keep its earlier text.
		serveZip(API + "users/get-static-session.plist", "SessionInfo.json", "guest");
		assertTrue(ServerComm.downloadServerSessionJNI("bob", false, "device1"));
		assertTrue(holds("GuestSession/SessionInfo.json", "guest"));
		assertTrue(holds("OwnerSession/SessionInfo.json", "owner"));
		assertTrue(GameServer.requests.contains("GET /" + API + "users/get-static-session.plist?username=bob&deviceId=device1"));

		// An empty username is refused with false.
		assertFalse(ServerComm.downloadServerSessionJNI("", true, "device1"));
	}

	@Test
	public void spriteIsSavedAsItsCodeAndUnzippedIntoImagesAndEmptyFieldsGiveFalse() throws Exception {
		serveZip(API + "sprites/get.plist", "lion.png", "lion");
		assertTrue(ServerComm.downloadGameObjectJNI("alice", "lion", "hd"));
		// The downloaded zip is kept under Resources, named by the code, so code "lion" gives
		// Resources/lion.zip.
		assertTrue(new File(ServerComm.EXTERNAL_PATH + "Resources/lion.zip").isFile());
		assertTrue(holds("Images/lion.png", "lion"));
		assertTrue(GameServer.requests.contains("GET /" + API + "sprites/get.plist?username=alice&code=lion&quality=hd"));

		// Snapshot of the request count: the check below proves that an empty username, code or
		// quality is refused before any request is sent.
		int asked = GameServer.requests.size();
		assertFalse(ServerComm.downloadGameObjectJNI("", "lion", "hd"));
		assertFalse(ServerComm.downloadGameObjectJNI("alice", "", "hd"));
		assertFalse(ServerComm.downloadGameObjectJNI("alice", "lion", ""));
		assertFalse(ServerComm.downloadGameImageVersionJNI("alice", 2, ""));
		assertEquals(asked, GameServer.requests.size());
	}

	@Test
	public void imageVersionIsUnzippedIntoImages() throws Exception {
		serveZip(API + "game-info/download-images.plist", "background.png", "v2");
		assertTrue(ServerComm.downloadGameImageVersionJNI("alice", 2, "hd"));
		assertTrue(new File(ServerComm.EXTERNAL_PATH + "Resources/Images.zip").isFile());
		assertTrue(holds("Images/background.png", "v2"));
		assertTrue(GameServer.requests.contains("GET /" + API + "game-info/download-images.plist?username=alice&version=2&quality=hd"));
	}

	@Test
	public void imageVersionsUpdateDownloadsTheNewerVersionsAndKeepsThem() throws Exception {
		// GameServer ignores the query, so this one zip answers every version; the JSON lists ids
		// 3, 2, 1.
		serveZip(API + "game-info/download-images.xml", "tent.png", "tent");
		Files.write(new File(served.getRoot(), API + "game-info/image-versions.json").toPath(),
				"{\"versions\":[{\"id\":\"3\"},{\"id\":\"2\"},{\"id\":\"1\"}]}".getBytes());
		ServerComm.serverComm.downloadImageVersionsThreaded();
		SharedPreferences prefs = game.getSharedPreferences("myPrefs", 0);
		// The download runs off the test thread, so waitFor polls until curImageVersionIndex
		// reaches 1. The test then expects curImageVersion 3, LocalMaxVersion 2, and one request
		// for each version from 1 to 3, with no username.
		waitFor(() -> prefs.getInt("curImageVersionIndex", 0) == 1);
		assertEquals(3, prefs.getInt("curImageVersion", 0));
		assertEquals(2, prefs.getInt("LocalMaxVersion", 0));
		assertTrue(holds("Images/tent.png", "tent"));
		for (int version = 1; version <= 3; version++) {
			assertTrue(GameServer.requests.contains("GET /" + API + "game-info/download-images.xml?version=" + version + "&quality=hd"));
		}
	}

	@Test
	public void aServerThatDoesNotAnswerGivesFalse() throws Exception {
		serveZip(API + "game-info/download.json", "GameInfo.json", "{}");
		// With the server stopped, both downloads must fail with false rather than throw.
		GameServer.stop();
		try {
			assertFalse(ServerComm.downloadGameInfoJNI("alice"));
			assertFalse(ServerComm.downloadServerSessionJNI("alice", true, "device1"));
		} finally {
			// The server is static and shared, so it is restarted on the same folder for the tests
			// that follow.
			GameServer.start(served.getRoot());
		}
	}
}

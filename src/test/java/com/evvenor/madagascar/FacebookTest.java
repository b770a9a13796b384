/*
 * Tests FacebookUtils and GameFacebook against the Facebook class's static graph, a map of posted
 * Bundles each carrying a "path", and its static friends array. Both are emptied before each test.
 * posted finds a post by path, and image writes a PNG to upload or serve. Posts can arrive from
 * other threads, so checks go through waitFor.
 */
package com.evvenor.madagascar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.yesgnome.facebook.Facebook;

import gameserver.GameServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends GameTest {

	@Before
	public void emptyGraph() {
		// Both are static and would otherwise carry posts and friends over from an earlier test.
		Facebook.graph.clear();
		// Entries are removed from the front until the array is empty.
		while (Facebook.friends.length() > 0) {
			Facebook.friends.remove(0);
		}
	}

	/** The latest post that the Graph keeps at path, or null. */
	private static Bundle posted(String path) {
		Bundle found = null;
		// Posts may be added from other threads while the test reads the map.
		synchronized (Facebook.graph) {
			for (Bundle post : Facebook.graph.values()) {
				// Each match replaces the one before, so the last match in the map's iteration
				// order wins.
				found = path.equals(post.getString("path")) ? post : found;
			}
		}
		return found;
	}

	private File image(File file) throws IOException {
		file.getParentFile().mkdirs();
		// A 128x96 image, so scaling to 64x64 changes both sides.
		ImageIO.write(new BufferedImage(128, 96, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private void loginThroughFbUtils() {
		Madagascar.fbUtils.loginUser();
		// Login finishes on the main looper, so the looper is idled before the check.
		ShadowLooper.idleMainLooper();
		assertTrue(Madagascar.fbUtils.isUserLogin());
	}

	@Test
	public void loggedInPlayerPostsAMessageAnImageAndAnInviteThenLogsOut() throws Exception {
		loginThroughFbUtils();
		Madagascar.fbUtils.postMessageOnFBWall("Hello circus");
		waitFor(() -> posted("me/feed") != null);
		assertEquals("Hello circus", posted("me/feed").getString("message"));

		Madagascar.fbUtils.postImageOnFBWall(image(served.newFile("snapshot.png")).getPath());
		waitFor(() -> posted("photos.upload") != null);
		byte[] jpeg = posted("photos.upload").getByteArray("picture");
		// 0xFF 0xD8 is the JPEG start marker: the PNG is uploaded as a JPEG.
		assertEquals(0xFF, jpeg[0] & 0xFF);
		assertEquals(0xD8, jpeg[1] & 0xFF);
		assertEquals("Successfully shared on your Facebook wall.", ShadowToast.getTextOfLatestToast());

		Madagascar.fbUtils.postInviteMessageOnFBWall("Come and play", "friend7");
		ShadowLooper.idleMainLooper();
		Bundle invite = posted("dialog/feed");
		assertEquals("friend7", invite.getString("to"));
		assertEquals("Come and play", invite.getString("description"));
		// actions is a JSON array string; the regex strips the outer brackets so its one object
		// can be parsed.
		assertEquals("Play Now", new JSONObject(invite.getString("actions").replaceAll("^\\[|\\]$", "")).getString("name"));

		Madagascar.fbUtils.logoutUser();
		waitFor(() -> !Madagascar.fbUtils.isUserLogin());
	}

	@Test
	public void friendListIsSavedWithPicturesScaledTo64() throws Exception {
		// The friend's picture url points at this served file.
		image(new File(served.getRoot(), "pictures/f1.png"));
		Facebook.friends.put(new JSONObject("{\"id\":\"f1\",\"name\":\"Gloria\","
				+ "\"picture\":{\"data\":{\"url\":\"http://game-server.example/pictures/f1.png\"}}}"));
		loginThroughFbUtils();
		Madagascar.fbUtils.loadFriendListFromUserFB();
		File picture = new File(Madagascar.getExternalPath() + "FbImages/f1.png");
		// The file has length as soon as writing starts; the 200 ms pause lets it finish before it
		// is decoded.
		waitFor(() -> picture.length() > 0);
		pause(200);
		assertEquals(64, BitmapFactory.decodeFile(picture.getPath()).getWidth());
		assertEquals(64, BitmapFactory.decodeFile(picture.getPath()).getHeight());
		String list = new String(Files.readAllBytes(new File(Madagascar.getExternalPath() + "FbFriendList.json").toPath()));
		assertEquals("Gloria", new JSONObject(list).getJSONArray("data").getJSONObject(0).getString("name"));
	}

	@Test
	public void postWhileLoggedOutWaitsForLoginAndIsSentByUpdateWaitingPost() {
		// The post starts a login but is held afterwards. The 300 ms pause confirms nothing is
		// sent until updateWaitingPost.
		Madagascar.fbUtils.postMessageOnFBWall("After login");
		ShadowLooper.idleMainLooper();
		assertTrue(Madagascar.fbUtils.isUserLogin());
		pause(300);
		assertNull(posted("me/feed"));

		Madagascar.fbUtils.updateWaitingPost();
		waitFor(() -> posted("me/feed") != null);
		assertEquals("After login", posted("me/feed").getString("message"));
	}

	@Test
	public void withoutNetworkFacebookUtilsOnlyTellsThePlayer() throws Exception {
		GameServer.stop();
		try {
			Madagascar.fbUtils.postMessageOnFBWall("Hello");
			// Without network there is only a toast: no login and no post.
			assertEquals("No Active Network Detected.Unable to upload to Facebook.", ShadowToast.getTextOfLatestToast());
			assertFalse(Madagascar.fbUtils.isUserLogin());
		} finally {
			GameServer.start(served.getRoot());
		}
	}

	@Test
	public void gameFacebookKeepsTheTokenForTheNextStartAndLogoutClearsIt() {
		game.gameFacebook.login();
		ShadowLooper.idleMainLooper();
		assertTrue(game.gameFacebook.isLogin());
		assertNotNull(game.getSharedPreference().getString("access_token", null));
		// A fresh GameFacebook reads the saved token and counts as logged in.
		assertTrue(new GameFacebook(game).isLogin());

		game.gameFacebook.logout();
		ShadowLooper.idleMainLooper();
		// Logout clears the token asynchronously, hence the wait.
		waitFor(() -> game.getSharedPreference().getString("access_token", null) == null);
		assertFalse(new GameFacebook(game).isLogin());
	}

	@Test
	public void gameFacebookPostsAskedForWhileLoggedOutAreSentAfterLogin() throws Exception {
		// Unlike FacebookUtils, GameFacebook sends held posts after its own login with no further
		// call. Images go to me/photos with their bytes under "source".
		game.gameFacebook.wallPost("Circus is open");
		game.gameFacebook.imagePost(image(served.newFile("snapshot.png")).getPath());
		assertNull(posted("me/feed"));
		waitFor(() -> posted("me/feed") != null && posted("me/photos") != null);
		assertEquals("Circus is open", posted("me/feed").getString("message"));
		assertTrue(posted("me/photos").getByteArray("source").length > 0);
	}

	@Test
	public void gameFacebookPostsOfALoggedInPlayerDoNotWaitForTheMainThread() throws Exception {
		game.gameFacebook.login();
		ShadowLooper.idleMainLooper();
		game.gameFacebook.wallPost("Circus is open");
		game.gameFacebook.imagePost(image(served.newFile("snapshot.png")).getPath());
		// false leaves the main looper idle, so both posts must finish on other threads.
		waitFor(() -> posted("me/feed") != null && posted("me/photos") != null, false);
		assertEquals("Circus is open", posted("me/feed").getString("message"));
		assertTrue(game.gameFacebook.postImageResult);
	}
}

package com.evvenor.madagascar;

import static org.junit.Assert.fail;

import com.evvenor.madagascar.InApp.BillingService;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Launches Madagascar as the start does, with the game server stand-in serving a folder of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	static final String API = "api/v1/madagascar-dev-sandbox/";

	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	ActivityController<Madagascar> controller;
	Madagascar game;

	@Before
	public void launch() throws IOException {
		BillingService.mService = null;
		GameServer.requests.clear();
		controller = Start.launch(served.getRoot());
		game = controller.get();
	}

	/** Serves a zip of the given name and content pairs at path. */
	File serveZip(String path, String... entries) throws IOException {
		File file = new File(served.getRoot(), path);
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes());
			}
		}
		return file;
	}

	/** Lets the main looper run until condition holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier condition) {
		waitFor(condition, true);
	}

	/** Waits until condition holds, for ten seconds at most, running the main looper or not. */
	static void waitFor(BooleanSupplier condition, boolean runMainLooper) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			if (runMainLooper) {
				ShadowLooper.idleMainLooper();
			}
			if (condition.getAsBoolean()) {
				return;
			}
			pause(50);
		}
		fail("condition not met in time");
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}

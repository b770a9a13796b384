/*
 * Stand-in for the Cocos2d-x engine's activity. The engine, its renderer and the native game are
 * not rebuilt here: this activity only sets up the file helper that the game's Java side uses.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import com.evvenor.madagascar.Decompress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Cocos2dxActivity extends Activity {
	public static FilesExternal filesExternal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/" + getPackageName() + "/files");
		folder.mkdirs();
		filesExternal = new FilesExternal(folder + "/");
	}

	/** The engine's file helper on the app's external files folder. */
	public static class FilesExternal {
		private final String externalPath;

		FilesExternal(String externalPath) {
			this.externalPath = externalPath;
		}

		/** The app's external files folder, ending in "/". */
		public String getExternalPath() {
			return externalPath;
		}

		/** Writes the stream to the file at path; false for a null stream or an I/O error. */
		public boolean writeFile(String path, InputStream stream) {
			if (stream == null) {
				return false;
			}
			File file = new File(path);
			file.getParentFile().mkdirs();
			try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
				in.transferTo(out);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		/** Extracts zip into folder; false where the zip isn't there. */
		public boolean unzip(String zip, String folder) {
			if (!new File(zip).isFile()) {
				return false;
			}
			new Decompress().unzip(zip, folder);
			return true;
		}
	}
}

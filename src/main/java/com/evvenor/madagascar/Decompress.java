/*
 * Extracts every entry of a zip file into a target folder, creating that folder and any missing
 * parent folders as needed. Entries whose resolved path falls outside the folder are skipped,
 * existing files are replaced, and an I/O error is printed and ends extraction with whatever was
 * already written left in place.
 */
package com.evvenor.madagascar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

	private Decompress decompress;

	public Decompress getInstance() {
		if (decompress == null)
			decompress = new Decompress();
		return decompress;
	}

	public void unzip(String filePath, String unzipLocation) {
		File file = new File(unzipLocation);
		if (file.exists() == false) {
			file.mkdirs();
		}

		try (FileInputStream fin = new FileInputStream(new File(filePath + ""));
				ZipInputStream inputStream = new ZipInputStream(fin)) {
			ZipEntry entry;
			int count;
			byte[] data = new byte[2048];

			while ((entry = inputStream.getNextEntry()) != null) {
				String innerFileName = unzipLocation + File.separator
						+ entry.getName();
				File innerFile = new File(innerFileName);
				// skip entries that would be written outside the target folder
				if (!innerFile.getCanonicalPath().startsWith(
						file.getCanonicalPath() + File.separator)) {
					inputStream.closeEntry();
					continue;
				}
				// Deleting first means an entry overwrites a file of the same name from an earlier
				// run.
				if (innerFile.exists()) {
					innerFile.delete();
				}
				if (!entry.isDirectory()) {
					// A zip may hold "a/b.png" without an entry for "a/".
					innerFile.getParentFile().mkdirs();
					FileOutputStream outputStream = new FileOutputStream(
							innerFileName);
					try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
							outputStream, 2048)) {
						// read on a ZipInputStream returns -1 at the end of the current entry, not
						// of the whole archive, so this copies just one file.
						while ((count = inputStream.read(data, 0, 2048)) != -1) {
							bufferedOutputStream.write(data, 0, count);
						}

						bufferedOutputStream.flush();
					}
				}
				else
				{
					innerFile.mkdirs();
				}
				inputStream.closeEntry();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}

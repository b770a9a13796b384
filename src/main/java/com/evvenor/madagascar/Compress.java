/*
 * Packs named files from one fixed source folder into a single zip in a fixed destination folder;
 * each entry is streamed through a 2048-byte buffer, and any I/O error turns into a false result.
 */
package com.evvenor.madagascar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {
	private static final int BUFFER = 2048;

	/**
	 * Zips files from ServerLinks.ZIP_SOURCE_LOCATION into ZIP_DEST_LOCATION as fileName + ".zip".
	 * Names that don't exist get no entry. Returns false when the zip could not be written whole.
	 */
	public boolean zip(String fileName, String[] files) {
		try (FileOutputStream dest = new FileOutputStream(
					ServerLinks.ZIP_DEST_LOCATION +File.separator + fileName + ".zip");
				ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest))) {
			byte data[] = new byte[BUFFER];

			for (int i = 0; i < files.length; i++) {
				File sourceFile = new File(ServerLinks.ZIP_SOURCE_LOCATION + File.separator
						+ files[i]);
				if (sourceFile.exists() == true) {
					FileInputStream sourceStream = new FileInputStream(
							ServerLinks.ZIP_SOURCE_LOCATION +File.separator + files[i]);
					try (BufferedInputStream origin = new BufferedInputStream(sourceStream, BUFFER)) {
						// Only the part after the last "/" names the entry, so "img/a.png" is
						// stored as "a.png"; two names with the same last part make putNextEntry
						// throw a duplicate-entry error and the method returns false.
						ZipEntry entry = new ZipEntry(files[i].substring(files[i]
								.lastIndexOf("/") + 1));
						out.putNextEntry(entry);
						int count;
						while ((count = origin.read(data, 0, BUFFER)) != -1) {
							out.write(data, 0, count);
						}
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}

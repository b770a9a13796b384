/*
 * Returns the path stored in DevicePath.txt on external storage, read whole and unchanged; if the
 * file is missing or unreadable it falls back to the Madagascar folder there.
 */
package com.evvenor.madagascar;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;

public class DevicePath {

	public static String getPath()
	{
		String defaultPath=Environment.getExternalStorageDirectory() +"/Madagascar";
		String result=null;
		try {
			File file=new File(Environment.getExternalStorageDirectory() +"/DevicePath.txt");
			FileInputStream inputStream =new FileInputStream(file);
			byte content[] =new byte[inputStream.available()];
			inputStream.read(content);
			result=new String(content);
			inputStream.close();
		} catch (Exception e) {
			result=defaultPath;
		}
		return result;
	}

}

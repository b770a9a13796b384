package com.evvenor.madagascar;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;

public class DevicePath {

	/**
	 * Returns the whole content of DevicePath.txt on external storage. Any failure, such as a
	 * missing file, yields defaultPath.
	 */
	public static String getPath()
	{
		String defaultPath=Environment.getExternalStorageDirectory() +"/Madagascar";
		String result=null;
		try {
			File file1=new File(Environment.getExternalStorageDirectory() +"/DevicePath.txt");
			FileInputStream fis1 =new FileInputStream(file1);
			byte b1[] =new byte[fis1.available()];
			fis1.read(b1);
			result=new String(b1);
			fis1.close();
		} catch (Exception e) {
			result=defaultPath;
		}
		return result;
	}

}

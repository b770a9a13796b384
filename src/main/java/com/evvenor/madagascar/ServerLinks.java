/*
 * Holds server endpoint URLs, query-string fragments and on-device folder locations as constants
 * shared by the classes that implement or reference this interface. The folder constants are
 * computed once, when the interface is initialised, from the path DevicePath.getPath() returns at
 * that moment.
 */
package com.evvenor.madagascar;

import android.os.Environment;

import java.io.File;

public interface ServerLinks {

	
	/*
	 *   URL pointing to Madagascar dev-sandbox 			
	 */
	public static String SERVER_BASE_URL="http://game-server.example/api/v1/madagascar-dev-sandbox";

	/**
	 * Ends in username=, so the caller appends the encoded name directly; ADD_SESSION_SERVER_LINK
	 * works the same way with name=.
	 */
	public static String STATIC_SESSION_DOWNLOAD_LINK="http://game-server.example/api/v1/madagascar-dev-sandbox/users/get-static-session.json?username=";
	
	
	public static String ADD_SESSION_SERVER_LINK = "http://game-server.example/api/v1/madagascar-dev-sandbox/users/add-static-session.json?name=";
	
	public static String LATEST_GAMEINFO_DOWNLOAD = "http://game-server.example/api/v1/madagascar-dev-sandbox/game-info/latest-version.json";
	
	public static String GAMEINFO_DONWLOAD_LINK = "http://game-server.example/api/v1/madagascar-dev-sandbox/game-info/download.json";
	
		
	// Parameters
	public static String USERNAME_PARAM = "username=";	
	/**
	 * Each fragment starts with &, so it must follow a first parameter; USERNAME_PARAM alone has
	 * none and fits right after the ? that ends SEND_SUPPORT_MAIL_LINK.
	 */
	public static String LEVEL_PARAM = "&level=";
	public static String COINS_PARAM = "&coins=";
	public static String GEMS_PARAM = "&gems=";
	public static String CASH_PARAM = "&cash=";
	public static String TICKETS_PARAM = "&ticketStubs=";
	public static String SCORE_PARAM = "&score=";
	public static String DESCRIPTION_PARAM = "&description=";
	public static String DEVICE_NAME_PARAM = "&deviceName=";
	public static String DEVICE_OS_PARAM = "&deviceOS=";
	public static String DEVICE_TYPE_PARAM = "&deviceType=";
	public static String APPVERSION_PARAM = "&appversion=";
	
	public static String UDID_PARAM ="&udid=";
	public static String DISPLAY_NAME_PARAM ="&displayName=";
	public static String NAME_PARAM ="&name=";
	
	public static String EMAIL_PARAM ="&email=";
	public static String PHONE_PARAM ="&phone=";
	public static String SUBJECT_PARAM = "&subject=";
	
	public static String SEND_SUPPORT_MAIL_LINK = "http://game-server.example/api/v1/madagascar-dev-sandbox/support/send.json?";
	
	/**
	 * Concatenating the File returned by getExternalStorageDirectory uses its path string, fixed
	 * at initialisation.
	 */
	public static String DEVICE_PATH_NAME = Environment.getExternalStorageDirectory()+"/DevicePath.txt";
	public static String GAME_INSTALLATION_PATH = DevicePath.getPath();
	public static String[] FILES_TO_BE_UPLOADED = {"SessionInfo.json","TutorialQuest_Rome.json","TutorialQuest_Paris.json","TutorialQuest_Moscow.json","parisSession.json","romeSession.json","moscowSession.json","londonSession.json","neyworkSession.json"};
	
	/**
	 * UPLOAD_PATH, ZIP_SOURCE_LOCATION and ZIP_DEST_LOCATION name the same OwnerSession folder;
	 * each location ends with a separator so a file name can be appended.
	 */
	public static String UPLOAD_PATH = GAME_INSTALLATION_PATH + File.separator +"OwnerSession" + File.separator ;
	
	public static String GAMEINFO_LOCATION =  GAME_INSTALLATION_PATH + File.separator +"GameData" + File.separator ;
	public static String SESSION_DOWNLOAD_LOCATION =  GAME_INSTALLATION_PATH + File.separator +"DownloadedFiles" + File.separator ;
	public static String ZIP_SOURCE_LOCATION =  GAME_INSTALLATION_PATH + File.separator +"OwnerSession" + File.separator ;
	public static String ZIP_DEST_LOCATION =  GAME_INSTALLATION_PATH + File.separator +"OwnerSession" + File.separator ;
		
	
}

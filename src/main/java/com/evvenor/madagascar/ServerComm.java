/*
 * Fetches game data, session archives, sprites and image updates from the game server over HTTP,
 * writing each download to a zip under the external path and unzipping it into a working folder.
 * The static methods ending in JNI forward to the instance held in serverComm, which must be set
 * before any of them runs. The constructor rebuilds every folder path from the external path, so
 * it has to run before createDefaultDirectories or any download. Image updates take two steps that
 * share jsonArray and maxVersion: getMaxVersion fetches the version list, then
 * downloadImageVersions applies its entries and records progress in preferences.
 */
package com.evvenor.madagascar;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerComm {
	/**
	 * Log tag for the argument checks in downloadGameObject and downloadGameImageVersion.
	 */
	String TAG = "ServerComm";
	/**
	 * Prefix of every request URL built in this class; each download method and getMaxVersion
	 * append their endpoint to it.
	 */
	public static String BASE_URL="http://game-server.example/api/v1/madagascar-dev-sandbox";
	/**
	 * Empty at class load, so the initialisers below produce bare relative names; the constructor
	 * replaces HOME_DIRECTORY with the external path and recomputes them.
	 */
	public static String HOME_DIRECTORY ="";
	public static String EXTERNAL_PATH = "";
	/**
	 * Appended to BASE_URL by getMaxVersion; the response must be a JSON object whose "versions"
	 * array holds objects with an "id" string that parses as an int.
	 */
	public static String IMAGE_VERSIONS ="/game-info/image-versions.json";
	
	/**
	 * Instance used by every static JNI method; it is null until assigned, and those methods would
	 * then throw NullPointerException.
	 */
	public static ServerComm serverComm;

	public static String DOWNLOADED_FILES_PATH = "DownloadedFiles";
	public static String OWNER_GAMESESSION_ZIP_PATH = DOWNLOADED_FILES_PATH + "/OwnerGameSession.zip";
	public static String GUEST_GAMESESSION_ZIP_PATH = DOWNLOADED_FILES_PATH + "/GuestGameSession.zip";
	
	public static String OWNER_SESSION_UNZIP_FILES_PATH = HOME_DIRECTORY + "OwnerSessionUnZipFiles";
	public static String OWNER_SESSION_FILES_PATH = HOME_DIRECTORY + "OwnerSession";

	public static String GUEST_SESSION_UNZIP_FILES_PATH = HOME_DIRECTORY + "GuestSessionUnZ ipFiles";
	public static String GUEST_SESSION_FILES_PATH = HOME_DIRECTORY + "GuestSession";

	public static String GAMEDATA_FILES_PATH = HOME_DIRECTORY + "GameData";
	public static String GAMEINFO_UNZIP_FILES_PATH = HOME_DIRECTORY + "GameInfoUnZipFiles";

	public static String DOWNLOADED_RESOURCES_FILES_PATH = HOME_DIRECTORY + "Resources";
	public static String IMAGES_FILES_PATH = HOME_DIRECTORY + "Images";
	public static String ASSETS_FILES_PATH = HOME_DIRECTORY + "Assets";
	
	private final Context context;
	JSONArray jsonArray ;
	
	private int maxVersion;
	SharedPreferences myPrefs;
	/**
	 * Reads the external path from Cocos2dxActivity.filesExternal, so that object must exist
	 * before construction. The paths are joined with no separator, so an external path of /x/
	 * gives /x/GameData, while /x would give /xGameData.
	 */
	public ServerComm(Context context) {
		this.context = context;
		EXTERNAL_PATH = Cocos2dxActivity.filesExternal.getExternalPath();
		HOME_DIRECTORY = EXTERNAL_PATH;
		// The folders above were made at class load, before HOME_DIRECTORY was known.
		DOWNLOADED_FILES_PATH = HOME_DIRECTORY + "DownloadedFiles";
		OWNER_GAMESESSION_ZIP_PATH = DOWNLOADED_FILES_PATH + "/OwnerGameSession.zip";
		GUEST_GAMESESSION_ZIP_PATH = DOWNLOADED_FILES_PATH + "/GuestGameSession.zip";
		OWNER_SESSION_UNZIP_FILES_PATH = HOME_DIRECTORY + "OwnerSessionUnZipFiles";
		OWNER_SESSION_FILES_PATH = HOME_DIRECTORY + "OwnerSession";
		GUEST_SESSION_UNZIP_FILES_PATH = HOME_DIRECTORY + "GuestSessionUnZ ipFiles";
		GUEST_SESSION_FILES_PATH = HOME_DIRECTORY + "GuestSession";
		GAMEDATA_FILES_PATH = HOME_DIRECTORY + "GameData";
		GAMEINFO_UNZIP_FILES_PATH = HOME_DIRECTORY + "GameInfoUnZipFiles";
		DOWNLOADED_RESOURCES_FILES_PATH = HOME_DIRECTORY + "Resources";
		IMAGES_FILES_PATH = HOME_DIRECTORY + "Images";
		ASSETS_FILES_PATH = HOME_DIRECTORY + "Assets";
		
		// Every version getter and setter reads this preference file, so none of them works before
		// the constructor has run.
		myPrefs = context.getSharedPreferences("myPrefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putInt("dummy",1);
       
        prefsEditor.commit(); 
	}

	/**
	 * Defaults to 1 when nothing is stored. downloadImageVersionsThreaded compares it with the
	 * entry count: with a one-entry list on a fresh install, LocalMaxVersion 0 equals 1 - 1, no
	 * reset happens, and 1 > 1 is false, so nothing downloads.
	 */
	public int getLocalVersion() {
		return myPrefs.getInt("curImageVersion",1);
	}
    /**
     * Stores the id of the last applied entry, or 0 when getMaxVersion resets after a list change;
     * write errors are printed and not rethrown.
     */
    public void updateLocalVersion(int versionVal) {
        try{
			System.out.println("Info: Image version commit:"+versionVal);
			SharedPreferences.Editor prefsEditor = myPrefs.edit();
	        prefsEditor.putInt("curImageVersion",versionVal);
	       
	        prefsEditor.commit(); 

        } catch(Exception e) { 
        	System.out.println("Info: image currentImageverion write error");
        	e.printStackTrace();
        }
    }
    
    /**
     * Length minus one of the versions array from the last successful fetch; getMaxVersion
     * compares against it to detect a changed list.
     */
    public int getLocalMaxVersion() {
    	return myPrefs.getInt("LocalMaxVersion",0);
    }
    
    public void updateLocalMaxVersion(int versionVal) {
    	 try {
    		 SharedPreferences.Editor prefsEditor = myPrefs.edit();
 	        prefsEditor.putInt("LocalMaxVersion",versionVal);
 	        prefsEditor.commit(); 
 	         
 	        
         } catch(Exception e) { 
         	e.printStackTrace();
         }
    }

    /**
     * One-based loop position i of the last entry applied by downloadImageVersions; 0, the
     * default, means start from maxVersion. The reset in getMaxVersion does not touch this value.
     */
    public int getLocalVersionIndex() {
		return myPrefs.getInt("curImageVersionIndex",0);
	}
    
    public void updateLocalVersionIndex(int versionVal) {
    	SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putInt("curImageVersionIndex",versionVal);
        prefsEditor.commit(); 	
    }
	
	/**
	 * getMaxVersion runs on the calling thread, so the list fetch blocks the caller; only the
	 * per-entry downloads go to the new thread. jsonArray is cleared first, so after a failed
	 * fetch it is null rather than the previous list.
	 */
	public void downloadImageVersionsThreaded(){
		jsonArray = null;
		maxVersion = getMaxVersion();
		System.out.println("Info: Image version Max:"+maxVersion+ "localVerion:"+this.getLocalVersion());
		// Example: a 3-entry server list that differs from LocalMaxVersion makes getMaxVersion
		// store version 0, so 3 > 0 starts the thread.
		if (maxVersion > this.getLocalVersion() )
		{	
			new Thread(new Runnable() {
			@Override
			public void run() {
				downloadImageVersions();
			}
			}).start();
		}
	
	}
	
	/**
	 * Needs jsonArray and maxVersion from a prior getMaxVersion call. Walks i downward to 1,
	 * reading entry i - 1; each entry is downloaded to zipFile.zip, unzipped into Images/, then
	 * recorded. An IOException, a bad URL or a non-numeric id ends the whole loop, keeping the
	 * progress already saved for finished entries.
	 */
	public void downloadImageVersions() {
        
        try
        {
        	int loopStarter = this.getLocalVersionIndex();
        	// resume from the stored position, or start from the end of the list; the list runs
        	// newest first, so the newest version is applied last
        	int startIndex = loopStarter;
        	// Example: maxVersion 3 and no stored index gives i = 3, 2, 1, reading entries 2, 1,
        	// 0, so entry 0 is the last one stored as the current version.
        	if (loopStarter == 0) {
        		startIndex = maxVersion;
        	}
        
        	System.out.println("Info: image version file download:"+loopStarter+ " " );
        	
        	for(int i=startIndex ; i> 0 ; i--)
        	{
        	      
        	    String versionId;
				
				try {
					// A malformed entry is skipped without being recorded, and the loop continues
					// with the next lower index.
					versionId = jsonArray.getJSONObject(i - 1).getString("id");
					
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				// A non-numeric id throws NumberFormatException, which the outer catch handles by
				// ending the loop.
				int currentProcessId=Integer.parseInt(versionId);
	            System.out.println("Info: image version file download:"+currentProcessId+"/"+maxVersion  );
	            
	            URL url = new URL(ServerComm.BASE_URL + "/game-info/download-images.xml?version="+currentProcessId+"&quality=hd");
	            URLConnection ucon = url.openConnection();
	            InputStream stream = ucon.getInputStream();
	            
	            // Every version, and downloadGameInfo as well, writes to the same zipFile.zip
	            // under EXTERNAL_PATH.
	            Cocos2dxActivity.filesExternal.writeFile(ServerComm.EXTERNAL_PATH+"zipFile.zip", stream);
	            Cocos2dxActivity.filesExternal.unzip(ServerComm.EXTERNAL_PATH+"zipFile.zip", ServerComm.EXTERNAL_PATH+"Images/");
	            
	            Log.i(ServerComm.class.getName(), "count " + i);
	            // Progress is stored only after the unzip call returns, so an exception during
	            // this entry leaves the previous entry's id and index as the resume point.
	            updateLocalVersion(currentProcessId);
	            updateLocalVersionIndex(i);
        	}
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            
        }
        catch (IOException e)
        {
            e.printStackTrace();
            
        }
        catch(NumberFormatException ne) {
        	ne.printStackTrace();
        }
        Log.e("servercomm","downloadImageVersions");
    }

	
	/**
	 * Returns the number of entries in the versions array, not the largest id, and 0 on any
	 * failure; an empty body from getServerString fails the JSON parse and ends up in the catch.
	 */
	public int getMaxVersion(){
		int max = 0;
		String output;
		JSONArray versions=null;
		
		output = getServerString(BASE_URL+IMAGE_VERSIONS);
		try {
			versions = new JSONObject(output).getJSONArray("versions");
			Log.i(ServerComm.class.getName(), "MaxVersions " +versions.length());
			jsonArray = versions;
			// Example: LocalMaxVersion 0 and a 3-entry list give 0 != 2, so the current version
			// resets to 0 and LocalMaxVersion becomes 2; a later fetch of the same list leaves
			// both alone.
			if (this.getLocalMaxVersion() != versions.length()-1 )
			{
				this.updateLocalVersion(0);
				this.updateLocalMaxVersion((versions.length()-1));
			}
			max = versions.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return max;

	}
	
	/**
	 * Returns the whole body for a 200 response, and an empty string for any other status or for a
	 * protocol or I/O error. The finally block shuts down the client's connection manager on every
	 * path.
	 */
	public String getServerString(String link){
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(link);
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine drops line terminators, so the lines are concatenated with nothing
					// between them.
					builder.append(line);
				}
				reader.close();
			} else {
				Log.e(ServerComm.class.toString(), "Failed to download file");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			client.getConnectionManager().shutdown();
		}
		return builder.toString();
	}
	
	/**
	 * Downloads game information from server for given user name, writes it
	 * into a file and unzips it
	 * 
	 * @param userName
	 * @return true if file download is success, else false
	 */
	 public static boolean downloadGameInfoJNI(String userName) {
		  return serverComm.downloadGameInfo(userName);
	}
	 
	/**
	 * Returns false when no stream comes back or the write fails; otherwise the result is that of
	 * unzipping zipFile.zip into the GameData folder under EXTERNAL_PATH, the same folder
	 * GAMEDATA_FILES_PATH names after construction.
	 */
	public boolean downloadGameInfo(String userName) {
		InputStream response = getServerData(BASE_URL+"/game-info/download.json?username=" + Uri.encode(userName));
		if(response != null){
			if(Cocos2dxActivity.filesExternal.writeFile(ServerComm.EXTERNAL_PATH+"zipFile.zip", response)){
	        	return Cocos2dxActivity.filesExternal.unzip(ServerComm.EXTERNAL_PATH+"zipFile.zip", ServerComm.EXTERNAL_PATH+"GameData");
			}
		}
		return false;
	}
	
	/**
	 * Downloads session related information from server for given user name and
	 * session type and writes into a file
	 * 
	 * @param userName - User name for which session info fetched from server
	 * @param isOwner - If true the session is unzipped as Owner session, else as Guest session
	 * @param deviceID
	 * @return true if file download is success, else false
	 */
	public static boolean downloadServerSessionJNI(String userName,boolean isOwner,String deviceID) {
		return serverComm.downloadServerSession(userName, isOwner, deviceID);
	}
	
	/**
	 * Returns false at once for a null or empty userName. isOwner selects both the zip file under
	 * DownloadedFiles and the OwnerSession or GuestSession folder it is unzipped into; the result
	 * is false when the write fails, and otherwise it is the unzip result.
	 */
	public boolean downloadServerSession(String userName, boolean isOwner, String deviceID){
		boolean fResult = false; 
		
		if(userName == null || userName.length() == 0){
			return fResult;
		}
		
		String responseFilePath ;
		
		if(isOwner){
			responseFilePath = OWNER_GAMESESSION_ZIP_PATH;
		}else{
			responseFilePath = GUEST_GAMESESSION_ZIP_PATH;
		}
		
		// userName and deviceID go through Uri.encode, so characters such as & or spaces stay
		// inside their own parameter.
		String queryUrl = BASE_URL+"/users/get-static-session.plist?username="+Uri.encode(userName)+"&deviceId="+Uri.encode(deviceID);

		InputStream response = getServerData(queryUrl);
		
		if(Cocos2dxActivity.filesExternal.writeFile(responseFilePath, response)){
			
			fResult = false;
			
			if(isOwner){
				fResult = Cocos2dxActivity.filesExternal.unzip(responseFilePath, OWNER_SESSION_FILES_PATH + "/");
			}else{
				fResult = Cocos2dxActivity.filesExternal.unzip(responseFilePath, GUEST_SESSION_FILES_PATH + "/");
			}
        }else{
        	Log.e("ServerComm","downloadServerSession");
        }
		
		return fResult;
	}
	
	
	/**
	 * Gets data from server for given URL
	 * 
	 * @param strUrl 
	 * @return the response stream, or null on failure
	 */
    public InputStream getServerData(String strUrl)
    {
        InputStream stream=null;
        try
        {
            URL url = new URL(strUrl);
            URLConnection ucon = url.openConnection();
            stream = ucon.getInputStream();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
                e.printStackTrace();
        }
        return stream;
    }
    
    
    
    /**
     * @return If network is connected than returns true, otherwise false
     */
    public static boolean isNetworkConnectedJNI(){
    	return serverComm.isNetworkConnected();
    }
   
    /**
     * Reports only local state: true when an active network exists and is connected or connecting,
     * without contacting the server as SystemInfo.pingServer does.
     */
    public boolean isNetworkConnected(){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }
    
    
	/**
	 * Creates the default directories used for downloaded and unzipped files
	 */
    public static void createDefaultDirectoriesJNI(){
    	serverComm.createDefaultDirectories();
    }
    
    /**
     * Depends on the constructor having prefixed the paths with the external path; before that
     * they are relative names, which java.io.File resolves against the process working directory.
     */
    public void createDefaultDirectories(){
    	
    	mkdir(DOWNLOADED_FILES_PATH);
    	mkdir(GAMEDATA_FILES_PATH);
    	mkdir(GAMEINFO_UNZIP_FILES_PATH);
    	
    	mkdir(OWNER_SESSION_UNZIP_FILES_PATH);
    	mkdir(OWNER_SESSION_FILES_PATH);
    	
    	mkdir(GUEST_SESSION_UNZIP_FILES_PATH);
    	mkdir(GUEST_SESSION_FILES_PATH);	
    	
    	mkdir(DOWNLOADED_RESOURCES_FILES_PATH);
    	mkdir(IMAGES_FILES_PATH);
    	mkdir(ASSETS_FILES_PATH);
    }
    
    /**
     * Creates missing parent folders too; an existing path, even a plain file, is left as is, and
     * a failed mkdirs is only logged.
     */
    private void mkdir(String path) {
		File newDir = new File(path);
		if (!newDir.exists()) {
			if (!newDir.mkdirs()) {
				Log.i("tag", "could not create dir " + path);
			}
		}
	}//mkdir
	
	/**
	 * Downloads the sprite zip file from server for given user name and code, saves it as <code>.zip
	 * and unzips it into the images directory
	 * 
	 * @param userName
	 * @param code
	 * @param quality - Quality of sprite
	 * @return true if file download is success, else false
	 */
    public static boolean downloadGameObjectJNI(String userName,String code,String quality){
    	return serverComm.downloadGameObject(userName, code, quality);
    }
    
    /**
     * Checks userName, code and quality in that order, logs only the first one that is null or
     * empty, and returns false. code goes into the file name unencoded, so code abc is saved as
     * Resources/abc.zip before being unzipped into Images/.
     */
    public boolean downloadGameObject(String userName,String code,String quality){
    	boolean fResult = false; 
    	
    	if(userName == null || userName.length() == 0){
    		Log.e(TAG, "Username cannot be NIL");
    	}else if(code == null || code.length() == 0){
    		Log.e(TAG, "Code cannot be NIL");
    	}else if(quality == null || quality.length() == 0){
    		Log.e(TAG, "Quality cannot be NIL");
    	}else{
    	
			String queryUrl = BASE_URL+"/sprites/get.plist?username="+Uri.encode(userName)+"&code="+Uri.encode(code)+"&quality=" + Uri.encode(quality) ;
			String responseFilePath = DOWNLOADED_RESOURCES_FILES_PATH + "/" + code + ".zip";
			
			InputStream response = getServerData(queryUrl);
			if(response != null){
				
				if(Cocos2dxActivity.filesExternal.writeFile(responseFilePath, response)){
					fResult = Cocos2dxActivity.filesExternal.unzip(responseFilePath, IMAGES_FILES_PATH + "/");
				}
			}
    	}
    	
    	return fResult;
    }
    
    /**
     * @param userName
     * @return true if file download is success, else false
     */
    public static boolean downloadGameImageVersionJNI(String userName,int imageVersion,String quality){
    	return serverComm.downloadGameImageVersion(userName,imageVersion,quality);
    }
    
    /**
     * Validates like downloadGameObject but without a code; every call writes the fixed
     * Resources/Images.zip, so each download replaces the previous archive before it is unzipped
     * into Images/.
     */
    public boolean downloadGameImageVersion(String userName,int imageVersion,String quality){
    	boolean fResult = false; 
    	
    	if(userName == null || userName.length() == 0){
    		Log.e(TAG, "Username cannot be NIL");
    	}else if(quality == null || quality.length() == 0){
    		Log.e(TAG, "Quality cannot be NIL");
    	}else{

			String responseFilePath = DOWNLOADED_RESOURCES_FILES_PATH + "/Images" + ".zip";
			
			String queryUrl = BASE_URL+"/game-info/download-images.plist?username="+Uri.encode(userName)+"&version="+imageVersion+"&quality=" + Uri.encode(quality) ;
	    
			InputStream response = getServerData(queryUrl);
			
			if(response != null){
				
				if(Cocos2dxActivity.filesExternal.writeFile(responseFilePath, response)){
					
					fResult = Cocos2dxActivity.filesExternal.unzip(responseFilePath, IMAGES_FILES_PATH + "/");
					
				}
	        }
    	}
    	
    	return fResult;
    }
    
    
    
}

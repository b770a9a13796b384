/*
 * Connects the game to Facebook: it sets up a shared session and login button, posts text or
 * photos to the wall, opens a feed dialog aimed at one friend, and downloads the friend list and
 * avatar pictures to external storage. All state is static, so every holder of this class shares
 * one session, one runner and one pending action. The four public post and load methods check the
 * network first and act at once when the session is valid. Otherwise they record the action in the
 * pending fields and start login on the UI thread, and updateWaitingPost replays it when called.
 * Network work runs on background threads or the async runner, and results come back through the
 * listener inner classes and toast messages.
 */
package com.evvenor.madagascar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.yesgnome.facebook.AsyncFacebookRunner;
import com.yesgnome.facebook.BaseDialogListener;
import com.yesgnome.facebook.BaseRequestListener;
import com.yesgnome.facebook.DialogError;
import com.yesgnome.facebook.Facebook;
import com.yesgnome.facebook.FacebookError;
import com.yesgnome.facebook.LoginButton;
import com.yesgnome.facebook.SessionEvents;
import com.yesgnome.facebook.SessionStore;
import com.yesgnome.facebook.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils{

	

	/**
	 * Every call to mLoginButton.init in this class asks for this same permission set.
	 */
	public static final String[] PERMISSIONS = new String[] { "publish_stream","read_stream","offline_access"};
	public static LoginButton mLoginButton;

	public static String currentPostString="";
	/**
	 * Pending action code, matching the branches in updateWaitingPost: 0 is an image path, 1 a
	 * text message, 2 a feed dialog to userFbId, and 3 a friend list load.
	 */
	public static byte postType=0;
	public static boolean isPostWaiting=false;
	/**
	 * Only the three-argument recordWaitingPost sets this, so it keeps the last invite target.
	 */
	public static String userFbId=" ";
	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
	public static String madagascarMarketLink="https://play.google.com/store/apps/details?id=com.evvenor.madagascar&feature=search_result#?t=W251bGwsMSwyLDEsImNvbS5wdXJwbGV0YWxrLm1hZGFnYXNjYXIiXQ..";

	/**
	 * Must run before the other methods, which dereference mLoginButton, mFacebook and
	 * mAsyncRunner. Restoring the saved session lets isSessionValid be true without a fresh login.
	 */
	public void facebookSettings() {

		mLoginButton = new LoginButton(Madagascar.getInstance());

		mFacebook = new Facebook();
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		SessionStore.restore(mFacebook, Madagascar.getInstance());
		SessionEvents.addAuthListener(new SampleAuthListener());
		SessionEvents.addLogoutListener(new SampleLogoutListener());

	}

	/**
	 * Returns the instance held in Madagascar.fbUtils rather than creating one.
	 */
	public static FacebookUtils getInstance() {

		return Madagascar.fbUtils;
	}

	public void loginUser() {

		Madagascar.getInstance().runOnUiThread(new Runnable() {
			public void run() {

				mLoginButton.init(mFacebook, PERMISSIONS);

			}
		});
	}
	/**
	 * The two-argument overload leaves userFbId unchanged, so it still holds the value from the
	 * last invite.
	 */
	private void recordWaitingPost(String msg,int type){
		isPostWaiting=true;
		postType=(byte)type;	
		currentPostString=msg;
	}
	private void recordWaitingPost(String msg,int type,String fbId){
		isPostWaiting=true;
		postType=(byte)type;	
		currentPostString=msg;
		userFbId=fbId;
	}
	// Replays the action that was recorded while the user had to log in first
	public void updateWaitingPost(){
		// The flag is cleared before dispatch, so a replayed action that still finds no valid
		// session records itself again and sets the flag back to true. Any code other than 0 to 3
		// only clears the flag.
		isPostWaiting=false;
		if(this.postType==0){
		postImageOnFBWall(currentPostString);
		}else if(this.postType==1){
			postMessageOnFBWall(currentPostString);
		}else if(this.postType==2){
			this.showFBFeedDialog(this.userFbId, currentPostString);
		}
		else if(this.postType==3){
			loadFriendListFromUserFB();
		}
	}
	/**
	 * Returns true on every path, including when there is no network, so the result does not
	 * report whether anything was posted.
	 */
	public  boolean postMessageOnFBWall(final String msg) {
		if (Madagascar.networkOperations.isNetworkAvaliable()) {
			if (mFacebook.isSessionValid()) {
				postMessageOnWall(msg);
			} else {
				// Recording and login are posted to the UI thread. The session check just below
				// runs right away on the calling thread, so a post after login depends on the
				// recorded pending action.
				Madagascar.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						recordWaitingPost(msg,1);
						mLoginButton.init(mFacebook, PERMISSIONS);

					}
				});
				if (mFacebook.isSessionValid()) {
					postMessageOnWall(msg);
				}
			}
		} else {
			Madagascar.showToastMessageJNI("No Active Network Detected.Unable to upload to Facebook."); 
		}
		return true;

	}
	public  boolean postImageOnFBWall(final String imagePath) {
		if (Madagascar.networkOperations.isNetworkAvaliable()) {
			if (mFacebook.isSessionValid()) {
				postImageonWall(imagePath);
			} else {
				Madagascar.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						recordWaitingPost(imagePath,0);
						mLoginButton.init(mFacebook, PERMISSIONS);

					}
				});
				if (mFacebook.isSessionValid()) {
					postImageonWall(imagePath);
				}
			}
		}
		else{
			Madagascar.showToastMessageJNI("No Active Network Detected.Unable to upload to Facebook.");

		}
		return true;


	}
	/**
	 * Unlike the post methods, this returns false when a login had to be started, so the caller
	 * can tell the list was not requested yet.
	 */
	public  boolean loadFriendListFromUserFB() {
		if (Madagascar.networkOperations.isNetworkAvaliable()) {

			if (mFacebook.isSessionValid()) {
				loadFriendListFromFb();
			} else {

				Madagascar.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						recordWaitingPost("", 3);
						Log.e("friend", "inside loadFriendListFromUserFB");
						mLoginButton.init(mFacebook, PERMISSIONS);
					}
				});
				return false;
				
			}
		}
		else{
			Madagascar.showToastMessageJNI("No Active Network Detected.Unable to retrieve from Facebook.");

		}
		return true;

	} 
	/**
	 * msg becomes the dialog description and id becomes its "to" target.
	 */
	public  boolean postInviteMessageOnFBWall(final String msg,final String id) {
		if (Madagascar.networkOperations.isNetworkAvaliable()) { 
			if (mFacebook.isSessionValid()) {
				showFBFeedDialog(id, msg);
			} else{
				Madagascar.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						Log.e("friend", "inside postInviteMessageOnWall");
						recordWaitingPost(msg,2,id);
						mLoginButton.init(mFacebook, PERMISSIONS);

					}
				});

				if (mFacebook.isSessionValid()) {
					showFBFeedDialog(id, msg);
				}
			}
		}  
		else{
			Madagascar.showToastMessageJNI("No Active Network Detected.Unable to upload to Facebook.");

		}
		return true;


	}

	/**
	 * Reading, decoding and re-encoding the file happens on a fresh thread, away from the caller.
	 */
	private  void postImageonWall(final String imagePath) {


		new Thread(new Runnable(){public void run(){


			postImageInThread(imagePath);

		}}).start();

	}

	/**
	 * Runs off the UI thread. A read or decode failure is logged and nothing is uploaded.
	 */
	private  void postImageInThread(String imagePath) {

		byte[] data = null;

		try (FileInputStream fis = new FileInputStream(imagePath)) {
			Bitmap bi = BitmapFactory.decodeStream(fis);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The image is always re-encoded as JPEG at quality 100, whatever its source format.
			// If decodeStream returns null, this call throws and the catch below returns.
			bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			data = baos.toByteArray();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}

		Bundle params = new Bundle();

		params.putString("access_token", mFacebook.getAccessToken());
		// An upload that passes the method name as a parameter, with a null graph path in the
		// request below.
		params.putString("method", "photos.upload");
		params.putByteArray("picture", data);

		// A local runner is created here, separate from the static mAsyncRunner.
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		mAsyncRunner.request(null, params, "POST", new SampleUploadListener());
		// The share event is recorded right after the upload is queued, before its result is
		// known.
		Madagascar.apsalarShareEvent("Facebook","SnapshotShare");
	}

	private static void postMessageOnWall(final String msg) {

		// Synchronous requests block, so they run on their own thread. The success toast shows
		// only if both requests return without throwing, and any failure is only printed.
		new Thread(new Runnable(){public void run(){

			try {
				mFacebook.request("me");
				Bundle parameters = new Bundle();
				parameters.putString("message", msg);
				parameters.putString("description", "test test test");
				mFacebook.request("me/feed", parameters,"POST");
				Madagascar.showToastMessageJNI("Successfully shared on your Facebook wall."); 
			}catch(Exception e){

				e.printStackTrace();

			}
		}}).start();	
	}

	private static void showFBFeedDialog(final String toID,final String msg) {
		// Built and shown on the UI thread. If building the JSON throws, the dialog still opens
		// with the parameters set before the failure.
		Madagascar.getInstance().runOnUiThread(new Runnable(){public void run(){
			Bundle params = new Bundle();
			try {
				params.putString("link", "");
				String imageString="https://s3.amazonaws.com/madagascar/icons/appicon-andriod.png";
				params.putString("picture",Madagascar.networkOperations.getValidString(imageString));
				params.putString("name", " ");
				params.putString("caption", "Madagascar Android");
				params.putString("description",msg);
				params.putString("to", toID);
				JSONObject playNowObject=new JSONObject();
				playNowObject.put("name", "Play Now");
				playNowObject.put("link", Madagascar.networkOperations.getValidString(madagascarMarketLink));
				JSONArray actionArray=new JSONArray();
				actionArray.put(playNowObject);
				// actions is a JSON array string holding one "Play Now" entry that links to the
				// store page.
				params.putString("actions", actionArray.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}	

			mFacebook.dialog(Madagascar.getInstance(), "feed", params, new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) {
				}

				@Override
				public void onFacebookError(FacebookError e) {
					System.out.println("Info: FB Error:" + e.getMessage());
					e.printStackTrace();
				}

				@Override
				public void onError(DialogError e) {
					System.out.println("Info: FBD Error:" + e.getMessage());
					e.printStackTrace();
				}

				@Override
				public void onCancel() {

				}
			});
		}});
	}



	/**
	 * Asks only for name, picture and id for each friend. The reply goes to
	 * FriendListRequestListener, and failures while queueing are only logged.
	 */
	private void loadFriendListFromFb() {
		try {

			Log.e("friend", "inside loadFriendListFromFb");	
			AsyncFacebookRunner mAsyncRunner=new AsyncFacebookRunner(mFacebook);
			
			Bundle bundle = new Bundle();
			bundle.putString("fields", "name,picture,id");
			Log.e("friend", "inside loadFriendListFromFb");	
			mAsyncRunner.request("me/friends", bundle, new FriendListRequestListener());

		} catch (Exception e) {
			Log.e("friendList", "Exception = "+e.getMessage());
		}
	}

	/**
	 * Caches the friend list once per calendar day. Only day-of-month and month are stored and
	 * compared, so the cache keeps the same key a year later.
	 */
	public class FriendListRequestListener extends BaseRequestListener {
		public void onComplete(final String response) {
			try {
				Log.e("friend", "inside FriendListRequestListener"+response);
				boolean dayChanged=false;
				Context appContext=Madagascar.getInstance().getApplicationContext();
				Calendar calendar=Calendar.getInstance();
				int day=calendar.get(Calendar.DAY_OF_MONTH);
				int month=calendar.get(Calendar.MONTH);
				Log.e("day", "day:"+day+" Month:"+month);
				// Both default to -1 when nothing is stored, so the first run always counts as a
				// new day. Example: stored 14 and 1 with today 15 and 1 gives a mismatch, which
				// deletes the cached JSON and image folder and forces every avatar to download
				// again.
				int rday=Madagascar.getInstance().getApplicationContext().getSharedPreferences("Calender",Context.MODE_PRIVATE).getInt("day",-1);
				int rMonth=Madagascar.getInstance().getApplicationContext().getSharedPreferences("Calender",Context.MODE_PRIVATE).getInt("month",-1);
				Log.e("day", "rday:"+rday+" rMonth:"+rMonth);
				// Cached friend list and images are refreshed once a day
				if(rday!=day||rMonth!=month){
					appContext.getSharedPreferences("Calender",Context.MODE_PRIVATE).edit().putInt("day", day).commit();
					appContext.getSharedPreferences("Calender",Context.MODE_PRIVATE).edit().putInt("month", month).commit();
					dayChanged=true;
					Madagascar.deleteFBDirectory(Madagascar.getExternalPath()+"FbFriendList.json");
					Madagascar.deleteFBDirectory(Madagascar.getExternalPath()+"/FbImages");	
				}
				// A final copy that the download thread below can capture.
				final boolean forcedownloadImage=dayChanged;
				JSONObject json = Util.parseJson(response);
				Log.e("friend", "json"+json);
				final JSONArray friends = json.getJSONArray("data");
				Log.e("friend", "data------"+friends);
				// The raw response text is written as is, replacing any earlier file.
				File file =new File(Madagascar.getExternalPath()+"FbFriendList.json"); 
				file.createNewFile();
				OutputStream fo = null;
				if(friends!=null){
					if(file.exists()){
						fo = new FileOutputStream(file);
					}
					fo.write(response.getBytes());
					fo.flush();
					fo.close();
				}

				File dir =new File(Madagascar.getExternalPath()+ "/FbImages");
				if (!dir.exists())
				{
					dir.mkdirs();
				} 

				// Downloads run one friend at a time on their own thread. Before each friend it
				// checks that the JSON file still exists and stops once it is gone. A failure on
				// one friend is printed and the loop moves on.
				new Thread(new Runnable(){public void run(){

					File file =new File(Madagascar.getExternalPath()+"FbFriendList.json"); 
					for(int i=0;i<friends.length();i++){
						try{
							if(file.exists()){
								String url=friends.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url");
								File imageFile=new File(Madagascar.getExternalPath()+ "/FbImages/" + friends.getJSONObject(i).getString("id") + ".png");
								// An avatar already on disk is skipped unless the day changed.
								if(imageFile.exists()==false||forcedownloadImage)
									DownloadFbImagesFromUrl(url, friends.getJSONObject(i).getString("id"));
								Log.e("delete", "inside download" );
								System.out.println("info:: downloading "+friends.getJSONObject(i).getString("picture"));

							}else{
								Log.e("delete", "inside stop" );
								break;
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}}).start();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FacebookError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Blocks the calling thread. The picture is scaled to 64 by 64 and saved as id.png only if the
	 * FbImages folder exists. The PNG quality argument has no effect because PNG is lossless.
	 */
	public void DownloadFbImagesFromUrl(String imageURL,String id) {
		try {
			URL url = new URL(imageURL);
			long startTime = System.currentTimeMillis();
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			Bitmap bitmapImage = BitmapFactory.decodeStream(is);
			is.close();
			File folder =new File(Madagascar.getExternalPath()+"/FbImages");
			if(folder.exists()){
				File file = new File(folder, id+".png");

				try (FileOutputStream fos = new FileOutputStream(file)) {
					Bitmap bitmapScaledImage = Bitmap.createScaledBitmap(bitmapImage,64 , 64, true);
					bitmapScaledImage.compress(Bitmap.CompressFormat.PNG, 0, fos);

					bitmapImage.recycle();
					bitmapScaledImage.recycle();
				}
			}
			// Integer division logs whole seconds, so a 1800 ms download logs 1.
			Log.d("DownloadManager", "download ready in" + ((System.currentTimeMillis() - startTime) / 1000) + " sec");

		} catch (IOException e) {
			Log.d("DownloadManager", "Error: " + e);
		}

	}

	/**
	 * Shows the success toast only when the reply parses and contains "src". Otherwise getString
	 * throws and the exception is silently dropped.
	 */
	public class SampleUploadListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response) {
			try {
				final JSONObject json = Util.parseJson(response);
				json.getString("src");
				Madagascar.showToastMessageJNI("Successfully shared on your Facebook wall.");
				Madagascar.getInstance().setResult(0); 
			} catch (JSONException e) {
			} catch (FacebookError e) {
			}
		}
	}


	public class SampleDialogListener extends BaseDialogListener {

		@Override
		public void onComplete(Bundle values) {
			// Fetches the created post only when the dialog returned a post id.
			final String postId = values.getString("post_id");
			if (postId != null) {


				mAsyncRunner.request(postId, new WallPostRequestListener());

			}
		}
	}

	public class WallPostRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(final String response) {
			// Stays "<empty>" if the reply does not parse or has no message field. The text is
			// only printed.
			String message = "<empty>";
			try {
				JSONObject json = Util.parseJson(response);
				message = json.getString("message");
			} catch (JSONException e) {
			} catch (FacebookError e) {
			}
			final String text = "Your Wall Post: " + message;
			System.out.println("text = " + text);
			Madagascar.getInstance().runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		}
	}
	 
	/**
	 * Logout goes through the login button, which holds the session handling.
	 */
	public void logoutUser(){
		mLoginButton.logoutFB();

	}
	
	public boolean isUserLogin(){
		return mFacebook.isSessionValid();
	}
	
	public class SampleAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {

			
		}

		public void onAuthFail(String error) {
		}
	}

	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {

		}

		public void onLogoutFinish() {

		}
	}
	
}

/*
 * Connects the game to Facebook: it restores a saved session, logs in through the authorization
 * dialog, loads the friend list and sends wall and image posts. A post call made without a valid
 * session sets a bit in a mask and starts login. After login, the token is saved, the friend list
 * is requested, and the friends response sends whatever the mask holds. Login, logout and the
 * friend request are posted through a Handler. Posts run on their own threads and record their
 * outcome in public flags.
 */
package com.evvenor.madagascar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.yesgnome.facebook.AsyncFacebookRunner;
import com.yesgnome.facebook.DialogError;
import com.yesgnome.facebook.Facebook;
import com.yesgnome.facebook.FacebookError;
import com.yesgnome.facebook.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameFacebook  implements IGameFacebook
{
	/**
	 * Must be both a Madagascar, for its preferences, and an Activity, for the authorization
	 * dialog, because both casts below depend on it.
	 */
	private final Context context;
	private Facebook mFacebook;

	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Created in the constructor, so it runs posted work on the looper of the thread that built
	 * this object.
	 */
	private Handler mHandler;
	/**
	 * Each completed friends response appends to this list; nothing here clears it, so a later
	 * response adds its friends again.
	 */
	private final ArrayList<Friend> friends = new ArrayList<Friend>();
	private String message;
	/**
	 * Separate bits let both kinds of post wait at once: wallPost then imagePost before login
	 * gives a mask of 0x03, and both are sent after login.
	 */
	private static byte FB_WALLPOST = 0x01;
	private static byte FB_IMAGEPOST = 0x02;
	// Bit mask of posts waiting to be sent once the session is valid
	private byte fbOperation = 0;
	/**
	 * Written from post threads and dialog callbacks, so a read right after a post call may
	 * still see the previous value.
	 */
	public boolean postMsgResult = false;
	public boolean postImageResult = false;
	private String imageUrl;

	SharedPreferences mPrefs;

	/**
	 * Restoring the token and expiry from preferences lets a session from an earlier run count as
	 * valid without showing the dialog.
	 */
	public GameFacebook(Context context)
	{
		this.context = context;
		mHandler = new Handler();
		if (APP_ID == null) 
		{
			Util.showAlert(this.context, "Warning", "Facebook Applicaton ID must be set...");
		}

		mFacebook = new Facebook(APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		mPrefs = ((Madagascar)context).getSharedPreference();
		// A null token or a zero expiry means nothing was saved, so the Facebook object keeps its
		// own defaults for that value.
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);

		if (access_token != null) 
		{
			mFacebook.setAccessToken(access_token);
		}

		if (expires != 0) 
		{
			mFacebook.setAccessExpires(expires);
		}
	}

	/**
	 * Opens the dialog only when the session is invalid; with a valid session it does nothing, and
	 * it does not send queued posts itself.
	 */
	public void login() 
	{
		if (!mFacebook.isSessionValid()) 
		{
			mHandler.post(new Runnable()
			{
				public void run() 
				{
					// An empty permission array asks only for the default grant.
					mFacebook.authorize((Activity)context, new String[] {}, new LoginDialogListener());  
				}
			});

		}
	}

	/**
	 * Does nothing without a valid session; the stored token is cleared only when the logout
	 * request completes.
	 */
	public void logout()
	{
		if (mFacebook.isSessionValid())
		{
			mHandler.post(new Runnable() 
			{
				public void run() 
				{
					AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
					asyncRunner.logout(context, new LogoutRequestListener());
				}
			});
		}
	}

	public boolean isLogin()
	{
		if (mFacebook.isSessionValid()) 
		{
			System.out.println("Info: Facebook :true");
			return true;
		}
		else 
		{
			System.out.println("Info: Facebook :false");
			return false;
		}
	}



	/**
	 * On success it persists the token and expiry, then fetches friends, whose response sends the
	 * queued posts. Errors and cancel only log, so the mask stays set until a later send.
	 */
	private class LoginDialogListener implements Facebook.DialogListener 
	{        
		public void onComplete(Bundle values) 
		{            
			System.out.println("FB Sample AppLoginDialogListener.onCancel()");
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("access_token", mFacebook.getAccessToken());
			editor.putLong("access_expires", mFacebook.getAccessExpires());
			editor.commit();
			getFriendsList();
		}        

		public void onFacebookError(FacebookError error)
		{ 
			System.out.println("FB Sample AppLoginDialogListener.onFacebookError()");
		}        

		public void onError(DialogError error) 
		{
			System.out.println("FB Sample AppLoginDialogListener.onError()");
		}        

		public void onCancel()
		{
			System.out.println("FB Sample AppLoginDialogListener.onCancel()");
		}
	}

	/**
	 * Issues the request only with a valid session; FriendsRequestListener handles the response.
	 */
	public void getFriendsList()
	{
		if (mFacebook.isSessionValid()) 
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					mAsyncRunner.request("me/friends",  new FriendsRequestListener());
				}
			});

		}
	}

	/**
	 * Synchronized with imagePost and postLoginOperations, so the mask and text change together. A
	 * second call before sending replaces the text, so only the latest message is posted.
	 */
	public synchronized void wallPost(String msg)
	{

		fbOperation |= FB_WALLPOST;
		message = msg;
		if(!mFacebook.isSessionValid()) 
		{
			login();
		}
		else
		{
			postLoginOperations();
		}
	}

	/**
	 * Same flow as wallPost; a later call before sending replaces the path.
	 */
	public synchronized void imagePost(String imgUrl)
	{

		imageUrl=imgUrl;
		fbOperation |=FB_IMAGEPOST;

		if (!mFacebook.isSessionValid()) 
		{
			login();
		}
		else
		{
			postLoginOperations();
		}
	}


	/**
	 * Each flagged post is started once on a thread of its own, off the UI thread, then the mask
	 * is cleared. The runnables read message and imageUrl when they run, not when they are started.
	 */
	public synchronized void postLoginOperations()
	{
		if((fbOperation&FB_WALLPOST) == FB_WALLPOST)
		{
			new Thread(new Runnable() 
			{
				public void run() 
				{
					try
					{
						Bundle parameters = new Bundle();
						parameters.putString("message", message);
						// This runs synchronously on the worker thread; the flag turns true when
						// the call returns without throwing, and the response string is not read.
						mFacebook.request("me/feed", parameters, "POST");
						postMsgResult = true;
					}
					catch(Exception e)
					{
						System.out.println("Exp::::::::::::::::::::::::::::::::::::::::::::"+e.getMessage());
						postMsgResult = false;
					}
				}
			}).start();
		}
		if((fbOperation&FB_IMAGEPOST) == FB_IMAGEPOST)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					try{
						// decodeFile returns null for a missing or unreadable file, so compress
						// throws, the catch runs, and postImageResult becomes false.
						Bitmap bmap = BitmapFactory.decodeFile(imageUrl); 
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument of 100 has no effect.
						bmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						byte[] bImage = baos.toByteArray();
						Bundle media_params = new Bundle();
						media_params.putByteArray("source", bImage);
						media_params.putByteArray("message", "This is Sample image upload".getBytes());
						media_params.putByteArray("access_token", mFacebook.getAccessToken().getBytes());
						mFacebook.request("me/photos",media_params,"POST");
						postImageResult = true;
					}
					catch(Exception e)
					{
						System.out.println("Exp::::::::::::::::::::::::::::::::::::::::::::"+e.getMessage());
						postImageResult = false;
					}
				}
			}).start();
		}
		// Cleared right after starting, so a post call made before the runnables run flags and
		// sends again.
		fbOperation = 0x00;
	}

	/**
	 * Clearing the token and setting expiry to 0 means the next constructor restores nothing and
	 * the user must log in again.
	 */
	private class LogoutRequestListener implements AsyncFacebookRunner.RequestListener
	{
		public void onComplete(String response, Object state) 
		{
			System.out.println("FACEBOOK LOGOUT SUCCESSFULLY COMPLETED"+response);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("access_token", null);
			editor.putLong("access_expires", 0);
			editor.commit();
		}

		public void onIOException(IOException e, Object state) 
		{
			System.out.println("hi from java logout::onIOException");

		}

		public void onFileNotFoundException(FileNotFoundException e,Object state) 
		{
			System.out.println("hi from java logout::onFileNotFoundException");

		}

		public void onMalformedURLException(MalformedURLException e,Object state) 
		{
			System.out.println("hi from java logout::onMalformedURLException");
		}

		public void onFacebookError(FacebookError e, Object state) 
		{
			System.out.println("hi from java logout::onFacebookError");

		}
	}

	/**
	 * Logs the fetched post on success; its error callbacks do nothing.
	 */
	public class WallPostRequestListener implements AsyncFacebookRunner.RequestListener
	{
		public void onComplete(String response, Object state) 
		{
			System.out.println("Wall HAS BEEN SUCCESSFULLY POSTED:" + response);
		}

		public void onIOException(IOException e, Object state) 
		{

		}

		public void onFileNotFoundException(FileNotFoundException e,Object state) 
		{

		}

		public void onMalformedURLException(MalformedURLException e,Object state) 
		{

		}

		public void onFacebookError(FacebookError e, Object state) 
		{

		}
	}

	/**
	 * A returned post_id counts as success: the post is fetched and postMsgResult is set. No id,
	 * an error or a cancel sets the flag false.
	 */
	public class WallPostDialogListener implements Facebook.DialogListener 
	{
		public void onComplete(Bundle values) 
		{
			String postId = values.getString("post_id");
			if (postId != null) 
			{
				System.out.println("FB Sample AppDialog Success! post_id=" + postId);
				mAsyncRunner.request(postId, new WallPostRequestListener());
				postMsgResult = true;
			} 
			else 
			{
				System.out.println("FB Sample AppNo wall post made");
				postMsgResult = false;
			}
		}

		public void onFacebookError(FacebookError e) 
		{
			postMsgResult = false;
		}

		public void onError(DialogError e) 
		{
			postMsgResult = false;
		}

		public void onCancel() 
		{
			postMsgResult = false;
		}
	}

	public class ImagePostRequestListener implements AsyncFacebookRunner.RequestListener
	{
		public void onComplete(String response, Object state) 
		{
			System.out.println("Image HAS BEEN SUCCESSFULLY POSTED:::::::::::::::::::::::::::::::::::::::::::" + response);
		}

		public void onIOException(IOException e, Object state) 
		{
		}

		public void onFileNotFoundException(FileNotFoundException e,Object state) 
		{

		}

		public void onMalformedURLException(MalformedURLException e,Object state) 
		{

		}

		public void onFacebookError(FacebookError e, Object state) 
		{

		}
	}

	/**
	 * Fetches the post when the dialog returns a post_id. Otherwise it only logs, and it changes
	 * no result flag.
	 */
	public class ImagePostDialogListener implements Facebook.DialogListener 
	{
		public void onComplete(Bundle values) 
		{
			String postId = values.getString("post_id");
			System.out.println("ImagePostDialogListener::::::::::::::::::::::::::::::::::::::::::::"+"Dialog Success! post_id=" + postId);
			if (postId != null) 
			{
				mAsyncRunner.request(postId, new ImagePostRequestListener());
			} 
			else 
			{
				System.out.println("ImagePostDialogListener ::::::::::::::::::::::No wall post made");
			}
		}

		public void onFacebookError(FacebookError e)
		{

		}

		public void onError(DialogError e) 
		{
		}

		public void onCancel() 
		{
		} 
	}   


	/**
	 * Each entry in the "data" array becomes a Friend built from its id and name.
	 */
	public class FriendsRequestListener implements AsyncFacebookRunner.RequestListener 
	{
		public void onComplete(final String response, final Object state)
		{        
			JSONArray jsonArray = null;
			try 
			{
				// A response without "data" throws JSONException; the queued posts are still sent
				// below.
				jsonArray = new JSONObject(response)
				.getJSONArray("data");
				int numFriends = 0;
				if (jsonArray != null) { numFriends = jsonArray.length();}
				for(int i=0; i < numFriends; i++) 
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String friendsName = jsonObject.getString("name");
					String friendId = jsonObject.getString("id");
					System.out.println("FRIEND NAME:" + friendsName); 
					System.out.println("FRIEND id:" + friendId); 
					friends.add(new Friend(friendId, friendsName));
				}
			} catch (JSONException e) 
			{
				System.out.println("Facebook-ExampleJSON Error in response");
			}
			// Runs whether parsing succeeded or not, so queued posts go out even when the friend
			// list fails; this is the point after login where the mask is sent.
			postLoginOperations();
		}
		/**
		 * When the request fails, these callbacks do nothing, so postLoginOperations is not called
		 * and queued posts wait for a later send.
		 */
		public void onIOException(final IOException e, final Object state) 
		{
		}

		public void onFileNotFoundException(final FileNotFoundException e,final Object state) 
		{
		}

		public void onMalformedURLException(final MalformedURLException e,final Object state)
		{
		}

		public void onFacebookError(final FacebookError e, final Object state) 
		{
		}
	}
}

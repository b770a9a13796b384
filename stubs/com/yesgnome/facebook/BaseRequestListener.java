/*
 * Stand-in for the Facebook SDK's request listener base (see Facebook): the answer goes to
 * onComplete(String), errors are logged.
 */
package com.yesgnome.facebook;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public abstract void onComplete(String response);

	public void onComplete(String response, Object state) {
		onComplete(response);
	}

	public void onIOException(IOException e, Object state) {
		Log.e("Facebook", "request failed", e);
	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.e("Facebook", "request failed", e);
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e("Facebook", "request failed", e);
	}

	public void onFacebookError(FacebookError e, Object state) {
		Log.e("Facebook", "request failed", e);
	}
}

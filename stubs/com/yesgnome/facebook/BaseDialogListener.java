/*
 * Stand-in for the Facebook SDK's dialog listener base (see Facebook): errors are logged, a cancel
 * does nothing.
 */
package com.yesgnome.facebook;

import android.util.Log;

public abstract class BaseDialogListener implements Facebook.DialogListener {

	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", "dialog failed", e);
	}

	public void onError(DialogError e) {
		Log.e("Facebook", "dialog failed", e);
	}

	public void onCancel() {
	}
}

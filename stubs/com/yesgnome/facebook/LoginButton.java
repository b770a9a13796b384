/*
 * Stand-in for the Facebook SDK's login button (see Facebook): init signs in, logoutFB signs out,
 * and the session is kept in and cleared from the SessionStore.
 */
package com.yesgnome.facebook;

import android.app.Activity;
import android.os.Bundle;

public class LoginButton {
	private final Activity activity;
	private Facebook facebook;

	public LoginButton(Activity activity) {
		this.activity = activity;
	}

	public void init(final Facebook facebook, String[] permissions) {
		this.facebook = facebook;
		facebook.authorize(activity, permissions, new BaseDialogListener() {
			public void onComplete(Bundle values) {
				SessionStore.save(facebook, activity);
				SessionEvents.onLoginSuccess();
			}
		});
	}

	public void logoutFB() {
		SessionEvents.onLogoutBegin();
		if (facebook == null) {
			// Never signed in through this button: only the kept session is left to clear.
			SessionStore.clear(activity);
			SessionEvents.onLogoutFinish();
			return;
		}
		new AsyncFacebookRunner(facebook).logout(activity, new BaseRequestListener() {
			public void onComplete(String response) {
				SessionStore.clear(activity);
				SessionEvents.onLogoutFinish();
			}
		});
	}
}

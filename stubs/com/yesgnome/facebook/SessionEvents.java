/* Stand-in for the Facebook SDK's session events (see Facebook): tells the listeners of each login and logout. */
package com.yesgnome.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionEvents {

	/**
	 * Nothing in this stub ever calls onAuthFail, since it has no login-error event; the SDK's
	 * session events pass login errors to it.
	 */
	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	private static final List<AuthListener> authListeners = new CopyOnWriteArrayList<AuthListener>();
	private static final List<LogoutListener> logoutListeners = new CopyOnWriteArrayList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	static void onLoginSuccess() {
		for (AuthListener listener : authListeners) {
			listener.onAuthSucceed();
		}
	}

	static void onLogoutBegin() {
		for (LogoutListener listener : logoutListeners) {
			listener.onLogoutBegin();
		}
	}

	static void onLogoutFinish() {
		for (LogoutListener listener : logoutListeners) {
			listener.onLogoutFinish();
		}
	}
}

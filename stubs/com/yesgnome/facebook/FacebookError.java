/* Stand-in for the Facebook SDK's error, a Graph error object turned into an exception (see Facebook). */
package com.yesgnome.facebook;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}

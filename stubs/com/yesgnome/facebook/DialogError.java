/* Stand-in for the Facebook SDK's dialog error (see Facebook). */
package com.yesgnome.facebook;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}

/*
 * Holds the Facebook application ID and permission list shared by GameFacebook.
 */
package com.evvenor.madagascar;

public interface IGameFacebook 
{
	static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	static final String[] PERMISSIONS = new String[] { "publish_stream", "read_stream", "offline_access" };

}

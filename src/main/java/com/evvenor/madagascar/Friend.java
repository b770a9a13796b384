package com.evvenor.madagascar;

/** A Facebook friend of the player, as GameFacebook reads it from the friends list. */
public class Friend {
	final String id;
	final String name;

	public Friend(String id, String name) {
		this.id = id;
		this.name = name;
	}
}

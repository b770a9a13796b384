package com.evvenor.madagascar;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}

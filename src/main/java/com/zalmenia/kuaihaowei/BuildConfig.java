package com.zalmenia.kuaihaowei;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

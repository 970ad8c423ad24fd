package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the Baidu push SDK's PushManager (push messages from Baidu's servers): no messages
 * come here; it only records whether push is switched on, in the app's preferences, for
 * {@link #isPushEnabled(Context)} to read.
 */
public class PushManager {

	private static final String PREFS = "baidu_push";
	private static final String STARTED = "started";

	private PushManager() {
	}

	/**
	 * apiKey and loginType are ignored; Baidu's startWork starts its push service with them.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(STARTED, true).commit();
	}

	public static void stopWork(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(STARTED, false).commit();
	}

	/** whether startWork was called last (not stopWork) */
	public static boolean isPushEnabled(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(STARTED, false);
	}
}

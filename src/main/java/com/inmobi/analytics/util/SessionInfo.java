package com.inmobi.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The stored session, kept in SharedPreferences so that it outlives the process.
 */
public class SessionInfo {
	static final String PREFS_NAME = "IMAnalyticsSessionInfo";
	private static final String APP_ID = "appId";
	private static final String SESSION_ID = "sessionId";
	private static final String SESSION_TIME = "sessionTime";
	private static final String FIRST_TIME = "firstTime";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void storeAppId(Context context, String appId) {
		getPrefs(context).edit().putString(APP_ID, appId).commit();
	}

	// A new session id, and the session's start in seconds since the epoch
	public static void storeSessionId(Context context) {
		getPrefs(context).edit().putString(SESSION_ID, UUID.randomUUID().toString())
				.putString(SESSION_TIME, Long.toString(System.currentTimeMillis() / 1000)).commit();
	}

	public static String getSessionId(Context context) {
		return getPrefs(context).getString(SESSION_ID, null);
	}

	public static String getSessionTime(Context context) {
		return getPrefs(context).getString(SESSION_TIME, null);
	}

	public static void removeSessionId(Context context) {
		getPrefs(context).edit().remove(SESSION_ID).commit();
	}

	// The first session's time, kept from then on
	public static void storeFirstTime(Context context) {
		if (!getPrefs(context).contains(FIRST_TIME)) {
			getPrefs(context).edit().putString(FIRST_TIME, getSessionTime(context)).commit();
		}
	}

	public static String getFirstTime() {
		return getPrefs(AnalyticsUtils.getContext()).getString(FIRST_TIME, null);
	}

	/**
	 * True when a session was stored by an SDK that kept no first time; the session JSON then
	 * leaves "ft" out.
	 */
	public static boolean isUpdatedFromOldSDK(Context context) {
		return !getPrefs(context).contains(FIRST_TIME);
	}
}

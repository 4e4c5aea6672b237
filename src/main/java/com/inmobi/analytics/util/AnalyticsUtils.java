package com.inmobi.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.telephony.TelephonyManager;

import com.inmobi.analytics.events.AnalyticsEvents.IMItemType;
import com.inmobi.commons.internal.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Device and app facts for the requests, and the state that the library shares.
 */
public class AnalyticsUtils {

	/** The user agent sent with every request of the library */
	public static String WEBVIEW_USERAGENT = null;

	private static Context context;

	// Set once the upload of the stored events has been started
	private static boolean startHandle = false;

	public static void setContext(Context context) {
		AnalyticsUtils.context = context;
	}

	public static Context getContext() {
		return context;
	}

	public static synchronized void setStartHandle(boolean started) {
		startHandle = started;
	}

	public static synchronized boolean getStartHandle() {
		return startHandle;
	}

	/**
	 * No configuration server is known, so the built-in event and action URLs stand.
	 */
	public static void updateConfigFromServer() {
	}

	// The attribute map as a JSON object, sent as "am"
	public static String convertToJSON(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	// The item type as a number: 1 consumable, 2 durable, 3 personalization
	public static String convertItemType(IMItemType itemType) {
		return Integer.toString(itemType.ordinal() + 1);
	}

	// An id made on first use and kept for this install
	public static synchronized String getUDID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SessionInfo.PREFS_NAME,
				Context.MODE_PRIVATE);
		String udid = prefs.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			prefs.edit().putString("udid", udid).commit();
		}
		return udid;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	public static String getApplicationName(Context context) {
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		return label == null ? null : label.toString();
	}

	// The network's country code; null when unknown
	public static String getCountryISO(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = manager == null ? null : manager.getNetworkCountryIso();
		return (iso == null || iso.length() == 0) ? null : iso;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getDeviceDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	// Requests the URL and only logs the answer; runs on the ping queue's thread
	public static void asyncPingInternal(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestProperty("User-Agent", WEBVIEW_USERAGENT);
			Log.debug("InMobiAnalyticsSDK_1.2.0", "Ping " + url + " answered " + conn.getResponseCode());
			conn.disconnect();
		} catch (Exception e) {
			Log.debug("InMobiAnalyticsSDK_1.2.0", "Error pinging " + url, e);
		}
	}
}

/*
 * Stand-in for the ad SDK's device helpers, outside code that is not part of this library (see
 * README): each answer is read from Android.
 */
package com.inmobi.commons.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.webkit.WebSettings;

public final class InternalSDKUtil {
	private static Context context;

	private InternalSDKUtil() {
	}

	public static void setContext(Context context) {
		InternalSDKUtil.context = context;
	}

	public static Context getContext() {
		return context;
	}

	public static void initialize(Context context) {
		setContext(context.getApplicationContext());
	}

	public static String getUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}

	public static int getDisplayRotation(Display display) {
		return display.getRotation();
	}

	// "wifi" or "carrier" for the active network; null when there is none
	public static String getConnectivityType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		if (network == null) {
			return null;
		}
		return network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "carrier";
	}
}

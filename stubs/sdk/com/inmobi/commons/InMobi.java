/*
 * Stand-in for the ad SDK's InMobi class, outside code that is not part of this library (see
 * README): it keeps the app id that the app initializes it with.
 */
package com.inmobi.commons;

import android.app.Activity;

import com.inmobi.commons.internal.InternalSDKUtil;

public final class InMobi {
	private static String appId;

	private InMobi() {
	}

	public static void initialize(Activity activity, String appId) {
		InternalSDKUtil.setContext(activity.getApplicationContext());
		InMobi.appId = appId;
	}

	public static String getAppId() {
		return appId;
	}
}

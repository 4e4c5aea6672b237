/*
 * Stand-in for the ad SDK's goal tracker, part of an ad service that is not rebuilt here (see
 * README): it logs each goal that it is given.
 */
package com.inmobi.commons.analytics.androidsdk;

import com.inmobi.commons.InMobi;
import com.inmobi.commons.internal.Log;

public final class IMAdTracker {
	private static IMAdTracker instance;

	private IMAdTracker() {
	}

	public static synchronized IMAdTracker getInstance() {
		if (instance == null) {
			instance = new IMAdTracker();
		}
		return instance;
	}

	public void reportCustomGoal(String goalName) {
		Log.debug("IMAdTracker", "Custom goal " + goalName + " reported for app " + InMobi.getAppId());
	}
}

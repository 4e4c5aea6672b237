/*
 * Stand-in for the ad SDK's internal log, outside code that is not part of this library (see
 * README): it writes to Android's debug log.
 */
package com.inmobi.commons.internal;

public final class Log {
	private Log() {
	}

	public static void debug(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void debug(String tag, String message, Throwable throwable) {
		android.util.Log.d(tag, message, throwable);
	}
}

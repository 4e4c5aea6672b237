package com.inmobi.analytics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.inmobi.analytics.db.AnalyticsDatabaseManager;
import com.inmobi.analytics.events.AnalyticsEvents;
import com.inmobi.analytics.net.AnalyticsNetworkManager;
import com.inmobi.analytics.util.AnalyticsUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * Runs the library as one app process would, with the stand-in server, for each test: Robolectric
 * gives every test a new application, so the library forgets the last one's context and database.
 */
public final class LibraryHost {
	private static StandInServer server;

	private LibraryHost() {
	}

	public static synchronized StandInServer start() throws Exception {
		if (server == null) {
			server = StandInServer.start();
		}
		AnalyticsUtils.setContext(RuntimeEnvironment.getApplication());
		setStatic(AnalyticsEvents.class, "appContext", null);
		setStatic(AnalyticsDatabaseManager.class, "instance", null);
		return server;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	// Runs the main looper until the condition holds; the library's threads go on meanwhile
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 3 * AnalyticsNetworkManager.UPLOAD_INTERVAL_MILLIS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(50);
		}
	}

	public static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text) || (item.throwable != null
					&& String.valueOf(item.throwable.getMessage()).contains(text))) {
				return true;
			}
		}
		return false;
	}
}

package com.inmobi.analytics.net;

import com.inmobi.analytics.db.AnalyticsDatabaseManager;
import com.inmobi.analytics.db.AnalyticsEvents;
import com.inmobi.analytics.util.AnalyticsPingQueue;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.commons.internal.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Sends the stored events to the event server, once every interval, from the first call on. The
 * rows leave the database only once the server has accepted them.
 */
public class AnalyticsNetworkManager {

	/** Time between two uploads of the stored events */
	public static final long UPLOAD_INTERVAL_MILLIS = 10 * 1000;

	/**
	 * Starts the upload unless the start handle says it runs already.
	 */
	public static synchronized void startInstance() {
		if (AnalyticsUtils.getStartHandle()) {
			return;
		}
		AnalyticsUtils.setStartHandle(true);
		new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(UPLOAD_INTERVAL_MILLIS);
						uploadEvents();
					} catch (Exception e) {
						Log.debug("InMobiAnalyticsSDK_1.2.0", "Error uploading events", e);
					}
				}
			}
		}.start();
	}

	private static void uploadEvents() throws IOException {
		AnalyticsDatabaseManager dbManager = AnalyticsDatabaseManager.getInstance();
		List<AnalyticsEvents> events = dbManager.getEvents();
		if (events.isEmpty()) {
			return;
		}
		AnalyticsPayload payload = new AnalyticsPayloadBuilder().getPayloadList(events,
				AnalyticsUtils.getContext());
		AnalyticsNetworkCommon network = new AnalyticsNetworkCommon();
		HttpURLConnection conn = network.setupConnection(AnalyticsPingQueue.getInstance().getEventUrl());
		try {
			conn.setRequestProperty("Content-Type", "application/json");
			network.postData(conn, payload.getCompletePayload());
			int status = conn.getResponseCode();
			Log.debug("InMobiAnalyticsSDK_1.2.0", "Event upload answered " + status);
			if (status == HttpURLConnection.HTTP_OK) {
				dbManager.deleteEvents(payload.getTableIdList());
			}
		} finally {
			conn.disconnect();
		}
	}
}

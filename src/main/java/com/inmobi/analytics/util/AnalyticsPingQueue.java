/*
 * Holds ping URLs in a singleton Vector<String> and sends them in order from a background thread.
 * processPing adds a URL and, if the running flag is clear, sets it and starts a worker that
 * removes from the head and pings through AnalyticsUtils.asyncPingInternal until the queue is
 * empty. The overridden isEmpty clears the flag when it finds no URLs, so the next processPing
 * starts a new worker. The URL fields are read through getters, and their setters are private.
 */
package com.inmobi.analytics.util;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnalyticsPingQueue extends Vector<String> {

	private static final long serialVersionUID = -3597193333384505319L;
	private AtomicBoolean threadRunning = new AtomicBoolean(false);
	private static AnalyticsPingQueue instance = null;
	private String eventUrl = "http://e.analytics.example/storm/v1/event";
	private String actionUrl = "http://a.analytics.example/magneto/v1/action.xml";

	public static synchronized AnalyticsPingQueue getInstance() {
		if (null == instance) {
			instance = new AnalyticsPingQueue();
		}
		return instance;
	}
	
	// queues the url and starts a worker thread if none is draining the queue
	public synchronized void processPing(String urlString) {
		add(urlString);
		if (!threadRunning.get()) {
			threadRunning.set(true);
			new Thread() {
				@Override
				public void run() {
					while (!isEmpty()) {
						AnalyticsUtils.asyncPingInternal(remove(0));
					}
				}
			}.start();
		}
	}
	
	// also clears the running flag once the queue has been drained
	@Override
	public synchronized boolean isEmpty() {
		// Both methods lock this instance, so processPing's add and flag check run either before
		// this check, leaving the queue non-empty so the worker goes on, or after it, when the
		// flag is already clear and a new worker starts.
		boolean ret = super.isEmpty();
		if (ret) {
			threadRunning.set(false);
		}
		return ret;
	}

	public String getEventUrl() {
		return eventUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	private void setEventUrl(String eventUrl) {
		this.eventUrl = eventUrl;
	}

	private void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
}

package com.inmobi.analytics.actions;

/**
 * Receives the user's answer to an action of the type it was added for, on the UI thread.
 */
public interface IMAnalyticsCallback {

	/**
	 * The user accepted the action; the response holds the page's JSON.
	 */
	public void onAcceptAction(IMAnalyticsActionResponse response);

	/**
	 * The user rejected the action; the response holds the page's JSON.
	 */
	public void onRejectAction(IMAnalyticsActionResponse response);
}

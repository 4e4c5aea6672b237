/*
 * Holds two groups of tag strings and three enums: ping kinds, action states and error codes,
 * which the banner uses for load state and failure reports.
 */
package com.inmobi.analytics.actions;

public abstract class IMAnalyticsAction {
	public static final String REWARD = "reward";
	public static final String VG = "vg";
	public static final String ANNOUNCEMENT = "announcement";
	
	public enum IMAnalyticsPingType {
		IMPRESSION, CLICK, GOAL_SUCCESS, GOAL_FAILURE
	}

	public enum IMActionState {
		INIT, READY, LOADING, ACTIVE, AWAITING_ACTION
	}

	public enum IMErrorCode {
		INVALID_REQUEST, ACTION_DOWNLOAD_IN_PROGRESS, ACTION_CLICK_IN_PROGRESS, NETWORK_ERROR, INTERNAL_ERROR, NO_FILL
	}
}

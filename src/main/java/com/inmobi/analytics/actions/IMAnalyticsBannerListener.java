package com.inmobi.analytics.actions;

/**
 * Every method is called on the UI thread through runOnUiThread, and only while a listener is set
 * on the banner.
 */
public interface IMAnalyticsBannerListener {
	/**
	 * Method is called as soon as Action banner is loaded into this
	 * container.
	 */
	public void onActionLoaded(IMAnalyticsBanner immersiveBanner);

	/**
	 * Analytics Action could not be loaded in the container.
	 */
	public void onActionFailed(IMAnalyticsBanner immersiveBanner,
			IMAnalyticsAction.IMErrorCode errorCode);

	/**
	 * Action interface is visible as an full screen
	 */
	public void onShowActionScreen(IMAnalyticsBanner immersiveBanner);

	/**
	 * Action interface is hidden in full screen view
	 */
	public void onDismissActionScreen(IMAnalyticsBanner immersiveBanner);

	/**
	 * onLeaveApplication is called when the user leaves the app from the action
	 */
	public void onLeaveApplication(IMAnalyticsBanner immersiveBanner);
}

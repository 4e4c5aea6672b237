package com.inmobi.analytics.actions;

import com.inmobi.analytics.actions.IMAnalyticsAction.IMErrorCode;

/**
 * Listens to events triggered by {@link IMAnalyticsInterstitial}.
 * 
 * <p>
 * These Listeners are required to be implemented.
 * 
 */
public interface IMAnalyticsInterstitialListener {


	
	/**
	 * This method is called on IMAnalyticsInterstitial when the action is loaded.
	 * <p>
	 * Called if InMobi was able to load an action successfully.
	 * 
	 * @param imAnalyticsInterstitial
	 */
     public void onActionLoaded(IMAnalyticsInterstitial imAnalyticsInterstitial);
     
	/**
	 * This method is called on IMAnalyticsInterstitial when the action fails to load.
	 *
	 * Called if InMobi was unable to load an action successfully.
	 * 
	 * @param imAnalyticsInterstitial
	 * @param errorCode
	 *            - {@link com.inmobi.analytics.actions.IMAnalyticsAction.IMErrorCode}
	 *            object, specifying the error code.
	 */
	public void onActionFailed(IMAnalyticsInterstitial imAnalyticsInterstitial, IMErrorCode errorCode);
	
	/**
     * This method is called on IMAnalyticsInterstitial when the action screen is rendered.
     *
     * Called if InMobi is currently displaying the action.
     * 
     * @param imAnalyticsInterstitial
     */
	public void onShowActionScreen(IMAnalyticsInterstitial imAnalyticsInterstitial);
	
	
	/**
     * This method is called on IMAnalyticsInterstitial when the action screen is dismissed.
     *
     * Called if InMobi is removed from the screen and control returns to the app.
     * 
     * @param imAnalyticsInterstitial
     */
	public void onDismissActionScreen(IMAnalyticsInterstitial imAnalyticsInterstitial);
	
	/**
     * This method is called on IMAnalyticsInterstitial when we have to load a custom action callback.
     *
     * Called when a custom action is loaded - for general usage .
     * 
     * @param imAnalyticsInterstitial
     * @param cDataBlock
     */
	public void onCustomActionLoaded(IMAnalyticsInterstitial imAnalyticsInterstitial, String cDataBlock);
	
	/**
	 * This method is called on IMAnalyticsInterstitial when leaves application.
	 *
	 * Called on leaving application based on user interaction
	 * 
	 * @param imAnalyticsInterstitial
	 *            Reference to IMAction which sends the listener event.
	 */
	public void onLeaveApplication(IMAnalyticsInterstitial imAnalyticsInterstitial);



	

}

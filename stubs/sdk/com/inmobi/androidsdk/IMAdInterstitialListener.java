/*
 * Stand-in for the ad SDK's interstitial listener, part of an ad service that is not rebuilt here
 * (see README).
 */
package com.inmobi.androidsdk;

public interface IMAdInterstitialListener {
	public void onAdRequestLoaded(IMAdInterstitial interstitial);

	public void onAdRequestFailed(IMAdInterstitial interstitial, IMAdRequest.ErrorCode errorCode);

	public void onShowAdScreen(IMAdInterstitial interstitial);

	public void onDismissAdScreen(IMAdInterstitial interstitial);

	public void onLeaveApplication(IMAdInterstitial interstitial);
}

/*
 * Stand-in for the ad SDK's banner listener, part of an ad service that is not rebuilt here (see
 * README).
 */
package com.inmobi.androidsdk;

public interface IMAdListener {
	public void onAdRequestCompleted(IMAdView adView);

	public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode);

	public void onShowAdScreen(IMAdView adView);

	public void onDismissAdScreen(IMAdView adView);

	public void onLeaveApplication(IMAdView adView);
}

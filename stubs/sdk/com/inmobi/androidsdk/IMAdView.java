/*
 * Stand-in for the ad SDK's banner view, part of an ad service that is not rebuilt here (see
 * README): a load reports back on the main thread, and fails without an app id.
 */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class IMAdView extends RelativeLayout {
	private final int adUnit;
	private final String appId;
	private IMAdListener listener;

	public IMAdView(Activity activity, int adUnit, String appId) {
		super(activity);
		this.adUnit = adUnit;
		this.appId = appId;
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	// The stand-in loads only when asked to, so there is nothing to refresh.
	public void setRefreshInterval(int seconds) {
	}

	public void loadNewAd(IMAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (appId == null || appId.length() == 0) {
					listener.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.INVALID_REQUEST);
				} else {
					listener.onAdRequestCompleted(IMAdView.this);
				}
			}
		});
	}
}

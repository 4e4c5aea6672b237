/*
 * Stand-in for the ad SDK's interstitial, part of an ad service that is not rebuilt here (see
 * README): a load reports back on the main thread, and fails without an app id; show() puts a
 * Close button over the activity, and pressing it dismisses the ad.
 */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class IMAdInterstitial {
	private final Activity activity;
	private final String appId;
	private IMAdInterstitialListener listener;

	public IMAdInterstitial(Activity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
	}

	public void setIMAdInterstitialListener(IMAdInterstitialListener listener) {
		this.listener = listener;
	}

	public void loadNewAd(IMAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (appId == null || appId.length() == 0) {
					listener.onAdRequestFailed(IMAdInterstitial.this, IMAdRequest.ErrorCode.INVALID_REQUEST);
				} else {
					listener.onAdRequestLoaded(IMAdInterstitial.this);
				}
			}
		});
	}

	public void show() {
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ViewGroup) view.getParent()).removeView(view);
				listener.onDismissAdScreen(IMAdInterstitial.this);
			}
		});
		activity.addContentView(close, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listener.onShowAdScreen(this);
	}
}
